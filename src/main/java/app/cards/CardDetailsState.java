/*
 * Serializable result that holds one titled balance control and a hasMore flag. Its converter
 * builds it from a CardBooleanAmountControl: the model's control goes through a
 * TitledCardControlConverter wrapped around a CardBalanceConverter, and the model's boolean value
 * is copied into hasMore.
 */
package app.cards;

import app.cards.controls2.CardAmountControl;
import app.cards.controls2.CardBooleanAmountControl;
import app.value.convert.ThrowingConverter;

public final class CardDetailsState
	implements CardResult {

	public final  TitledCardControl<CardBalanceControl> cards;
	public boolean hasMore;

	/**
	 * Constructor
	 *
	 * @param cards titled balance control
	 */
	public CardDetailsState(final TitledCardControl<CardBalanceControl> cards, final boolean hasMore) {
		this.cards = cards;
		this.hasMore = hasMore;
	}

	/**
	 * Response to card details data converter
	 */
	public static final class CardDetailsConverter
		implements ThrowingConverter {

		/**
		 * One converter chain per CardDetailsConverter instance, reused on every convert call.
		 */
		public final TitledCardControl.TitledCardControlConverter<CardAmountControl, CardBalanceControl>
			converter = new TitledCardControl.TitledCardControlConverter<>(new CardBalanceControl.CardBalanceConverter());

		@Override
		public Object convert(final Object value) {
			final CardBooleanAmountControl model = (CardBooleanAmountControl) value;
			final TitledCardControl<CardBalanceControl> cards = converter.convert(model.control);
			return new CardDetailsState(cards, model.value);
		}
	}
}
