/*
 * Single shared card store that loads cards once and then serves them from memory. loadCards tries
 * its sources in order and keeps the first list: saved BankCard models, then the stored CardInfo
 * list, then a pending or new request. CardInfo lists go through LockIconLoader, which builds
 * BankCard models and saves them to cardModels. The suppliers and fetchCards read and write these
 * fields under the repository's lock.
 */
package app.cards;

import app.alias.ResourceProvider;
import app.api.request.CardListRequest;
import app.errors.ServiceException;
import app.cards.controls2.CardInfo;
import app.value.convert.ObservableConverterTransformer;

import api.response.ListResponse;

import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

import com.dortevik.pioneer.R;

import java.util.List;

/**
 * Repository that caches the fetched cards
 */
public final class CardRepository {

	public static CardRepository instance;

	/**
	 * Pending request set by CardListLoader; fetchCards clears it once items arrive.
	 */
	public rx.Observable<List<CardInfo>> cardsCache;

	public List<CardInfo> cards;

	public List<BankCard> cardModels;

	/**
	 * Provides lazily loaded cards
	 *
	 * @return cards
	 */
	public rx.Observable<List<BankCard>> loadCards() {
		// concat moves to the next source only after the previous one completes without items, and
		// first() keeps the earliest list. If all sources are empty, first() fails with
		// NoSuchElementException. The CardInfo read waits until the observable from
		// CachedCardsSupplier emits or completes, which happens at once when no request is
		// pending.
		return rx.Observable.concat(
		                                   rx.Observable.defer(new CardModelsSupplier(this))
			                                   .subscribeOn(Schedulers.computation()),
		                                   rx.Observable.concat(rx.Observable.defer(new CardsCacheSupplier(this))
			                                                .delaySubscription(new CachedCardsSupplier(this))
			                                                .subscribeOn(Schedulers.io()),
		                                                rx.Observable.defer(new CardListLoader(this)).subscribeOn(Schedulers.io())).first()
			                                   .compose(new LockIconLoader())
		                                 ).first();
	}

	/**
	 * Singleton accessor
	 *
	 * @return instance
	 */
	public synchronized static CardRepository getInstance() {
		if (instance == null) {
			instance = new CardRepository();
		}
		return instance;
	}

	/**
	 * Requests the card list and stores the result
	 *
	 * @return cards
	 */
	public final rx.Observable<List<CardInfo>> fetchCards() {
		return rx.Observable.fromCallable(new CardListRequest())
			.flatMap(new Func1() {
				@Override
				public Object call(final Object result) {
					final ListResponse response = (ListResponse) result;
					rx.Observable cards;
					if (!response.isSuccess()) {
						// A failed response becomes a ServiceException that carries its code and
						// message.
						cards = rx.Observable.error(new ServiceException(response.code, response.getMessage()));
					} else {
						cards = rx.Observable.just(response.items);
					}

					return cards;
				}
			})
			.doOnNext(new rx.functions.Action1<List<CardInfo>>() {
				@Override
				public void call(final List<CardInfo> items) {
					// Items are saved and the pending request is cleared in one locked step.
					synchronized (CardRepository.this) {
						CardRepository.this.cards = items;
						cardsCache = null;
						return;
					}
				}
			})
			.subscribeOn(Schedulers.io());
	}

	/**
	 * Converts card info to card models with the lock icon
	 */
	public final class LockIconLoader
		implements rx.Observable.Transformer {

		// gives CardModelsConsumer access to the enclosing repository
		final CardRepository repository = CardRepository.this;

		@Override
		public Object call(final Object source) {
			return
				((rx.Observable) source)

				.compose(new ObservableConverterTransformer<>(new BankCard.BankCardConverter(
					ResourceProvider.instance.getDrawable(R.string.alias_cards_lock_icon_img)
				)))
				//store the persistent data
				.doOnNext(new CardModelsConsumer(LockIconLoader.this))
				.subscribeOn(Schedulers.computation());
		}
	}


}
