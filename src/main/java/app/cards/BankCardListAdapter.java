/*
 * RecyclerView adapter for bank card summaries. Each row is a BankCardListItemView driven by a
 * CardViewBinder, which is themed once when the holder is created and later binds each BankCard.
 * The row's extended menu also gets a CardItemSupplier that returns the binder's current card, so
 * a menu action uses whatever card the row shows at that moment.
 */
package app.cards;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.alias.ResourceProvider;
import app.ui.list.BindableListAdapter;

import com.dortevik.app.cards.BankCardListItemView;

public final class BankCardListAdapter
	extends BindableListAdapter {

	public final rx.subjects.Subject<BankCard, BankCard> toggleRequests;

	/**
	 * Constructor
	 *
	 * @param toggleRequests subject handed to each item's menu
	 */
	public BankCardListAdapter(final rx.subjects.Subject<BankCard, BankCard> toggleRequests) {
		this.toggleRequests = toggleRequests;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final ResourceProvider resources = ResourceProvider.instance;
		final BankCardListItemView itemView = new BankCardListItemView(parent.getContext());
		//applyTheme
		final BankCardListItemView.CardViewBinder presenter = new BankCardListItemView.CardViewBinder(itemView);
		// All rows share toggleRequests, so menu actions from every row feed the same subject.
		presenter.applyTheme(resources,
			new BankCardListItemView.CardExtendedMenu(toggleRequests, new CardItemSupplier(BankCardListAdapter.this, presenter)));
		return new ViewHolder(itemView, presenter);
	}

	/**
	 * View holder for card summaries
	 */
	public static final class ViewHolder
		extends RecyclerView.ViewHolder
		implements BindableListAdapter.Binder {
		public final BankCardListItemView.CardViewBinder presenter;

		public ViewHolder(final BankCardListItemView view, final BankCardListItemView.CardViewBinder binder) {
			super(view);
			this.presenter = binder;
		}

		@Override
		public void bind(final Object model) {
			final BankCard card = (BankCard) model;
			// Rebinding replaces the binder's card, and the row's CardItemSupplier reads that card
			// only when it is called.
			presenter.bind(card);
		}
	}
}
