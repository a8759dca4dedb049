/*
 * Keeps up to MAX_SIZE parameter objects in a map by name, while keyList records which name
 * occupies each slot, numbered from 1.
 */
package com.tencent.watermark;

import java.util.HashMap;

public class FaceArrayElement  {
    public static int MAX_SIZE = 10;
    public String[] keyList = null;
    public HashMap<String, DynamicFullScreenParm> objMap = null;

    public FaceArrayElement() {
        this.keyList = new String[MAX_SIZE];
        this.objMap = new HashMap<>();
    }

    /**
     * Slot index n is stored at keyList[n-1]. An index outside 1..MAX_SIZE or a null obj returns
     * false and changes nothing. Reusing a slot replaces its name, but the earlier name stays in
     * objMap.
     */
    public  boolean addObj(String keyname, int index, DynamicFullScreenParm obj) {
        boolean result = false;
        if (index >= 1 && index <= MAX_SIZE && obj != null) {
            this.keyList[index - 1] = keyname;
            this.objMap.put(keyname,obj);
            result = true;
        }
        return result;
    }
}
