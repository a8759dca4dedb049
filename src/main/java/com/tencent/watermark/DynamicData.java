package com.tencent.watermark;

import android.text.TextUtils;

import com.tencent.zebra.util.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class DynamicData {
	/**
	 * Keys are matched exactly, and empty or unknown keys yield the four-letter string "null",
	 * never a Java null. The impression, character and look fields can still return a real null if
	 * they were never set.
	 */
	private static final String TAG = "DynamicData";
	public String impression; //印象
	public String character;  //个性	
	/**
	 * Per instance, so each instance has its own cursor. It only moves forward, by one per
	 * successful "features" read.
	 */
	private int featureIndex = 0;

	public String look; //面相
	public List<String> featureList = new ArrayList<String>();

	public void addFeature(String fea) {
		// Null and empty features are dropped. Inserting at index size() appends, so order of
		// addition is kept.
		if(!TextUtils.isEmpty(fea)) {
			int len = featureList.size();
			featureList.add(len, fea);
		}
	}

	public String getFeature(int QQFaceNodeFeatureType) {
		int len = featureList.size();
		// An out-of-range index gives the string "null", not an exception.
		if(QQFaceNodeFeatureType < 0 || QQFaceNodeFeatureType >= len) return "null";
		return featureList.get(QQFaceNodeFeatureType);
	}

	/**
	 * Reads features by the given priority and leaves featureIndex untouched.
	 */
	public String getProperData(String dynamicKey, int featurePriority) {
		Logger.d(TAG, "dynamicTag=" + dynamicKey + " featureIndex=" + featurePriority );
		String reData = "null";
		if (TextUtils.isEmpty(dynamicKey)) return reData;
		if (dynamicKey.equals("mainImpression")) { //主要印象
			reData = impression;
		} else if (dynamicKey.equals("character")) { //个性
			reData = character;
		} else if (dynamicKey.equals("looks")) { //面相
			reData = look;
		} else if (dynamicKey.equals("features")) {
			int len = featureList.size();
			if(featurePriority >= 0 && featurePriority < len) {
				reData =  featureList.get(featurePriority);
			}
		}
		return reData;
	}

	/**
	 * Each "features" call returns the next entry and advances this instance's cursor. Once the cursor
	 * passes the end, it returns "null" from then on.
	 */
	public String getProperData(String dynamicKey) {
		Logger.d(TAG, "dynamicTag=" + dynamicKey + " featureIndex=" + featureIndex );
		String reData = "null";
		if (TextUtils.isEmpty(dynamicKey)) return reData;
		if (dynamicKey.equals("mainImpression")) { //主要印象
			reData = impression;
		} else if (dynamicKey.equals("character")) { //个性
			reData = character;
		} else if (dynamicKey.equals("looks")) { //面相
			reData = look;
		} else if (dynamicKey.equals("features")) {
			int len = featureList.size();
			if(featureIndex >= 0 && featureIndex < len) {
				reData =  featureList.get(featureIndex++);
			}
		}
		return reData;
	}

	@Override
	public String toString() {
		String features = "";
		if(featureList != null) {
			for (String fea: featureList) {
				features += fea + " ";
			}
		}
		return "QQFaceNode{" +
				"impression=" + impression +
				", character=" + character +
				", fiveLines=" + features +
				'}';
	}
}
