package calronex.row;

import h.e_2;

/**
 * Implemented by sources that expose their row state typed by RowEntry.
 */
public interface RowStateProvider {
    e_2<RowEntry> getRowState();
}
