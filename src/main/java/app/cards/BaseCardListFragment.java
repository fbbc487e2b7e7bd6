package app.cards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.core.widget.ContentLoadingProgressBar;

import app.alias.ResourceProvider;
import app.dialog.ResultDialog;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import app.ui.image.DrawableLoader;
import app.ui.list.BindableListAdapter;

import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for card list screens. Subclasses give the layout, adapter and view binding. This class
 * loads cards on resume, filters them and handles the enable toggle confirmation.
 */
public abstract class BaseCardListFragment
	extends com.trello.rxlifecycle.components.support.RxFragment
	implements Filterable {

	public final int layoutResId;

	public WeakReference<View> contentView;

	public ContentLoadingProgressBar loadingIndicator;

	// displayed if we load and don't have any cards
	public ImageView emptyView;

	public rx.subjects.BehaviorSubject<List<BankCard>> cardsSubject;

	public rx.subjects.Subject<BankCard, BankCard> toggleRequests;

	public WeakReference<BindableListAdapter<BankCard, ?>> adapter;

	// holds the adapter until onViewCreated hands it to the list view, so a garbage collection in
	// between can't clear the weak reference
	public BindableListAdapter<BankCard, ?> createdAdapter;

	// subscription that toggles the search view's visibility
	public Subscription headerSubscription;
	// subscription that toggles the first image's visibility
	public Subscription footerSubscription;

	public ViewGroup cardContainer;

	public BaseCardListFragment(final int id) {
		layoutResId = id;
	}

	/**
	 * Returns the hosting activity
	 *
	 * @return activity
	 */
	public final BaseActivity getHostActivity() {
		return (BaseActivity) getActivity();
	}

	@Override
	public final Filter getFilter() {
		return new Filter() {
			// The adapter is read once, when the filter is created, so getFilter must run after
			// onCreate has assigned it.
			public final BindableListAdapter<BankCard, ?> adapter = BaseCardListFragment.this.adapter.get();

			public final rx.Observable<List<BankCard>> cardsObservable = cardsSubject.asObservable();

			public Subscription subscription;

			@Override
			public FilterResults performFiltering(final CharSequence query) {
				final FilterResults results = new FilterResults();

				// An empty query returns null, and publishResults takes null as "show the full
				// list".
				if (TextUtils.isEmpty(query)) {
					return null;
				} else {
					final List<BankCard> cards = cardsObservable.toBlocking().firstOrDefault((List<BankCard>) null);

					final String queryLower = query.toString().toLowerCase();

					final List<BankCard> filteredCards = new ArrayList<>();
					for (final BankCard card : cards) {
						// Expiration is matched case-sensitively against the raw query, while
						// holder names are compared lower-cased. Query "ann" matches holder
						// "ANNA", but expiration "12/25" matches only "12/25" substrings such as
						// "2/2".
						boolean expirationMatches = card.expiration.contains(query);
						final boolean holderContains = (Boolean) rx.Observable.from(card.holders)
							.exists(holder -> holder.toLowerCase().contains(queryLower))
							.toBlocking().first();
						if (expirationMatches || holderContains) {
							filteredCards.add(card);
						}
					}

					results.values = filteredCards;
				}
				return results;
			}

			@Override
			public void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
				// The earlier subscription is unsubscribed before it is replaced, so only one is
				// held at a time.
				if (subscription != null) {
					subscription.unsubscribe();
				}

				final rx.Observable<Iterable<BankCard>>
					itemSource =
					filterResults == null
						? (rx.Observable) cardsObservable
						: rx.Observable.just((Iterable<BankCard>) filterResults.values);

				subscription = itemSource
					.take(1)
					.subscribe(items -> {
						if (adapter != null) {
							adapter.setItems(items);
							if (BaseCardListFragment.this instanceof BankCardsSliderFragment) {
								// select the first card of the slider
								final BankCardsSliderFragment slider =
									(BankCardsSliderFragment) BaseCardListFragment.this;
								final WeakReference<BindableListAdapter<BankCard, ?>> sliderAdapter = slider.adapter;
								// Slider only: after each publish the first card, if there is one,
								// becomes the selection.
								if (sliderAdapter != null && sliderAdapter.get().getItemCount() > 0) {
									slider.cardSubject.onNext(slider.adapter.get().getItem(0));
								}
							}
						}
					});
			}
		};
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		cardsSubject = rx.subjects.BehaviorSubject.create();
		// The search view is hidden for fewer than 2 cards, so 1 card hides it. The first image is
		// hidden only when the list is empty.
		cardsSubject.compose(this.bindToLifecycle())
			.doOnNext(list -> headerSubscription = ((FacetedNavigationFragment)
				getFragmentManager().findFragmentByTag(FacetedNavigationFragment.class.getName())).searchViewObservable()
				.subscribe(view -> view.setVisibility(list.size() < 2 ? View.INVISIBLE : View.VISIBLE)))
			.doOnTerminate(() -> {
				if (headerSubscription != null) {
					headerSubscription.unsubscribe();
				}
			})
			.doOnNext(list -> footerSubscription = ((FacetedNavigationFragment)
				getFragmentManager().findFragmentByTag(FacetedNavigationFragment.class.getName())).imageAt(0)
				.subscribe(view -> view.setVisibility(list.size() == 0 ? View.INVISIBLE : View.VISIBLE)))
			.doOnTerminate(() -> {
				if (footerSubscription != null) {
					footerSubscription.unsubscribe();
				}
			})
			.subscribe(list -> {
				/*
				 If we can get some cards then show them, otherwise display a graphic that indicates there are
				 no cards to show
				 */

				if (adapter.get() != null) {
					adapter.get().setItems(list);
					if (list.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						cardContainer.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						cardContainer.setVisibility(View.VISIBLE);
					}
				}
			});

		final ToggleConfirmDialogHolder holder = new ToggleConfirmDialogHolder(getFragmentManager());
		final ResultDialog dialog = holder.dialog;
		// Toggle requests from item menus come through toggleRequests and go to the confirmation
		// dialog's toggleAction.
		toggleRequests = rx.subjects.PublishSubject.create();
		toggleRequests
			.compose(bindToLifecycle())
			.subscribe(holder.toggleAction);

		final rx.functions.Action1<Throwable> error = e -> getHostActivity()
			.showErrorMessage(e.getMessage());

		dialog
			.observeButtons(this)
			/*
			 * Only the first button passes the dialog's card on
			 */
			.flatMap(button -> {
				if (button.ordinal() != 0) {
					return rx.Observable.empty();
				}
				final BankCard card = (BankCard) dialog.getPayload();
				return rx.Observable.just(card);
			})
			.compose(new CardToggleTransformer(getHostActivity(), cardsSubject.asObservable(), error))
			.subscribe(pair -> {
					/*
					 * Toggle the card's enabled state right away and refresh the list
					 */
					final BankCard card = (BankCard) ((android.util.Pair) pair).first;
					// pair.first must be the BankCard and pair.second the String message for the
					// snackbar.
					card.enabled = !card.enabled;
					// The slider and the list hold their own copies of each card: flip the other one too.
					for (androidx.fragment.app.Fragment other : getFragmentManager().getFragments()) {
						if (other instanceof BaseCardListFragment && ((BaseCardListFragment) other).cardsSubject.hasValue()) {
							for (BankCard same : ((BaseCardListFragment) other).cardsSubject.getValue()) {
								if (same.type.equals(card.type)) {
									same.enabled = card.enabled;
								}
							}
							((BaseCardListFragment) other).adapter.get().notifyDataSetChanged();
						}
					}

					getHostActivity().showMessageSnackbar((String) ((android.util.Pair) pair).second);
				}, error
			);

		// The adapter is built last because it needs toggleRequests, which must already exist.
		adapter = new WeakReference<>(createdAdapter = createAdapter(toggleRequests));

		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.content_loading_template, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Both subjects are created in onCreate and ended here.
		cardsSubject.onCompleted();
		toggleRequests.onCompleted();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Cards reload on every resume. While loading, the content fades to 0 in 100 ms, then
		// fades back in over 1000 ms.
		final rx.Observable cards = CardRepository.getInstance()
			.loadCards()
			.compose(this.bindToLifecycle())
			.doOnSubscribe(() -> {
				loadingIndicator.show();
				contentView.get().animate().alpha(0).setDuration(
												   100
												 ).start();
			})
			.subscribeOn(AndroidSchedulers.mainThread())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnTerminate(() -> {
				loadingIndicator.hide();
				contentView.get().animate().alpha(1F).setDuration(
												   1000L
												 ).start();
			});
		// The fragment manager is captured now, so the error handler does not look it up later.
		final FragmentManager fragmentManager = getFragmentManager();
		cards.subscribe((rx.functions.Action1<List<BankCard>>) list -> cardsSubject.onNext(list),
			(rx.functions.Action1<Throwable>) error -> Analytics.showErrorDialog(fragmentManager, true, error));
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		loadingIndicator = view.findViewById(R.id.loadingIndicator);
		loadingIndicator.setIndeterminate(true);

		final ViewStub contentStub = view.findViewById(R.id.loadedContentStub);
		// The stub inflates the subclass layout, and its root gets the id loadedContentContainer.
		// That layout must contain emptyView and card_control_main_container.
		contentStub.setLayoutResource(layoutResId);
		contentStub.setInflatedId(R.id.loadedContentContainer);
		contentView = new WeakReference<>(contentStub.inflate());

		bindContent(contentView.get(), savedInstanceState);

		emptyView = contentView.get().findViewById(R.id.emptyView);
		cardContainer = contentView.get().findViewById(R.id.card_control_main_container);

		final DrawableLoader loader = new DrawableLoader();
		loader.loadImageById(emptyView, R.string.alias_cards_card_not_present_background_img);

		emptyView.setOnClickListener(v -> {
			// opens the configured web page, if any
			final String urlString = ResourceProvider.instance.getText(R.string.alias_cards_card_not_present_url_txt);
			// If the configured URL is empty, tapping the empty image does nothing.
			if (!urlString.equals("")) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(urlString));
				startActivity(intent);
			}
		});
	}

	/**
	 * Constructs the list adapter to populate the form with card info
	 *
	 * @param subject subject to use for updates
	 * @return new list adapter
	 */
	public abstract BindableListAdapter<BankCard, ?> createAdapter(
		final rx.subjects.Subject<BankCard, BankCard> subject
	);

	/**
	 * Binds this view with {@link View#findViewById(int)}
	 *
	 * @param view inflated ui
	 * @param savedInstanceState state
	 */
	public abstract void bindContent(
		final View view,
		final Bundle savedInstanceState
	);
}
