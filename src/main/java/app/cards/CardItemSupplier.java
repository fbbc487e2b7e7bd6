package app.cards;

import com.dortevik.app.cards.BankCardListItemView;

import rx.functions.Func0;

public class CardItemSupplier
	implements Func0 {

	public final BankCardListItemView.CardViewBinder item;

	@Override
	public Object call() {
		// Reads the binder's card at call time, so the menu acts on whatever card that row holds
		// now.
		return item.card;
	}

	/**
	 * Constructor
	 *
	 * @param owner          adapter creating the item
	 * @param cardViewBinder binder holding the current card
	 */
	public CardItemSupplier(final BankCardListAdapter owner, final BankCardListItemView.CardViewBinder cardViewBinder) {
		// The owner adapter is not stored.
		this.item = cardViewBinder;
	}
}
