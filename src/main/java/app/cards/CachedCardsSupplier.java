package app.cards;

import h.o.n;

import java.util.List;

import app.payments.model.card.CardInfo;

public class CachedCardsSupplier
	implements n<h.e_2<List<CardInfo>>> {

	public final CardRepository repository;

	@Override
	public h.e_2<List<CardInfo>> call() {
		synchronized (repository) {
			// Returns the pending request if there is one, otherwise h.p.a.c_2.b. It never starts
			// a fetch itself.
			return repository.cardsCache != null ? repository.cardsCache
			                                     : (h.e_2<List<CardInfo>>) (h.e_2) h.p.a.c_2.b;
		}
	}

	public CachedCardsSupplier(final CardRepository cardRepository) {
		this.repository = cardRepository;
	}
}
