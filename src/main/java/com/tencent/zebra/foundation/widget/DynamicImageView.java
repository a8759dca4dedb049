/*
 * Adds nothing to PowerImageView but its type. Only code can create it, since it lacks the
 * AttributeSet constructor that XML inflation needs.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;

/**
 * The view of a face-driven image element, one per detected face. The data observer looks for
 * these among a page's children.
 */
public class DynamicImageView extends PowerImageView {

	public DynamicImageView(Context context) {
		super(context);
	}
}
