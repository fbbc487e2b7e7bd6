/*
 * Exposes row state as an RxJava Observable of RowEntry values.
 */
package calronex.row;

import rx.Observable;

public interface RowStateProvider {
    Observable<RowEntry> getRowState();
}
