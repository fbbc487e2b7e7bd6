/*
 * Computes left and right margins as fractions of the parent's measured width, with top and bottom
 * always zero.
 */
package app.cards;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemDecoration subclass setting the horizontal margins of the slider's cards.
 */
public class CardItemDecoration extends RecyclerView.ItemDecoration
{
    public CardItemDecoration(final BankCardsSliderFragment unused)
    {
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view,
                               final RecyclerView parent,
                               final RecyclerView.State state)
    {
        outRect.bottom = 0;
        outRect.top = 0;

        final int itemCount = parent.getAdapter().getItemCount();
        final int parentWidth = parent.getMeasuredWidth();

        if(itemCount == 1)
        {
            // A lone card gets 12.5% of the width on each side: with a width of 1000, it is inset
            // 125 px left and right and so centred.
            outRect.left = outRect.right = (int) (parentWidth * 0.25 / 2);
        }
        else
        {
            outRect.left = outRect.right = (int) (parentWidth * 0.0375);

            final int itemPosition = parent.getChildAdapterPosition(view);

            // the first and last cards get an extra margin on their outer side
            if (itemPosition == 0)
            {
                // With a width of 1000, the base margin is 37, so the first card's left becomes 37
                // + 37 + 50 = 124 through the compound assignment's implicit int cast; the last
                // card's right is computed the same way.
                outRect.left += outRect.left + parentWidth * 0.05;
            }
            else if (itemPosition == (itemCount - 1))
            {
                outRect.right += outRect.right + parentWidth * 0.05;
            }
        }
    }
}
