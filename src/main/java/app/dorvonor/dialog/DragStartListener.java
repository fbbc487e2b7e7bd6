/*
 * Starts dragging an account row when its handle is pressed, turning the row white outside the
 * dark theme as a highlight that handleDrop clears on drop. The row view is passed as the drag's
 * local state, which handleDrop uses to find the row to move.
 */
package app.dorvonor.dialog;

import android.content.ClipData;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import app.alias.ResourceProvider;

import com.dortevik.pioneer.R;

public class DragStartListener implements View.OnTouchListener {

    public final View rowView;
    public final View handleView;

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Only a press starts a drag; other actions return false and are left unconsumed.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        if (!ResourceProvider.instance.getBoolean(R.string.alias_is_application_dark, true)) {
            rowView.setBackgroundColor(Color.WHITE);
        }

        final View.DragShadowBuilder dragBuilder =
                new View.DragShadowBuilder(rowView) {
                    @Override
                    public void onProvideShadowMetrics(final Point shadowSize, final Point shadowTouchPoint) {
                        super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
                        // the shadow is held at the centre of the drag handle
                        shadowTouchPoint.x =
                                ((handleView.getLeft() + handleView.getRight()) / 2);
                        shadowTouchPoint.y =
                                ((handleView.getTop() + handleView.getBottom()) / 2);
                    }
                };
        // The clip data is empty because the drop handler uses only the local state, which is the
        // row view.
        rowView.startDrag(ClipData.newPlainText("", ""), dragBuilder, rowView, 0);
        return true;
    }

    public DragStartListener(AccountOrderDialog dialog, View row, View handle) {
        this.rowView = row;
        this.handleView = handle;
    }

}
