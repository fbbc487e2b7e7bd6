/*
 * Shows the bank cards as a vertical list in the layout passed to the base constructor.
 * createAdapter builds a BankCardListAdapter around the card subject it is given, and bindContent
 * attaches the adapter held by the base class to the RecyclerView and spaces the cards apart.
 */
package app.cards;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.ui.list.BindableListAdapter;
import rx.subjects.Subject;

/**
 * Fragment for bank cards account list.
 */
public final class CardsListFragment
      extends BaseCardListFragment
{
    public CardsListFragment()
    {
        super(R.layout.bank_cards_list_display_fragment);
    }

    @Override
    public BindableListAdapter<BankCard, ?> createAdapter(final Subject<BankCard, BankCard> cardSubject)
    {
        return new BankCardListAdapter(cardSubject);
    }

    @Override
    public void bindContent(final View root, final Bundle savedState)
    {
        final RecyclerView recyclerView =
                (RecyclerView) root.findViewById(R.id.cards_recycler_view);
        final RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(
                        root.getContext(),
                        LinearLayoutManager.VERTICAL,
                        false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter.get());
        // Tells RecyclerView that item changes do not change its own size, so it can skip a full
        // relayout on item updates.
        recyclerView.setHasFixedSize(true);

        // Read once, outside the decoration, so every offset call reuses the same pixel value.
        final int margin = getResources().getDimensionPixelOffset(R.dimen.margin_large);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(final Rect outRect,
                                       final View view,
                                       final RecyclerView parent,
                                       final RecyclerView.State state)
            {
                // Every card except the last gets margin_large below it; with three cards, gaps
                // appear only after positions 0 and 1.
                if(parent.getChildAdapterPosition(view) == (parent.getAdapter().getItemCount() - 1))
                {
                    outRect.set(0,0,0,0);
                }
                else
                {
                    outRect.set(0,0,0, margin);
                }
            }
        });
    }
}
