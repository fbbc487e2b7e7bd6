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

import d.k.a.i;

import h.l;
import h.m.c.a_2;
import h.p.e.j;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for card list screens. Subclasses give the layout, adapter and view binding. This class
 * loads cards on resume, filters them and handles the enable toggle confirmation.
 */
public abstract class BaseCardListFragment
	extends e.j.a.j.a.c_2
	implements Filterable {

	public final int layoutResId;

	public WeakReference<View> contentView;

	public ContentLoadingProgressBar loadingIndicator;

	// displayed if we load and don't have any cards
	public ImageView emptyView;

	public h.v.b_2<List<BankCard>> cardsSubject;

	public h.v.f_2<BankCard, BankCard> refreshSubject;

	public WeakReference<BindableListAdapter<BankCard, ?>> adapter;

	// subscription that toggles the search view's visibility
	public l headerSubscription;
	// subscription that toggles the first image's visibility
	public l footerSubscription;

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

			public final h.e_2<List<BankCard>> cardsObservable = cardsSubject.b();

			public l subscription;

			@Override
			public FilterResults performFiltering(final CharSequence query) {
				final FilterResults results = new FilterResults();

				// An empty query returns null, and publishResults takes null as "show the full
				// list".
				if (TextUtils.isEmpty(query)) {
					return null;
				} else {
					final List<BankCard> cards = cardsObservable.j().a((List<BankCard>) null);

					final String queryLower = query.toString().toLowerCase();

					final List<BankCard> filteredCards = new ArrayList<>();
					for (final BankCard card : cards) {
						// Expiration is matched case-sensitively against the raw query, while
						// holder names are compared lower-cased. Query "ann" matches holder
						// "ANNA", but expiration "12/25" matches only "12/25" substrings such as
						// "2/2".
						boolean add = card.expiration.contains(query);
						final boolean holderContains = (Boolean) h.e_2.a(card.holders)
							.e(holder -> holder.toLowerCase().contains(queryLower))
							.j().a();
						if (add || holderContains) {
							filteredCards.add(card);
						}
					}

					results.values = filteredCards;
				}
				return results;
			}

			@Override
			public void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
				// The earlier subscription is passed to v() before it is replaced, so only one is
				// held at a time.
				if (subscription != null) {
					subscription.v();
				}

				final h.e_2<Iterable<BankCard>>
					itemSource =
					filterResults == null
						? (h.e_2) cardsObservable
						: new j<>((Iterable<BankCard>) filterResults.values);

				subscription = itemSource
					.c(1)
					.c(items -> {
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
									final BankCard first = slider.adapter.get().getItem(0);
									slider.selectedCardSubject.b(first);
								}
							}
						}
					});
			}
		};
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		cardsSubject = h.v.b_2.n();
		// The search view is hidden for fewer than 2 cards, so 1 card hides it. The first image is
		// hidden only when the list is empty.
		cardsSubject.a(this.b())
			.b(list -> headerSubscription = ((FacetedNavigationFragment)
				getFragmentManager().a(FacetedNavigationFragment.class.getName())).searchViewObservable()
				.c(view -> view.setVisibility(list.size() < 2 ? View.INVISIBLE : View.VISIBLE)))
			.c(() -> {
				if (headerSubscription != null) {
					headerSubscription.v();
				}
			})
			.b(list -> footerSubscription = ((FacetedNavigationFragment)
				getFragmentManager().a(FacetedNavigationFragment.class.getName())).imageAt(0)
				.c(view -> view.setVisibility(list.size() == 0 ? View.INVISIBLE : View.VISIBLE)))
			.c(() -> {
				if (footerSubscription != null) {
					footerSubscription.v();
				}
			})
			.c(list -> {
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
		final ResultDialog<BankCard> dialog = holder.dialog;
		// Toggle requests from item menus come through refreshSubject and go to the confirmation
		// dialog's toggleAction.
		refreshSubject = h.v.c_2.n();
		refreshSubject
			.a(b())
			.c(holder.toggleAction);

		final h.o.b_2<Throwable> error = e -> getHostActivity()
			.showErrorMessage(e.getMessage());

		dialog
			.observeButtons(this)
			/*
			 * Only the first button passes the dialog's card on
			 */
			.h(button -> {
				if (button.ordinal() != 0) {
					return h.p.a.c_2.b;
				}
				final BankCard card = (BankCard) dialog.getPayload();
				return new j<>(card);
			})
			.a(new CardToggleTransformer(getHostActivity(), cardsSubject.b(), error))
			.a(pair -> {
					/*
					 * Toggle the card's enabled state right away and refresh the list
					 */
					final BankCard card = (BankCard) pair.first;
					// pair.first must be the BankCard and pair.second the String message for the
					// snackbar.
					card.enabled = !card.enabled;
					adapter.get().notifyDataSetChanged();

					getHostActivity().showMessageSnackbar((String) pair.second);
				}, error
			);

		// The adapter is built last because it needs refreshSubject, which must already exist.
		adapter = new WeakReference<>(createAdapter(refreshSubject));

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
		cardsSubject.a();
		refreshSubject.a();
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
		final h.e_2 cards = CardRepository.getInstance()
			.loadCards()
			.a(this.b())
			.b(() -> {
				loadingIndicator.b();
				contentView.get().animate().alpha(0).setDuration(
												   100
												 ).start();
			})
			.b(a_2.a())
			.a(a_2.a())
			.c(() -> {
				loadingIndicator.a();
				contentView.get().animate().alpha(1F).setDuration(
												   1000L
												 ).start();
			});
		// The fragment manager is captured now, so the error handler does not look it up later.
		final i fragmentManager = getFragmentManager();
		cards.a((h.o.b_2<List<BankCard>>) list -> cardsSubject.b(list),
			(h.o.b_2<Throwable>) error -> Analytics.handleError(fragmentManager, true, error));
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
		final h.v.f_2<BankCard, BankCard> subject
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
