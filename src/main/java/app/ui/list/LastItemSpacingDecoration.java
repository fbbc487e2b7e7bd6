package app.ui.list;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap after the last item of a list, below it in a vertical list and to its right in a
 * horizontal one, so the last item does not end flush with the list's edge.
 */
public class LastItemSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;
    public final int orientation;

    public LastItemSpacingDecoration(final Context context, final int orientation) {
        this.orientation = orientation;
        this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                               final RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            if (orientation == RecyclerView.VERTICAL) {
                outRect.bottom = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }
}
