/*
 * Serializable result that holds a card's enabled flag. CardStatusConverter builds one from a
 * CardBooleanControl by copying its value, and throws ClassCastException for any other input type.
 */
package app.cards;

import app.cards.controls2.CardBooleanControl;
import app.value.convert.ThrowingConverter;

public final class CardStatus
	implements CardResult {

	public boolean enabled;

	/**
	 * Constructor
	 */
	public CardStatus(final boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Converts a boolean control to a card status
	 */
	public static final class CardStatusConverter
		implements ThrowingConverter {

		@Override
		public Object convert(final Object value) {
			final CardBooleanControl model = (CardBooleanControl) value;
			return new CardStatus(model.value);
		}
	}
}
