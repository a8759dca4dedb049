/*
 * Keeps reusable View objects in a separate list for each Class key. put stores a view only while
 * that type's list holds fewer than the capacity, and get removes and returns the most recently
 * stored view for the type, so views come back last in, first out.
 */
package com.tencent.zebra.util;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewPoolManager {

    /** 每个Layout最大缓存数 */
    private static final int DEFAULT_CAPACITY = 5;
    private final HashMap<Class, ArrayList<View>> mPoolMap;
    private final int mCapacity;

    public ViewPoolManager(int capacity) {
        mPoolMap = new HashMap<Class, ArrayList<View>>();
        // Zero or a negative capacity falls back to DEFAULT_CAPACITY, so a pool built with 0 still
        // holds up to 5 views per type.
        mCapacity = (capacity > 0) ? capacity : DEFAULT_CAPACITY;
    }

    public void clear() {
        if (mPoolMap != null) mPoolMap.clear();
    }

    /**
     * 取出一个Layout
     */
    public View get(Class type) {
        View view = null;
        ArrayList<View> list = mPoolMap.get(type);
        if (list != null) {
            int size = list.size();
            // Removing the last element means the list never has to shift its other views.
            view = (size <= 0) ? null : list.remove(size-1);
        }
        return view;
    }

    /**
     * 添加一个Layout.
     */
    public boolean put(Class type, View view) {
        if (view ==null) return false;
        ArrayList<View> list = mPoolMap.get(type);
        if (list == null) {
            list = new ArrayList<View>();
            mPoolMap.put(type, list);
        }
        // Once a type's list is full, the view is not stored and the caller gets false.
        if (list.size() >= mCapacity) return false;
        list.add(view);
        return true;
    }

}
