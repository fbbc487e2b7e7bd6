/*
 * Forwards every drag event on a row to AccountOrderDialog.handleDrop and always returns true, so
 * the row keeps receiving events for the whole drag.
 */
package app.dorvonor.dialog;

import android.view.DragEvent;
import android.view.View;

public final class ItemDragListener implements View.OnDragListener {
    private final View mView;

    public ItemDragListener(View view) {
        mView = view;
    }

    @Override
    public final boolean onDrag(final View hoveredRow, final DragEvent event) {
        AccountOrderDialog.handleDrop(mView, hoveredRow, event);
        return true;
    }
}
