package app.branding;

import android.util.SparseArray;

import h.o.o;

/**
 * Turns a position into that entry's key. Positions run from 0 to size minus one, and keys come
 * back ascending.
 */
public final class SlotIndexToKey implements o<Integer, Integer> {

    public final SparseArray sparseArray;

    public SlotIndexToKey(SparseArray sparseArray) {
        this.sparseArray = sparseArray;
    }

    @Override
    public Integer a(Integer integer) {
        return sparseArray.keyAt(integer);
    }
}
