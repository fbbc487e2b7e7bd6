package app.cards;

import h.o.b_2;

import java.util.List;

public class CardModelsConsumer
	implements b_2 {

	public final CardRepository.LockIconLoader owner;

	@Override
	public void a(final Object value) {
		final List items = (List) value;
		// Each converted list replaces the repository's cardModels; the value must be a List.
		owner.repository.cardModels = items;
	}

	/**
	 * Constructor
	 *
	 * @param lockIconLoader converter whose repository receives the card models
	 */
	public CardModelsConsumer(final CardRepository.LockIconLoader lockIconLoader) {
		owner = lockIconLoader;
	}
}
