package app.cards;

import rx.functions.Action1;

import java.util.List;

public class CardModelsConsumer
	implements Action1 {

	public final CardRepository.LockIconLoader owner;

	@Override
	public void call(final Object value) {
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
