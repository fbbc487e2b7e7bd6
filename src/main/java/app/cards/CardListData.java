/*
 * Serializable result that pairs a list of titled card controls with a list of text labels.
 * CardListConverter builds it from a CardGroupControl. Each entry of controls goes through a
 * TitledCardControlConverter over a CardControlConverter, and each entry of additionalText goes
 * through an AliasResolver. Both lists keep the source order.
 */
package app.cards;

import app.cards.controls2.CardGroupControl;
import app.res.AliasResolver;
import app.value.convert.Converter;
import app.value.convert.ThrowingConverter;

import rx.functions.Func0;

import java.util.Collection;
import java.util.List;

public final class CardListData
	implements CardResult {

	public final List<TitledCardControl<?>> cards;
	public final List<CharSequence>         names;

	/**
	 * Constructor
	 *
	 * @param cards action list
	 * @param names action text labels
	 */
	public CardListData(final List<TitledCardControl<?>> cards,
	                    final List<CharSequence> names) {
		this.cards = cards;
		this.names = names;
	}

	/**
	 * Response to card list data converter
	 */
	public static final class CardListConverter
		implements ThrowingConverter {

		@Override
		public Object convert(final Object value) {
			final CardGroupControl model = (CardGroupControl) value;
			final CardControlConverter controlConverter = new CardControlConverter();
			final ThrowingConverter cardConverter =
				new TitledCardControl.TitledCardControlConverter<>(controlConverter);
			final Func0<List<TitledCardControl>> cardsSupplier = new NewArrayListCallable(this);
			final AliasResolver alias = new AliasResolver();
			// ArrayListSupplier returns a new ArrayList on each call, so every converted result
			// gets its own names list.
			final Func0<List<CharSequence>> namesSupplier = new ArrayListSupplier(this);

			final Collection cards = cardsSupplier.call();
			for (final Object control : model.controls) {
				cards.add(cardConverter.convert(control));
			}

			// An empty additionalText gives an empty names list, not null.
			final Collection names = namesSupplier.call();
			for (final Object text : model.additionalText) {
				names.add(((Converter) alias).convert(text));
			}

			return new CardListData((List) cards, (List) names);
		}
	}
}
