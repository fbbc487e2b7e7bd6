/*
 * An Rx two-argument function that packs its arguments, in order, into an Android Pair.
 */
package app.res;

import android.util.Pair;

public final class PairFactory<A, B> implements rx.functions.Func2 {

    @Override
    public Object call (final Object first, final Object second) {
        return Pair.create (first, second);
    }
}
