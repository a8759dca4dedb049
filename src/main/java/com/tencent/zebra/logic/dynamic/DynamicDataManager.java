/*
 * Lazily created singleton that maps id or path strings to DynamicDataBundle objects and draws
 * random text from them. Nothing here adds to mDynamicDataMap; callers fill it before any lookup.
 * getRandHappyText draws a "happy" entry for an area path. generateDynamicData first turns a
 * QQFaceNode's impression and five-line numbers into zero-padded ids through makeIds, then looks
 * each id up and copies random impression, character, look and feature strings into a DynamicData.
 * queryLabel runs that step on a fresh DynamicData and moves the results onto a LabelItem.
 */
package com.tencent.zebra.logic.dynamic;

import com.tencent.watermark.DynamicData;
import com.tencent.watermark.DynamicDataBundle;
import com.tencent.watermark.LabelItem;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.util.HashMap;

public class DynamicDataManager {

	private static DynamicDataManager instance;
	/**
	 * One shared map for all bundle kinds: happy-area paths and the padded face ids from makeIds
	 * are both keys here, and access is not synchronized.
	 */
	public final HashMap<String, DynamicDataBundle> mDynamicDataMap = new HashMap<String, DynamicDataBundle>();

	private DynamicDataManager() {

	}

	public static DynamicDataManager getInstance() {
		if (instance == null) {
			// Checked again inside the lock so that two threads passing the first check together
			// still create only one instance.
			synchronized (DynamicDataManager.class) {
				if (instance == null) {
					instance = new DynamicDataManager();
				}
			}
		}
		return instance;
	}

	public String getRandHappyText(String happyAreaPath) {
		DynamicDataBundle happyBundle = mDynamicDataMap.get(happyAreaPath);
		// Returns an empty string rather than null when no bundle is registered for the path.
		String popText = "";
		if (happyBundle != null) {
			popText = happyBundle.getRandomData(DynamicUtils.DNHappy);
		}
		return popText;
	}

	/**
	 * 根据人脸结果从动态水印数值映射中随机填充 dynamicData
	 * 
	 * @param results
	 * @param dynamicData
	 * @return true if dynamicData is generated ok;
	 */
	public boolean generateDynamicData(QQFaceNode results, DynamicData dynamicData) {
		boolean isFaceGenerateOk = false;
		if (dynamicData != null && results != null) {
			// Must run before the lookups, because it writes the impressionId and fiveLinesId
			// fields they read.
			makeIds(results);
			DynamicDataBundle facelibBundle = mDynamicDataMap.get(results.impressionId);
			if (facelibBundle != null) {
				dynamicData.impression = facelibBundle.getRandomData(DynamicUtils.DNTagImpression);
				dynamicData.character = facelibBundle.getRandomData(DynamicUtils.DNTagCharacter);
				dynamicData.look = facelibBundle.getRandomData(DynamicUtils.DNTagLooks);
				int lineLength = results.fiveLinesId.length;
				// Each line's bundle adds one random feature; a missing bundle is skipped for
				// every line except the last.
				for (int i = 0; i < lineLength; i++) {
					DynamicDataBundle fiveDataBundle = mDynamicDataMap.get(results.fiveLinesId[i]);
					if (fiveDataBundle == null) {
						// 最后一项缺失时视为生成失败
						if (i == lineLength - 1) {
							// Returns false when the last line's bundle is missing, even though
							// impression, character, look and any earlier features are already
							// written into dynamicData.
							return isFaceGenerateOk;
						} else {
							continue;
						}
					}
					dynamicData.addFeature(fiveDataBundle.getRandomData(DynamicUtils.DNTagFeatures));
				}
				isFaceGenerateOk = true;
			}
		}
		return isFaceGenerateOk;

	}

	/**
	 * Fills item with the face's labels under the keys a face element names in randomPeopleTags
	 * (mainImpression, character, looks, features).
	 *
	 * @return false when no label data is registered for the face
	 */
	public boolean queryLabel(QQFaceNode results, LabelItem item) {
		DynamicData dynamicData = new DynamicData();
		// The item check runs first, so a null item returns false without generating any data.
		if (item == null || !generateDynamicData(results, dynamicData)) {
			return false;
		}
		item.setLabel(DynamicUtils.DNTagImpression, dynamicData.impression);
		item.setLabel(DynamicUtils.DNTagCharacter, dynamicData.character);
		item.setLabel(DynamicUtils.DNTagLooks, dynamicData.look);
		// Only the first feature goes onto the item, under the features key.
		if (!dynamicData.featureList.isEmpty()) {
			item.setLabel(DynamicUtils.DNTagFeatures, dynamicData.featureList.get(0));
		}
		return true;
	}

	public void makeIds(QQFaceNode results) {
		// Adding 10000 and dropping the first digit zero-pads to four digits: impression 7 gives
		// "10007" and then "0007".
		results.impressionId = String.valueOf(10000 + results.impression).substring(1);
		int[] fiveLinesResults = results.fiveLines;
		// When fiveLines is null, fiveLinesId keeps whatever value it already had.
		if (fiveLinesResults != null) {
			int len = fiveLinesResults.length;
			results.fiveLinesId = new String[len];
			for (int i = 0; i < len; i++) {
				// Same padding with 1000 gives three digits: 42 becomes "1042" and then "042".
				results.fiveLinesId[i] = String.valueOf(1000 + fiveLinesResults[i]).substring(1);
			}
		}
	}
}
