package app.cards;

import app.cards.controls2.CardInfo;

import rx.functions.Func0;
import rx.Observable;

import java.util.List;

public class CardsCacheSupplier
	implements Func0<rx.Observable<List<CardInfo>>> {

	public final CardRepository repository;

	@Override
	public rx.Observable<List<CardInfo>> call() {
		// Serves the last fetched cards if present, otherwise rx.Observable.empty(). The read happens under
		// the repository lock, like the other suppliers.
		synchronized (repository) {
			rx.Observable result;
			if (repository.cards == null) {
				result = rx.Observable.empty();
			} else {
				result = rx.Observable.just(repository.cards);
			}
			return result;
		}
	}

	/**
	 * Constructor
	 *
	 * @param cardRepository repository to read
	 */
	public CardsCacheSupplier(final CardRepository cardRepository) {
		this.repository = cardRepository;
	}
}
