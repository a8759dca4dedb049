/*
 * Lazily builds two fixed lookup tables that map identifier strings to short type names and item
 * names. Each getter creates its map on first use and returns that same shared instance
 * afterwards. clear empties and drops both maps, so the next getter call rebuilds them from the
 * literals.
 */
package com.tencent.zebra.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 旧数据Utility
 * 
 */
public class OldDataUtil {

    private static Map<String, String> mOldTypes = null;
    private static Map<String, String> mOldItems = null;

    /**
     * Builds the type map once; callers receive the shared map itself, so any change they make is
     * visible to every later caller.
     */
    public static Map<String, String> getOldTypes() {
        if (mOldTypes == null) {
            mOldTypes = new HashMap<String, String>();
            mOldTypes.put("00000000-0000-0000-0000-000000000003", "special");
            mOldTypes.put("392FF107-A27F-4ab1-800C-489F01279EDD", "location");
            mOldTypes.put("4705759B-58C3-41db-9CDB-0346749DB877", "food");
            mOldTypes.put("9533FDC2-E1D6-4ccf-89D4-BE7B7E27DCE3", "time");
            mOldTypes.put("A63D19FC-BB7D-47ba-8A1A-0D82681F9D82", "weather");
            mOldTypes.put("D6718836-778C-4a7d-8864-AA1E9923F210", "mood");
        }
        return mOldTypes;
    }

    /**
     * Built and shared in the same way as getOldTypes, but holding the item identifiers.
     */
    public static Map<String, String> getOldItems() {
        if (mOldItems == null) {
            mOldItems = new HashMap<String, String>();
            mOldItems.put("0203B34F-8768-42d7-A486-DE50A9B9A86C", "IamHere");
            mOldItems.put("0F9690E3-9355-4f57-94DC-27BC0272EADE", "entryStamp");
            mOldItems.put("1BD844F8-BA8D-4951-861A-26ABD9937F60", "blackBlock");
            mOldItems.put("29703DC7-E47C-44b9-AEDC-DAED2819438B", "paragraphBig");
            mOldItems.put("2C21D4DE-D036-4970-9DA9-156A9554BE01", "delicious");
            mOldItems.put("2C2D5B2C-551F-4c13-B19B-CDD319AE6FED", "timeStamp");
            mOldItems.put("4D7E94F8-C961-4351-80E9-5A919A7ED06B", "goodRestaurant");
            mOldItems.put("5AF87175-C52F-40a9-AC3A-F94CB39216E7", "greenDoorplate");
            mOldItems.put("6D8E6E36-3680-454b-9D57-1EE14F16D820", "circleStampThumb");
            mOldItems.put("D328A197-A814-4e3c-90B3-66C84A14D13E", "cutePet");
            mOldItems.put("D33A09FC-6730-4edf-9EBD-1E8DBF456FBF", "baseLunarCalendar");
            mOldItems.put("E44C40BF-5A39-45e5-85F8-B2D7953EF2A9", "weatherTwoColor");
        }
        return mOldItems;
    }

    /**
     * Clears before nulling, so anyone still holding a map from an earlier getter sees it empty;
     * the next getter call creates a fresh map.
     */
    public static void clear() {
        if (mOldTypes != null) {
            mOldTypes.clear();
            mOldTypes = null;
        }
        if (mOldItems != null) {
            mOldItems.clear();
            mOldItems = null;
        }
    }
}
