package app.cards;

import app.payments.model.card.CardInfo;

import h.o.n;
import h.p.e.j;

import java.util.List;

public class CardsCacheSupplier
	implements n<h.e_2<List<CardInfo>>> {

	public final CardRepository repository;

	@Override
	public h.e_2<List<CardInfo>> call() {
		// Serves the last fetched cards if present, otherwise h.p.a.c_2.b. The read happens under
		// the repository lock, like the other suppliers.
		synchronized (repository) {
			h.e_2 result;
			if (repository.cards == null) {
				result = h.p.a.c_2.b;
			} else {
				final List cards = repository.cards;
				result = new j<>(cards);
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
