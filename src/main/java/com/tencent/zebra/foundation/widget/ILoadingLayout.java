/*
 * Declares setters for a loading layout's label colour (by state list or single colour), its
 * typeface, its pull, refreshing and release labels, its loading drawable and its last-updated
 * text. It holds no state or behaviour.
 */
package com.tencent.zebra.foundation.widget;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setLabelColor(ColorStateList c);
	
    public void setLabelColor(int color);

	public void setTextTypeface(Typeface tf);

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setLoadingDrawable(Drawable drawable);

    public void setLastUpdatedLabel(CharSequence label);
	
}
