/*
 * Maps each key to a single label string for one face.
 */
package com.tencent.watermark;

import java.util.HashMap;

/**
 * The labels found for one face (character, looks, mainImpression...), by the key a face
 * element names in randomPeopleTags.
 */
public class LabelItem {
    /**
     * Setting a key again replaces its label; getLabel returns null for a key never set.
     */
    private HashMap<String, String> mLabels = new HashMap<String, String>();

    public void setLabel(String key, String label) {
        mLabels.put(key, label);
    }

    public String getLabel(String key) {
        return mLabels.get(key);
    }
}
