/*
 * Thin subclass that passes maxSize to LruCache unchanged; it overrides nothing, so each entry
 * counts as size one.
 */
package android.support.v4.util;

/**
 * The app's copy of the support LruCache, counting each entry as one.
 */
public class LruCacheNew<K, V> extends LruCache<K, V> {

    public LruCacheNew(int maxSize) {
        super(maxSize);
    }
}
