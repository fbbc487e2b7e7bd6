package app.cards;

import rx.functions.Func0;
import rx.Observable;

import java.util.List;

public class CardModelsSupplier
	implements Func0<rx.Observable<List<BankCard>>> {

	public final CardRepository repository;

	@Override
	public rx.Observable<List<BankCard>> call() {
		// Reads cardModels under the repository lock. A null field yields rx.Observable.empty() rather than
		// a list.
		synchronized (repository) {
			rx.Observable models;
			if (repository.cardModels == null) {
				models = rx.Observable.empty();
			} else {
				models = rx.Observable.just(repository.cardModels);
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
