package app.cards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import d.u.c.o;

public class CardsScrollListener extends RecyclerView.s {
    public int lastPosition = -1;

    public final BankCardsSliderFragment sliderFragment;
    public final o snapHelper;
    public final RecyclerView.o layoutManager;

    public CardsScrollListener(final BankCardsSliderFragment sliderFragment,
                               final o snapHelper,
                               final RecyclerView.o layoutManager)
    {
        super();
        this.sliderFragment = sliderFragment;
        this.snapHelper = snapHelper;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        final View snapView = snapHelper.b(layoutManager);
        final int snapPosition = recyclerView.getChildAdapterPosition(snapView);
        // the first and last cards are scaled after the other updates
        final boolean isEdgeCard = snapPosition == 0
                || snapPosition == recyclerView.getAdapter().getItemCount() - 1;

        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                final int currentPosition = recyclerView.getChildAdapterPosition(snapView);

                if (!isEdgeCard) {
                    BankCardsSliderFragment.animateCardScale(sliderFragment, snapView, 1.05f, 1.05f, 150);
                }

                if (lastPosition == currentPosition) {
                    return;
                }

                lastPosition = currentPosition;

                if (lastPosition == -1) {
                    return;
                }

                final BankCard currentCard = sliderFragment.adapter.get().getItem(currentPosition);
                sliderFragment.cardSubject.b(currentCard);

                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                break;
            default:
                return;
        }

        if (isEdgeCard) {
            BankCardsSliderFragment.animateCardScale(sliderFragment, snapView, 1.05f, 1.05f, 150);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx != 0 || dy != 0) {
            return;
        } else {
            onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        }
    }
}
