/*
 * Collects tag strings into five categories (mainImpression, character, looks, features, happy)
 * and hands them out at random through getRandomData. Strings come in through addRandomPeopleTags
 * or the per-category add methods, which create each list the first time a value arrives and
 * ignore null or empty strings. For the first four categories, getRandomData draws from a working
 * copy and removes each value it draws, so values do not repeat until that copy is empty and is
 * refilled from its source list. The happy category draws straight from its list and removes
 * nothing. The face node is only stored and returned.
 */
package com.tencent.watermark;

import android.text.TextUtils;

import com.tencent.zebra.util.qqface.QQFaceNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class DynamicDataBundle { 
	
	private QQFaceNode faceNode;

	private ArrayList<String> impressionList;

	/**
	 * Draw pool for impressionList; it shrinks by one on each draw and is rebuilt from
	 * impressionList once it is empty. The other Copy fields play the same role for their lists.
	 */
	private ArrayList<String> impressionListCopy;

	private ArrayList<String> characterList;

	private ArrayList<String> characterListCopy;

	private ArrayList<String> looksList;

	private ArrayList<String> looksListCopy;

	private ArrayList<String> featureList;

	private ArrayList<String> featureListCopy;

	private ArrayList<String> happyList;

	private Random random = new Random();

	public QQFaceNode getFaceNode() {
		return faceNode;
	}

	public void setFaceNode(QQFaceNode faceNode) {
		this.faceNode = faceNode;
	}

	/**
	 * Returns null for an empty or unknown key, or when the category has no entries. Example: with
	 * impressions [a, b], the first call returns one of them and removes it from the pool, the
	 * second returns the other, and the third refills the pool and draws from both again.
	 */
	public String getRandomData(String dataKey) {
		String data = null;
		if (TextUtils.isEmpty(dataKey))
			return data;
		if (dataKey.equals("mainImpression")) {
			if ((impressionListCopy == null || impressionListCopy.size() == 0) && impressionList != null && impressionList.size() > 0)
				impressionListCopy = arrayCopy(impressionList, impressionListCopy);
			if (impressionListCopy != null && impressionListCopy.size() > 0) {
				int i = impressionListCopy.size();
				data = impressionListCopy.get(random.nextInt(i));
				// remove(Object) drops the first equal element, so a value added twice can be
				// drawn twice before the pool refills.
				impressionListCopy.remove(data);
			}
		} else if (dataKey.equals("character")) {
			if ((characterListCopy == null || characterListCopy.size() == 0) && characterList != null && characterList.size() > 0)
				characterListCopy = arrayCopy(characterList, characterListCopy);
			if (characterListCopy != null && characterListCopy.size() > 0) {
				int i = characterListCopy.size();
				data = characterListCopy.get(random.nextInt(i));
				characterListCopy.remove(data);
			}
		} else if (dataKey.equals("looks")) {
			if ((looksListCopy == null || looksListCopy.size() == 0) && looksList != null && looksList.size() > 0)
				looksListCopy = arrayCopy(looksList, looksListCopy);
			if (looksListCopy != null && looksListCopy.size() > 0) {
				int i = looksListCopy.size();
				data = looksListCopy.get(random.nextInt(i));
				looksListCopy.remove(data);
			}
		} else if (dataKey.equals("features")) {
			if ((featureListCopy == null || featureListCopy.size() == 0) && featureList != null && featureList.size() > 0)
				featureListCopy = arrayCopy(featureList, featureListCopy);
			if (featureListCopy != null && featureListCopy.size() > 0) {
				int i = featureListCopy.size();
				data = featureListCopy.get(random.nextInt(i));
				featureListCopy.remove(data);
			}
		} else if (dataKey.equals("happy")) {
			// Nothing is removed here, so the same happy value can come back on consecutive calls.
			if (happyList != null && happyList.size() > 0) {
				int i = happyList.size();
				data = happyList.get(random.nextInt(i));
			}
		}
		return data;
	}
	
	/**
	 * Accepts the same keys as getRandomData and silently ignores any other key. Adding to a
	 * source list does not touch its draw pool, so a new value can only be drawn after the current
	 * pool empties and is rebuilt.
	 */
	public void addRandomPeopleTags(String dataKey, String data) {
		if (TextUtils.isEmpty(dataKey) || TextUtils.isEmpty(data))
			return;
		if (dataKey.equals("mainImpression")) {
			if (impressionList == null)
				impressionList = new ArrayList<String>();
			impressionList.add(data);
		} else if (dataKey.equals("character")) {
			if (characterList == null)
				characterList = new ArrayList<String>();
			characterList.add(data);
		} else if (dataKey.equals("looks")) {
			if (looksList == null)
				looksList = new ArrayList<String>();
			looksList.add(data);
		} else if (dataKey.equals("features")) {
			if (featureList == null)
				featureList = new ArrayList<String>();
			featureList.add(data);
		} else if (dataKey.equals("happy")) {
			if (happyList == null)
				happyList = new ArrayList<String>();
			happyList.add(data);
		}
	}

	public void addFeature(String feature) {
		if (TextUtils.isEmpty(feature))
			return;
		if (featureList == null)
			featureList = new ArrayList<String>();
		featureList.add(feature);
	}

	public void addImpression(String impressionData) {
		if (TextUtils.isEmpty(impressionData))
			return;
		if (impressionList == null)
			impressionList = new ArrayList<String>();
		impressionList.add(impressionData);
	}

	public void addCharacter(String characterData) {
		if (TextUtils.isEmpty(characterData))
			return;
		if (characterList == null)
			characterList = new ArrayList<String>();
		characterList.add(characterData);
	}

	public void addLook(String lookData) {
		if (TextUtils.isEmpty(lookData))
			return;
		if (looksList == null)
			looksList = new ArrayList<String>();
		looksList.add(lookData);
	}

	public void addHappy(String happyData) {
		if (TextUtils.isEmpty(happyData))
			return;
		if (happyList == null)
			happyList = new ArrayList<String>();
		happyList.add(happyData);
	}

	/**
	 * Returns a new list of srcData's size, first filled with nulls and then overwritten element
	 * by element by Collections.copy, which needs the destination to be at least as long as the
	 * source. Returns null when srcData is null or empty. A non-null desData is cleared but is not
	 * the list that is returned.
	 */
	public ArrayList<String> arrayCopy(ArrayList<String> srcData, ArrayList<String> desData) {
		ArrayList<String> result = null;
		if (srcData != null && srcData.size() > 0) {
			if (desData == null) {
				String[] newArray = new String[srcData.size()];
				desData = new ArrayList<String>(Arrays.asList(newArray));
				Collections.copy(desData, srcData);
			}
			else {
				String[] newArray = new String[srcData.size()];
				desData.clear();
				desData = new ArrayList<String>(Arrays.asList(newArray));
				Collections.copy(desData, srcData);
			}
			result = desData;
		}
		return result;
	}

	/**
	 * The returned lists are not stored here, so the copy fields are never reassigned. The only
	 * effect is that an existing copy list whose source list is non-empty gets cleared, and the
	 * next getRandomData call for that category rebuilds it.
	 */
	public void copy() {
		arrayCopy(impressionList, impressionListCopy);
		arrayCopy(characterList, characterListCopy);
		arrayCopy(looksList, looksListCopy);
		arrayCopy(featureList, featureListCopy);
	}
}
