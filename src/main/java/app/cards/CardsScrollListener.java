/*
 * Tracks which card the slider's PagerSnapHelper has snapped to and publishes that card to the
 * slider fragment's cardSubject when it changes. It also enlarges the snapped card to 105% over
 * 150 ms. lastPosition holds the last published position, so a card at rest is sent once. Scroll
 * callbacks with zero deltas are routed through the idle path.
 */
package app.cards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.PagerSnapHelper;

public class CardsScrollListener extends RecyclerView.OnScrollListener {
    /**
     * -1 means nothing has been published yet; it equals RecyclerView.NO_POSITION.
     */
    public int lastPosition = -1;

    public final BankCardsSliderFragment sliderFragment;
    public final PagerSnapHelper snapHelper;
    public final RecyclerView.LayoutManager layoutManager;

    public CardsScrollListener(final BankCardsSliderFragment sliderFragment,
                               final PagerSnapHelper snapHelper,
                               final RecyclerView.LayoutManager layoutManager)
    {
        super();
        this.sliderFragment = sliderFragment;
        this.snapHelper = snapHelper;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        final View snapView = snapHelper.findSnapView(layoutManager);
        final int snapPosition = recyclerView.getChildAdapterPosition(snapView);
        // the first and last cards are scaled after the other updates
        final boolean isEdgeCard = snapPosition == 0
                || snapPosition == recyclerView.getAdapter().getItemCount() - 1;

        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                final int currentPosition = recyclerView.getChildAdapterPosition(snapView);

                // Inner cards scale as soon as scrolling stops, even when the position has not
                // changed; edge cards wait until after the publish below.
                if (!isEdgeCard) {
                    BankCardsSliderFragment.animateCardScale(sliderFragment, snapView, 1.05f, 1.05f, 150);
                }

                // Returning here also skips the edge-card scale at the end, so an edge card at
                // rest is scaled only when its position changed.
                if (lastPosition == currentPosition) {
                    return;
                }

                lastPosition = currentPosition;

                if (lastPosition == -1) {
                    return;
                }

                // Publishes the adapter's card at the snapped position. For example, stopping at 2
                // after 1 sends item 2 once, and later idle calls at 2 stop at the check above.
                sliderFragment.cardSubject.onNext(sliderFragment.adapter.get().getItem(currentPosition));

                break;
            // While settling, only an edge card is scaled; inner cards wait for idle.
            case RecyclerView.SCROLL_STATE_SETTLING:
                break;
            // Dragging and any other state do nothing.
            default:
                return;
        }

        if (isEdgeCard) {
            BankCardsSliderFragment.animateCardScale(sliderFragment, snapView, 1.05f, 1.05f, 150);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // RecyclerView calls onScrolled with zero deltas after a layout changes the visible range,
        // so the first layout runs the idle logic and publishes the initial card; real scrolls
        // return here.
        if (dx != 0 || dy != 0) {
            return;
        } else {
            onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        }
    }
}
