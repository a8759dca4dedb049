package android.support.v4.a;

import android.util.LruCache;

/**
 * The app's own short-named copy of LruCache: a(key) gets, a(key, value) puts, a() evicts all,
 * and a(evicted, key, oldValue, newValue) is told of each entry that leaves the cache.
 */
public class a<K, V> {

    private final LruCache<K, V> mCache;

    public a(int maxSize) {
        mCache = new LruCache<K, V>(maxSize) {
            @Override
            protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
                a.this.a(evicted, key, oldValue, newValue);
            }
        };
    }

    public final V a(K key) {
        return mCache.get(key);
    }

    public final V a(K key, V value) {
        return mCache.put(key, value);
    }

    public final void a() {
        mCache.evictAll();
    }

    protected void a(boolean evicted, K key, V oldValue, V newValue) {
    }
}
