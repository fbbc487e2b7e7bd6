package app.cards;

import rx.functions.Func0;

import java.util.List;

import app.cards.controls2.CardInfo;

public class CachedCardsSupplier
	implements Func0<rx.Observable<List<CardInfo>>> {

	public final CardRepository repository;

	@Override
	public rx.Observable<List<CardInfo>> call() {
		synchronized (repository) {
			// Returns the pending request if there is one, otherwise rx.Observable.empty(). It never starts
			// a fetch itself.
			return repository.cardsCache != null ? repository.cardsCache
			                                     : (rx.Observable<List<CardInfo>>) (rx.Observable) rx.Observable.empty();
		}
	}

	public CachedCardsSupplier(final CardRepository cardRepository) {
		this.repository = cardRepository;
	}
}
