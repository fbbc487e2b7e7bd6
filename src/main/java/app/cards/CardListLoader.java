/*
 * Returns the repository's pending card request, or starts one with fetchCards and stores it in
 * cardsCache. All of this happens under the repository lock, so callers that arrive at the same
 * time share one request.
 */
package app.cards;

import app.cards.controls2.CardInfo;

import rx.functions.Func0;

import java.util.List;

public class CardListLoader
	implements Func0<rx.Observable<List<CardInfo>>> {

	public final CardRepository repository;

	@Override
	public rx.Observable<List<CardInfo>> call() {
		synchronized (repository) {
			rx.Observable<List<CardInfo>> cards = repository.cardsCache;
			if (cards == null) {
				cards = repository.fetchCards();
				repository.cardsCache = cards;
			}
			return cards;
		}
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
