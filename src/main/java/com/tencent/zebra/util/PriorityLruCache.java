/*
 * Extends LruCache with a fixed priority level chosen at construction. getTrimToSize turns that
 * level into a size derived from maxSize().
 */
package com.tencent.zebra.util;

import android.util.LruCache;

public class PriorityLruCache<K, V> extends LruCache<K, V> {

    /**
     * Levels 1 to 4; getTrimToSize gives level 1, and any level outside this range, a size of 0.
     */
    public final class CachePriority {
        public static final int CACHE_PRIORITY_LEVEL_1 = 1;
        public static final int CACHE_PRIORITY_LEVEL_2 = 2;
        public static final int CACHE_PRIORITY_LEVEL_3 = 3;
        public static final int CACHE_PRIORITY_LEVEL_4 = 4;
    }

    private int mPriorityLevel;

    public PriorityLruCache(int maxSize, int priorityLevel) {
        super(maxSize);
        this.mPriorityLevel = priorityLevel;
    }

    public int getPriorityLevel() {
        return mPriorityLevel;
    }

    public int getTrimToSize() {
        int trimToSize = 0;
        // Uses integer arithmetic; with maxSize 90, level 2 gives 45, level 3 gives 60, and level
        // 4 gives 270 / 4 = 67.
        switch (mPriorityLevel) {
            case CachePriority.CACHE_PRIORITY_LEVEL_1:
                break;
            case CachePriority.CACHE_PRIORITY_LEVEL_2:
                trimToSize = maxSize() / 2;
                break;
            case CachePriority.CACHE_PRIORITY_LEVEL_3:
                trimToSize = maxSize() * 2 / 3;
                break;
            case CachePriority.CACHE_PRIORITY_LEVEL_4:
                trimToSize = maxSize() * 3 / 4;
                break;
        }
        return trimToSize;
    }
}
