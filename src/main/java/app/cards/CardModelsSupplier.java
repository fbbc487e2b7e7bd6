package app.cards;

import h.o.n;
import h.p.e.j;

import java.util.List;

public class CardModelsSupplier
	implements n<h.e_2<List<BankCard>>> {

	public final CardRepository repository;

	@Override
	public h.e_2<List<BankCard>> call() {
		// Reads cardModels under the repository lock. A null field yields h.p.a.c_2.b rather than
		// a list.
		synchronized (repository) {
			h.e_2 models;
			if (repository.cardModels == null) {
				models = h.p.a.c_2.b;
			} else {
				final List cardModels = repository.cardModels;
				models = new j<>(cardModels);
			}
			return models;
		}
	}

	/**
	 * Constructor
	 *
	 * @param cardRepository repository to read
	 */
	public CardModelsSupplier(final CardRepository cardRepository) {
		this.repository = cardRepository;
	}
}
