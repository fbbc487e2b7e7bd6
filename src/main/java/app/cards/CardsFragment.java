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

import d.k.a.BackStackRecord;
import d.k.a.FragmentManager;
import d.k.a.FragmentManagerImpl;
import d.k.a.FragmentTransaction;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.res.PairFactory;
import app.ui.base.CallManagerFragment;
import app.ui.image.DrawableLoader;
import errors.EnumCaseError;

import h.Observable;
import h.m.c.AndroidSchedulers;
import h.o.Action1;
import h.o.Func1;
import h.p.a.OnSubscribeTimerOnce;
import h.q.ConnectableObservable;
import h.t.Schedulers;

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
        FacetedNavigationFragment navigator =
                (FacetedNavigationFragment) childFragmentManager.a(
                        FacetedNavigationFragment.class.getName());

        if(navigator == null)
        {
            final FacetedNavigationFragment.FacetedNavigationConfig facetedNavigationConfig =
                    new FacetedNavigationFragment.FacetedNavigationConfig();

            facetedNavigationConfig.addFacet(FacetedNavigationFragment.Facet.SEARCH_BAR);
            facetedNavigationConfig.addFacet(FacetedNavigationFragment.Facet.BUTTON);

            navigator = FacetedNavigationFragment.newInstance(
                    facetedNavigationConfig);

            final FragmentTransaction navigatorTransaction =
                    new BackStackRecord(
                            (FragmentManagerImpl) childFragmentManager);

            navigatorTransaction.a(R.id.facetedNavigationBar,
                                   navigator,
                                   FacetedNavigationFragment.class.getName(),
                                   1);
            navigatorTransaction.a();
        }

        /* Obtain the nav bar's handle to the search view, and then
         * perform the resource substitution for coloring, hint (default search text),
         * and iconification, those things which are key branding attributes
         * defined for the search view, on it as well. */
        navigator.searchViewObservable()
                 .a(this.lifecycle())
                 .c((searchView) ->
                    {
                        Analytics.styleSearchView(searchView,
                                                  rp.getText(R.string
                                                                     .alias_cards_search_hint_txt),
                                                  rp.getColor2(R.string
                                                                       .alias_io_form_value_text_color_txt),
                                                  rp.getColor2(R.string
                                                                       .alias_io_form_value_hint_text_color_txt));

                        searchView.setIconifiedByDefault(false);
                        searchView.clearFocus();
                    });

        final ConnectableObservable<DisplayType> displayTypeObservable =
                Observable.b(navigator.imageAt(0)
                                         .h(new ViewClickFunc(navigator))
                                         .b((Action1<Void>) (v) -> Analytics.getInstance()
                                                                                   .logEvent(1915))
                                         .c(null),
                             Observable.a(DisplayType.values())
                                               .c(displayType)
                                               .d()
                                               .h(),
                             CardStateReducer.instance)
                          .b(Schedulers.b())
                          .a(this.lifecycle())
                          .b((Action1<DisplayType>) (type) -> displayType =
                                  type)
                          .g();
        final ConnectableObservable<ImageView> searchViewClickHandle =
                navigator.imageAt(0)
                         .g();

        Observable.a(displayTypeObservable.i((Func1<DisplayType,
                                                     Integer>)(res) -> {
                    switch(res)
                    {
                        case LIST:
                            return R.string.alias_cards_display_type_toggle_to_slider_img;

                        case SLIDER:
                            return R.string.alias_cards_display_type_toggle_to_list_img;

                        default:
                            throw new EnumCaseError(res);
                    }
                }),
                searchViewClickHandle,
                new PairFactory<Integer, ImageView>())
                  .a(AndroidSchedulers.a())
                  .c(
                          (iconPair) ->
                          {
                              backgroundHelper.loadImageById((ImageView) iconPair.second,
                                                             (Integer) iconPair.first);
                          }
                  );

        final ConnectableObservable<BaseCardListFragment> displayUiObservable =
                displayTypeObservable.i((Func1<DisplayType,
                        BaseCardListFragment>)(type) -> {
                    final BaseCardListFragment fragment;

                    switch(type)
                    {
                        case SLIDER:
                            fragment =
                                    (BankCardsSliderFragment) getChildFragmentManager().a(
                                            BankCardsSliderFragment.class.getName());
                            break;

                        case LIST:
                            fragment =
                                    (CardsListFragment) getChildFragmentManager().a(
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
                }).g();

        displayUiObservable.a(AndroidSchedulers.a())
                           .c((onDisplay) ->
                              {
                                  final FragmentTransaction transaction =
                                          getChildFragmentManager().a();

                                  transaction.a(android.R.animator.fade_in,
                                            android.R.animator.fade_out);

                                  /* hide the other display fragment, if the
                                   * manager holds it. */
                                  if(onDisplay.getTag() == CardsListFragment.class.getName())
                                  {
                                      final BaseCardListFragment fragment =
                                              (BaseCardListFragment) getChildFragmentManager().a(
                                                      BankCardsSliderFragment.class
                                                              .getName());

                                      if(fragment != null)
                                      {
                                          transaction.c(fragment);
                                      }
                                  }
                                  else
                                  {
                                      final BaseCardListFragment fragment =
                                              (BaseCardListFragment) getChildFragmentManager().a(
                                                      CardsListFragment.class
                                                              .getName());

                                      if(fragment != null)
                                      {
                                          transaction.c(fragment);
                                      }
                                  }

                                  transaction.e(onDisplay);

                                  transaction.a();
                              });

        /* setup to handle search query text being changed by this view's
         * interface. */
        final Observable<CharSequence> searchLayerStream =
                navigator.searchViewObservable()
                         .h(new SearchViewQueryFunc(navigator))
                         .a(this.lifecycle())
                         .b(Schedulers.b())
                         .a(Schedulers.b())
                         .c((queryString) -> {

                             final Observable<Long> delay;

                             if(TextUtils.isEmpty(queryString))
                             {
                                 delay = h.p.a.c_2.b;
                             }
                             else
                             {
                                 delay = Observable.b(
                                         new OnSubscribeTimerOnce(1L,
                                                  TimeUnit.SECONDS,
                                                  Schedulers.b()));
                             }

                             return delay;
                         })
                         .b((Action1<CharSequence>) (query) -> Analytics.getInstance()
                                                                               .logEvent(1916));

        final Observable<Filter> filterObservable =
                displayUiObservable.b(Schedulers.b())
                                   .h(
                                           (display) -> {
                                               return Observable.b(() -> {
                                                                    final Filter filter = display.getFilter();

                                                                    return new h.p.e.j<>(filter);
                                                                })
                                                                .b(AndroidSchedulers.a())
                                                                .b(display.getEventStream()
                                                                          .a(1)
                                                                          .n()
                                                                          .f(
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

        final Observable<Pair<Filter, CharSequence>> searchControllerObservable =
                Observable.a(filterObservable,
                             searchLayerStream,
                             new PairFactory<Filter, CharSequence>());

        searchControllerObservable.b(Schedulers.b())
                                  .a(AndroidSchedulers.a())
                                  .a(
                                          (pair) -> pair.first.filter(pair
                                                  .second),
                                          (error) -> error
                                                  .toString()
                                  );

        if(savedState == null)
        {
            final BankCardsSliderFragment sliderFragment =
                    new BankCardsSliderFragment();
            final CardsListFragment listFragment = new CardsListFragment();
            final FragmentTransaction transaction = getChildFragmentManager().a();

            transaction.a(R.id.cardsDisplayUiContainer,
                          sliderFragment,
                          BankCardsSliderFragment.class.getName(),
                          1);
            transaction.c(sliderFragment);
            transaction.a(R.id.cardsDisplayUiContainer,
                          listFragment,
                          CardsListFragment.class.getName(),
                          1);
            transaction.c(listFragment);
            transaction.a();

            getChildFragmentManager().b();
        }

        /* Connect the published streams now that all subscribers are
         * attached. */
        searchViewClickHandle.o();
        displayUiObservable.o();
        displayTypeObservable.o();

        Analytics.applyTitle(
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

        outState.putSerializable("com.dortevik.intent.extra.KEY_INITIAL_DISPLAY_UI_TYPE",
                                 displayType);
    }

    public enum DisplayType
    {
        SLIDER,
        LIST;

        DisplayType()
        {
        }
    }
}
