/*
 * Lazily created singleton holding shared state for dynamic watermark views: a list of single-face
 * text templates and a face array element. Both fields are public, and nothing here sets
 * faceArrayElement.
 */
package com.tencent.zebra.logic.dynamic;

import com.tencent.watermark.DynamicTextElement;
import com.tencent.watermark.FaceArrayElement;

import java.util.ArrayList;

public class DynamicViewManager {

	private static DynamicViewManager instance;
	public ArrayList<DynamicTextElement> oriSingleFaceDynamicElementList;
	public FaceArrayElement faceArrayElement;

	private DynamicViewManager() {
	}

	public static DynamicViewManager getInstance() {
		if (instance == null) {
			synchronized (DynamicViewManager.class) {
				if (instance == null) {
					instance = new DynamicViewManager();
				}
			}
		}
		return instance;
	}

	public void addDynamicTextTemplate(ArrayList<DynamicTextElement> textElementList) {
		// Stores the caller's list reference itself, so later changes the caller makes to that
		// list show through here, and each call replaces the earlier template.
		oriSingleFaceDynamicElementList = textElementList;
	}

}
