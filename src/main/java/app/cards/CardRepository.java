package app.cards;

import app.alias.ResourceProvider;
import app.api.request.CardListRequest;
import app.errors.ServiceException;
import app.payments.model.card.CardInfo;
import app.value.convert.ObservableConverterTransformer;

import api.response.ListResponse;

import h.o.o;
import h.p.e.j;
import h.t.a_2;

import com.dortevik.pioneer.R;

import java.util.List;

/**
 * Repository that caches the fetched cards
 */
public final class CardRepository {

	/**
	 * Created lazily by the synchronized getInstance.
	 */
	public static CardRepository instance;

	/**
	 * cardsCache holds the request in progress, cards the last fetched list, and cardModels the
	 * converted BankCards.
	 */
	public h.e_2<List<CardInfo>> cardsCache;

	public List<CardInfo> cards;

	public List<BankCard> cardModels;

	/**
	 * Provides lazily loaded cards
	 *
	 * @return cards
	 */
	public h.e_2<List<BankCard>> loadCards() {
		// Combines three sources: stored cardModels, stored cards or the pending cardsCache, and a
		// new fetch through CardListLoader. Only the raw-card paths pass through LockIconLoader.
		return h.e_2.a(
		                                   h.e_2.b(new CardModelsSupplier(this))
			                                   .b(a_2.b()),
		                                   h.e_2.a(h.e_2.b(new CardsCacheSupplier(this))
			                                                .a(new CachedCardsSupplier(this))
			                                                .b(a_2.d()),
		                                                h.e_2.b(new CardListLoader(this)).b(a_2.d())).e()
			                                   .a(new LockIconLoader())
		                                 ).e();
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
	public final h.e_2<List<CardInfo>> fetchCards() {
		return h.e_2.a(new CardListRequest())
			.h(new o() {
				@Override
				public Object a(final Object result) {
					final ListResponse response = (ListResponse) result;
					h.e_2 cards;
					// A failed response becomes a ServiceException carrying its code and message,
					// not an empty list.
					if (!response.isSuccessful()) {
						cards = h.e_2.b(new ServiceException(response.code, response.getMessage()));
					} else {
						final List items = response.items;
						cards = new j<>(items);
					}

					return cards;
				}
			})
			.b(new h.o.b_2<List<CardInfo>>() {
				@Override
				public void a(final List<CardInfo> items) {
					synchronized (CardRepository.this) {
						// Storing the list clears cardsCache, so later loads read cards instead of
						// reusing the finished request.
						CardRepository.this.cards = items;
						cardsCache = null;
						return;
					}
				}
			})
			.b(a_2.d());
	}

	/**
	 * Converts card info to card models with the lock icon
	 */
	public final class LockIconLoader
		implements h.e_2.c_2 {

		// gives CardModelsConsumer access to the enclosing repository
		final CardRepository repository = CardRepository.this;

		@Override
		public Object a(final Object source) {
			// Each CardInfo list is converted to BankCards using the lock icon drawable, then
			// stored as cardModels.
			return
				((h.e_2) source)

				.a(new ObservableConverterTransformer<>(new BankCard.BankCardConverter(
					ResourceProvider.instance.getDrawable(R.string.alias_cards_lock_icon_img)
				)))
				//store the persistent data
				.b(new CardModelsConsumer(LockIconLoader.this))
				.b(a_2.b());
		}
	}


}
