package app.cards;

import app.payments.model.card.CardInfo;

import h.o.n;

import java.util.List;

public class CardListLoader
	implements n<h.e_2<List<CardInfo>>> {

	public final CardRepository repository;

	@Override
	public h.e_2<List<CardInfo>> call() {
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
