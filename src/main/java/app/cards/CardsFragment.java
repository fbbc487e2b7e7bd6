/*
 * Holds the cards screen: a faceted navigation bar with a search box and a toggle button, above
 * two child fragments, a slider and a list, only one of which is shown. Streams built in
 * onCreateView turn toggle clicks into a cycling DisplayType, swap the toggle icon, show the
 * matching child and hide the other. They also apply the search text to the shown child's Filter.
 * The children are added hidden on first creation, and the published streams are connected last,
 * so every subscriber sees the first type. displayType follows the stream and is saved across
 * recreation.
 */
package app.cards;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;

import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.res.PairFactory;
import app.ui.base.CallManagerFragment;
import app.ui.image.DrawableLoader;
import errors.EnumCaseError;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Hosting fragment for providing the UI with the view list or pager used to
 * present the bank cards on the user's account to the UI, allowing them to
 * select and interact with the cards.
 */
public class CardsFragment
        extends CallManagerFragment
{
    /**
     * Canonical class name.
     */
    public static final String TAG =
            CardsFragment.class.getCanonicalName();

    /**
     * Helper object for handling the dynamic background.
     */
    public final DrawableLoader backgroundHelper =
            new DrawableLoader();
    /**
     * Type of display used to view the list of bank cards.
     */
    public DisplayType displayType;

    @Override
    public void onCreate(final Bundle savedState)
    {
        super.onCreate(savedState);

        // Restores the type that onSaveInstanceState stored under the same key; a first creation
        // starts with the slider.
        displayType = savedState == null
                ? DisplayType.SLIDER
                : (DisplayType) savedState.getSerializable("com.dortevik.intent.extra.KEY_INITIAL_DISPLAY_UI_TYPE");
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater,
                             final ViewGroup viewGroup,
                             final Bundle savedState)
    {
        final View view =
                layoutInflater.inflate(R.layout.bank_cards_info_fragment,
                                       viewGroup,
                                       false);
        final ResourceProvider rp = ResourceProvider.instance;
        final FragmentManager childFragmentManager = getChildFragmentManager();
        // Looked up by tag first, so that after recreation the restored navigation fragment is
        // reused instead of being added a second time.
        FacetedNavigationFragment navigator =
                (FacetedNavigationFragment) childFragmentManager.findFragmentByTag(
                        FacetedNavigationFragment.class.getName());

        if(navigator == null)
        {
            // The bar gets a search bar facet and a button facet; the toggle streams below use
            // image 0 of the navigator.
            final FacetedNavigationFragment.FacetedNavigationConfig facetedNavigationConfig =
                    new FacetedNavigationFragment.FacetedNavigationConfig();

            facetedNavigationConfig.addFacet(FacetedNavigationFragment.Facet.SEARCH_BAR);
            facetedNavigationConfig.addFacet(FacetedNavigationFragment.Facet.BUTTON);

            navigator = FacetedNavigationFragment.newInstance(
                    facetedNavigationConfig);

            final FragmentTransaction navigatorTransaction =
                    childFragmentManager.beginTransaction();

            // Added under its class name, which is the tag looked up above.
            navigatorTransaction.add(R.id.facetedNavigationBar,
                                   navigator,
                                   FacetedNavigationFragment.class.getName());
            navigatorTransaction.commit();
        }

        /* Obtain the nav bar's handle to the search view, and then
         * perform the resource substitution for coloring, hint (default search text),
         * and iconification, those things which are key branding attributes
         * defined for the search view, on it as well. */
        navigator.searchViewObservable()
                 .compose(this.bindToLifecycle())
                 .subscribe((searchView) ->
                    {
                        Analytics.configureSearchView(searchView,
                                                  rp.getText(R.string
                                                                     .alias_cards_search_hint_txt),
                                                  rp.getColor(R.string
                                                                       .alias_io_form_value_text_color_txt),
                                                  rp.getColor(R.string
                                                                       .alias_io_form_value_hint_text_color_txt));

                        // The search field stays expanded and does not start focused.
                        searchView.setIconifiedByDefault(false);
                        searchView.clearFocus();
                    });

        // Each click on image 0 is logged and zipped with the next value of a cycle that begins at
        // the current type. From LIST, the cycle gives LIST, SLIDER, because distinct drops the
        // repeated LIST, and it starts again on each repeat, since distinct resets. The startWith
        // null click pairs with the first value, so the current type emits at connect; the first
        // click gives the other type and the second returns to it. CardStateReducer.instance
        // combines each pair, and doOnNext keeps displayType current for onSaveInstanceState.
        final ConnectableObservable<DisplayType> displayTypeObservable =
                Observable.zip(navigator.imageAt(0)
                                         .flatMap(new ViewClickFunc(navigator))
                                         .doOnNext((Action1<Void>) (v) -> Analytics.getReporter()
                                                                                   .logLevel(1915))
                                         .startWith((Void) null),
                             Observable.from(DisplayType.values())
                                               .startWith(displayType)
                                               .distinct()
                                               .repeat(),
                             CardStateReducer.instance)
                          .subscribeOn(Schedulers.computation())
                          .compose(this.bindToLifecycle())
                          .doOnNext((Action1<DisplayType>) (type) -> displayType =
                                  type)
                          .publish();
        // Published, so the toggle image stream starts only when connect() is called at the end of
        // this method.
        final ConnectableObservable<ImageView> toggleButtonImage =
                navigator.imageAt(0)
                         .publish();

        // Shows the icon for the other mode: the list gets the to-slider image and the slider the
        // to-list image. combineLatest pairs each id with the toggle ImageView, and the image is
        // loaded on the main thread.
        Observable.combineLatest(displayTypeObservable.map((Func1<DisplayType,
                                                     Integer>)(type) -> {
                    switch(type)
                    {
                        case LIST:
                            return R.string.alias_cards_display_type_toggle_to_slider_img;

                        case SLIDER:
                            return R.string.alias_cards_display_type_toggle_to_list_img;

                        default:
                            throw new EnumCaseError(type);
                    }
                }),
                toggleButtonImage,
                new PairFactory<Integer, ImageView>())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(
                          (iconPair) ->
                          {
                              backgroundHelper.loadImageById((ImageView) ((Pair) iconPair).second,
                                                             (Integer) ((Pair) iconPair).first);
                          }
                  );

        // Maps each type to its child fragment by tag on the main thread, published so the
        // show/hide subscriber and the filter stream share one mapping. Both children must already
        // be in the manager when the type first arrives; a missing one raises AssertionError
        // naming the type.
        final ConnectableObservable<BaseCardListFragment> displayUiObservable =
                displayTypeObservable.observeOn(AndroidSchedulers.mainThread())
                                     .map((Func1<DisplayType,
                        BaseCardListFragment>)(type) -> {
                    final BaseCardListFragment fragment;

                    switch(type)
                    {
                        case SLIDER:
                            fragment =
                                    (BankCardsSliderFragment) getChildFragmentManager().findFragmentByTag(
                                            BankCardsSliderFragment.class.getName());
                            break;

                        case LIST:
                            fragment =
                                    (CardsListFragment) getChildFragmentManager().findFragmentByTag(
                                            CardsListFragment.class.getName());
                            break;

                        default:
                            throw new EnumCaseError(type);
                    }

                    if(fragment == null)
                    {
                        throw new AssertionError("missing fragment in manager - " +
                                                         type);
                    }
                    return fragment;
                }).publish();

        // Swaps children in one faded transaction: it hides the other child if the manager holds
        // it, then shows the chosen one. For example, LIST hides the fragment tagged with
        // BankCardsSliderFragment's name and shows the list.
        displayUiObservable.observeOn(AndroidSchedulers.mainThread())
                           .subscribe((onDisplay) ->
                              {
                                  final FragmentTransaction transaction =
                                          getChildFragmentManager().beginTransaction();

                                  transaction.setCustomAnimations(android.R.animator.fade_in,
                                            android.R.animator.fade_out);

                                  /* hide the other display fragment, if the
                                   * manager holds it. */
                                  if(CardsListFragment.class.getName().equals(onDisplay.getTag()))
                                  {
                                      final BaseCardListFragment fragment =
                                              (BaseCardListFragment) getChildFragmentManager().findFragmentByTag(
                                                      BankCardsSliderFragment.class
                                                              .getName());

                                      if(fragment != null)
                                      {
                                          transaction.hide(fragment);
                                      }
                                  }
                                  else
                                  {
                                      final BaseCardListFragment fragment =
                                              (BaseCardListFragment) getChildFragmentManager().findFragmentByTag(
                                                      CardsListFragment.class
                                                              .getName());

                                      if(fragment != null)
                                      {
                                          transaction.hide(fragment);
                                      }
                                  }

                                  transaction.show(onDisplay);

                                  // commit() is asynchronous, so the swap takes effect when the
                                  // manager next runs its pending transactions.
                                  transaction.commit();
                              });

        /* setup to handle search query text being changed by this view's
         * interface. */
        final Observable<CharSequence> searchLayerStream =
                navigator.searchViewObservable()
                         .flatMap(new SearchViewQueryFunc(navigator))
                         .compose(this.bindToLifecycle())
                         .subscribeOn(Schedulers.computation())
                         .observeOn(Schedulers.computation())
                         .debounce((queryString) -> {

                             final Observable<Long> delay;

                             // Debounce per query: an empty query passes at once, while any other
                             // query waits one second and is dropped if a newer query arrives
                             // before then.
                             if(TextUtils.isEmpty((CharSequence) queryString))
                             {
                                 delay = Observable.empty();
                             }
                             else
                             {
                                 delay = Observable.timer(1L,
                                                  TimeUnit.SECONDS,
                                                  Schedulers.computation());
                             }

                             return delay;
                         })
                         .doOnNext((Action1<CharSequence>) (query) -> Analytics.getReporter()
                                                                               .logLevel(1916));

        // For each shown child, fetches its Filter on the main thread, but only after that child's
        // lifecycle has produced an event whose ordinal is 1 through 6. replay(1) lets an event
        // that came before this subscription still count.
        final Observable<Filter> filterObservable =
                displayUiObservable.subscribeOn(Schedulers.computation())
                                   .flatMap(
                                           (display) -> {
                                               return Observable.defer(() -> {
                                                                    return Observable.just(display.getFilter());
                                                                })
                                                                .subscribeOn(AndroidSchedulers.mainThread())
                                                                .delaySubscription(display.lifecycle()
                                                                          .replay(1)
                                                                          .autoConnect()
                                                                          .filter(
                                                                                  (event) -> {
                                                                                      switch(event.ordinal())
                                                                                      {
                                                                                          case 1:
                                                                                          case 2:
                                                                                          case 3:
                                                                                          case 4:
                                                                                          case 5:
                                                                                          case 6:
                                                                                              return true;

                                                                                          default:
                                                                                              return false;
                                                                                      }
                                                                                  }));
                                           });

        // Nothing is filtered until both a filter and a query have arrived. After that,
        // combineLatest re-emits when either changes, so switching display reapplies the latest
        // query to the newly shown child, and each new query goes to the current child.
        final Observable<Pair<Filter, CharSequence>> searchControllerObservable =
                Observable.combineLatest(filterObservable,
                             searchLayerStream,
                             new PairFactory<Filter, CharSequence>());

        // Filtering runs on the main thread; supplying an error handler keeps a stream error from
        // being rethrown as OnErrorNotImplementedException.
        searchControllerObservable.subscribeOn(Schedulers.computation())
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(
                                          (pair) -> pair.first.filter(pair
                                                  .second),
                                          (error) -> error
                                                  .toString()
                                  );

        // On first creation, both children are added hidden to the same container, tagged with
        // their class names for the lookups above; on recreation the manager restores them itself.
        if(savedState == null)
        {
            final BankCardsSliderFragment sliderFragment =
                    new BankCardsSliderFragment();
            final CardsListFragment listFragment = new CardsListFragment();
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            transaction.add(R.id.cardsDisplayUiContainer,
                          sliderFragment,
                          BankCardsSliderFragment.class.getName());
            transaction.hide(sliderFragment);
            transaction.add(R.id.cardsDisplayUiContainer,
                          listFragment,
                          CardsListFragment.class.getName());
            transaction.hide(listFragment);
            transaction.commit();

            // Runs the adds at once, so the tag lookups in displayUiObservable find both fragments
            // when the streams connect below.
            getChildFragmentManager().executePendingTransactions();
        }

        /* Connect the published streams now that all subscribers are
         * attached. */
        toggleButtonImage.connect();
        // Connected before its source, so its subscription to displayTypeObservable is in place
        // before that stream starts emitting.
        displayUiObservable.connect();
        // Connecting this last starts the zip, and the first type then reaches the icon, the
        // children and the filter stream together.
        displayTypeObservable.connect();

        // Sets the activity's action bar title to the cards screen title through
        // Analytics.setupActionBar.
        Analytics.setupActionBar(
                getActivity(),
                rp.getText(R.string.alias_dashboard_screentitlecards_txt),
                true);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedState)
    {
        super.onViewCreated(view, savedState);
        backgroundHelper.loadBackground(view,
                                   R.string.alias_cards_background_img,
                                   null);
    }

    /**
     * Passes the given display type through, ignoring the click value.
     * @param ignored click value
     * @param displayType display type, either slider or list
     */
    public static DisplayType selectDisplayType(final Void ignored, final DisplayType displayType)
    {
        return displayType;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stores the latest type set by the stream, under the key that onCreate reads.
        outState.putSerializable("com.dortevik.intent.extra.KEY_INITIAL_DISPLAY_UI_TYPE",
                                 displayType);
    }

    /**
     * The toggle cycle follows declaration order, SLIDER then LIST, after the starting value.
     */
    public enum DisplayType
    {
        SLIDER,
        LIST;

        DisplayType()
        {
        }
    }
}
