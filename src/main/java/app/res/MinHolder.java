/*
 * Tracks the smallest value offered so far under the given comparator; best stays null until the
 * first non-null offer.
 */
package app.res;

import java.util.Comparator;

public class MinHolder<T> {

    public final Comparator<T> comparator;
    public T best;

    public MinHolder (Comparator<T> comparator) {
        this.comparator = comparator;
    }

    public void offer (T b) {
        if (null == best) {
            best = b;
        } else {
            if (comparator.compare (b, best) < 0) {
                best = b;
            }
        }
    }
}
