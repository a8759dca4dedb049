/*
 * Extends the platform SparseArray; the only addition is clone, which casts the SparseArray copy
 * back so that callers keep this type without casting.
 */
package android.support.v4.util;

import android.util.SparseArray;

/**
 * The app's copy of the support SparseArrayCompat: an int-keyed map that accepts null values and
 * whose clone keeps its own type.
 */
public class SparseArrayCompat2<E> extends SparseArray<E> {

    public SparseArrayCompat2() {
        super();
    }

    @Override
    @SuppressWarnings("unchecked")
    public SparseArrayCompat2<E> clone() {
        // The cast holds because the copy comes from Object.clone, which keeps the runtime class
        // of this object.
        return (SparseArrayCompat2<E>) super.clone();
    }
}
