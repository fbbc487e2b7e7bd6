package app.cards;

import app.cards.controls2.CardInfo;

import rx.functions.Func0;

import java.util.List;

public class CardListLoader
	implements Func0<rx.Observable<List<CardInfo>>> {

	public final CardRepository repository;

	@Override
	public rx.Observable<List<CardInfo>> call() {
		// The null check and the assignment share the repository lock, so concurrent callers start
		// at most one fetch. The fetch's success handler resets cardsCache to null.
		synchronized (repository) {
			if (repository.cardsCache == null) {
				repository.cardsCache = repository.fetchCards();
			}
		}

		return repository.cardsCache;
	}

	/**
	 * Constructor
	 *
	 * @param cardRepository repository to load into
	 */
	public CardListLoader(final CardRepository cardRepository) {
		this.repository = cardRepository;
	}
}
