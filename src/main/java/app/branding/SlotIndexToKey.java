/*
 * Rx mapper from a position to the SparseArray key stored there; SparseArray keeps keys ascending,
 * so range(0, size) visits them smallest first.
 */
package app.branding;

import android.util.SparseArray;

import rx.functions.Func1;

public final class SlotIndexToKey implements Func1<Integer, Integer> {

    public final SparseArray sparseArray;

    public SlotIndexToKey(SparseArray sparseArray) {
        this.sparseArray = sparseArray;
    }

    @Override
    public Integer call(Integer integer) {
        return sparseArray.keyAt(integer);
    }
}
