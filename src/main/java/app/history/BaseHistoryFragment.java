package app.history;

import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.SlidingTabLayout;

import app.alias.ResourceProvider;
import app.login.credential.CredentialDialog;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import app.ui.base.CallManagerFragment;
import app.history.model.HistorySection;
import app.ui.image.DrawableLoader;

import rx.Observable;

import java.util.ArrayList;
import app.util.StringUtils;

/**
 * Base Class for History Fragments. Provides the UI shared by the history pages.
 */
public abstract class BaseHistoryFragment extends CallManagerFragment implements CredentialDialog.ResultCallback {

    //Internal Variables ==========================================================================

    /** Class wide Icon Helper, loads icons into their image views. */
    public final DrawableLoader iconHelper = new DrawableLoader();
    /** List of the pages to render. */
    public ArrayList<HistorySection> pages;
    /** Adapter for rendering out History Fragment Pages. */
    public HistoryPagerAdapter pagerAdapter;
    /** View Pager for Displaying Transaction/Transfer Tabs. */
    public ViewPager viewPager;
    /** Floating button. */
    public FloatingActionButton floatingButton;

    /**
     * Turns off the refresh spinner on every page.
     */
    public final void resetRefreshing() {
        // Needs pagerAdapter, so this only works after onCreate has built it.
        for ( SwipeRefreshLayout refreshLayout : pagerAdapter.refreshLayouts ) {
            refreshLayout.setRefreshing( false );
        }
    }

    /**
     * Stops at the first matching page; with no refresh layouts it returns false.
     */
    public final boolean isAnyRefreshing() {

        boolean anyRefreshing = false;

        for ( SwipeRefreshLayout refreshLayout : pagerAdapter.refreshLayouts ) {
            if ( refreshLayout.isRefreshing() ) {
                anyRefreshing = true;
                break;
            }
        }

        return anyRefreshing;
    }

    //Interface ===================================================================================

    /** setup floating button to open smart dashboard */
    public void setupFloatingButton( final FloatingActionButton floatingButton ) {
        //If the Smart Dashboard module is not enabled then do nothing and hide the FAB
        if ( !ResourceProvider.instance.getBoolean( R.string.alias_is_smart_dashboard_enabled, false ) ) {
            // With the module disabled the button stays hidden, no page listener is added and the
            // pager adapter gets no reference to it.
            floatingButton.setVisibility( View.GONE );
            return;
        }

        //Set color according to global alias
        floatingButton.setBackgroundTintList( ColorStateList.valueOf(
                ResourceProvider.instance.getColor( R.string.alias_history_floating_action_button_col ) ) );

        //Use the image defined by the alias
        iconHelper.loadImage( floatingButton, iconHelper.context.getString( R.string.alias_smart_dashboard_floating_action_icon_img ) );

        //Open the smart dashboard section when the FAB is clicked
        floatingButton.setOnClickListener( view -> ( (BaseActivity) getActivity() ).openSmartDashboardSection( "right-sidebar" ) );

        //Accessibility description
        floatingButton.setContentDescription(
                ResourceProvider.instance.getText( R.string.alias_smart_dashboard_icon_accessibility_txt ) );

        //Only display the FAB the first page is visible
        floatingButton.show();
        pagerAdapter.fab = floatingButton;

        //If there's only 1 page we don't need to add an on page changed listener
        if ( pagerAdapter.getCount() > 1 ) {
            //Show the FAB on 0, hide it on 1 or 2
            viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged( int state ) {
                    //NO-OP
                }

                @Override
                public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
                    //NO-OP
                }

                @Override
                public void onPageSelected( int position ) {
                    // Positions above 2 fall through and leave the button unchanged.
                    switch ( position ) {
                        case 0:
                            floatingButton.show();
                            break;
                        case 1:
                        case 2:
                            floatingButton.hide();
                            break;
                    }
                }
            } );
        }
    }

    //Fragment --------------------------------------------------------------------------------------

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // initPages runs after pages is created and before the adapter is built, so subclasses
        // fill the list in place; addPage works here, but insertPage needs viewPager from
        // onCreateView.
        super.onCreate( savedInstanceState );

        //Instantiate the array list to store the history items
        pages = new ArrayList<>();

        //Initialize the pages
        initPages();

        //Set up the Tabs
        initTabs();

        //Create the ViewPagerAdapter to handle
        pagerAdapter = new HistoryPagerAdapter( pages );
    }

    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        //Inflate the Layout
        View v = inflater.inflate( R.layout.history_fragment_viewpager, container, false );
        Analytics.loadDefaultBackground( v );

        Analytics.setupActionBar( getActivity(), getTitle(), true );

        //Allow child class to hook into onCreateView.
        onPreViewSetup();

        // Both hooks run back to back, before any view in this layout is looked up.
        onPostViewSetup();

        //Set up the View Pager
        viewPager = (ViewPager) v.findViewById( R.id.viewpager );
        viewPager.setAdapter( pagerAdapter );

        // Only on a fresh start; after a restore the tab is not reselected here. getSelectedTab
        // falls back to the pager's current item when no SELECTED_TAB argument is present.
        if ( savedInstanceState == null ) {
            //Select the correct tab based on the bundle arguments or the current index of the view pager
            int selectedTab = getSelectedTab();
            viewPager.setCurrentItem( selectedTab, true );
        }

        //Grab alias's
        final ResourceProvider res = ResourceProvider.instance;

        //Set up the sliding tab layout
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) v.findViewById( R.id.sliding_tabs );
        slidingTabLayout.setSelectedIndicatorColors( res.getColor( R.string.alias_global_tabbartintcolorselected_txt ) );
        slidingTabLayout.setDividerColors( res.getColor( R.string.alias_global_tabbartintcolor_txt ) );
        slidingTabLayout.setBackgroundColor( res.getColor( R.string.alias_global_tabbarbackgroundcolor_txt ) );
        slidingTabLayout.setViewPager( viewPager );

        //If there is only 1 tab, hide the tabbar.
        if ( pagerAdapter.getCount() == 1 ) {
            slidingTabLayout.setVisibility( View.GONE );
        }

        //Set header
        ImageView headerImage = (ImageView) v.findViewById( R.id.action_buttons_background );

        // Any negative value, the default -1, means no header image and uses the toolbar alias
        // color instead.
        int headerRes = getHeaderColor();
        if ( headerRes >= 0 ) {
            new DrawableLoader().loadImageById( headerImage, headerRes );
        }
        else {
            StringUtils.applyBackgroundColor( res, R.string.alias_history_toolbar_background_col, v.findViewById( R.id.toolbar_group ) );
        }

        //Set up the parallax buttons

        final LinearLayout parallaxButtons = (LinearLayout) v.findViewById( R.id.parallax_buttons );

        ImageButton button1 = (ImageButton) parallaxButtons.findViewById( R.id.parallax_button_1 );
        // The setup hooks run before the buttons are counted, so a subclass that keeps a button
        // visible changes the weight below.
        setupParallaxButton( button1 );
        ImageButton button2 = (ImageButton) parallaxButtons.findViewById( R.id.parallax_button_2 );
        setupSecondParallaxButton( button2 );

        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) parallaxButtons.getLayoutParams();
        // A non-numeric alias value throws NumberFormatException here.
        double aspectRatio = Double.parseDouble( res.getText( R.string.alias_history_action_button_aspect_ratio_dec ) );

        int numberOfButtons = Observable.range( 0, parallaxButtons.getChildCount() )
            .map( i -> parallaxButtons.getChildAt( i ) )
            .filter( child -> child.getVisibility() != View.GONE )
            .count()
            .toBlocking()
            .first();
        Point screenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize( screenSize );
        // Landscape always uses the horizontal layout; in portrait the alias picks 1 (horizontal)
        // or 2 (vertical), and any other value throws below.
        int layoutInt = screenSize.x > screenSize.y ? 1 : res.getInteger( R.string.alias_actionbuttonstemplateid );
        float weight;
        switch ( layoutInt ) {
            case 1:
                parallaxButtons.setOrientation( LinearLayout.HORIZONTAL );
                // Horizontal weight grows with the button count: aspect ratio 0.25 with 2 visible
                // buttons gives 0.5.
                weight = numberOfButtons > 0 ? (float) ( aspectRatio * numberOfButtons ) : ( float ) ( aspectRatio / numberOfButtons );
                break;
            case 2:
                parallaxButtons.setOrientation( LinearLayout.VERTICAL );
                // Vertical weight shrinks with the count: 0.25 with 2 buttons gives 0.125.
                weight = ( float ) ( aspectRatio / numberOfButtons );
                break;
            default:
                throw new IllegalArgumentException( "unknown layout option for action buttons - " + layoutInt );
        }
        layoutParams.getPercentLayoutInfo().aspectRatio = weight;

        //Sort button
        final ImageButton searchButton = (ImageButton) v.findViewById( R.id.sort_button );
        iconHelper.loadImageById( searchButton, R.string.alias_history_sort_button_img );
        searchButton.setContentDescription( res.getText( R.string.alias_history_sort_button_description_txt ) );
        PopupMenu sortMenu = new PopupMenu( getActivity(), searchButton );
        // The menu is handed to hideSortButton so a subclass that keeps the button can fill the
        // menu it shows.
        searchButton.setOnClickListener( v1 -> sortMenu.show() );
        hideSortButton( searchButton, sortMenu );

        //Search and filter group
        ViewGroup searchAndFilterButtons = (ViewGroup) v.findViewById( R.id.search_and_filter_group );
        searchAndFilterButtons.setBackgroundColor(
            ResourceProvider.instance.getColor( R.string.alias_accountdetails_transactions_search_and_filter_view_background_color ) );

        //Search View
        SearchView search = (SearchView) v.findViewById( R.id.search_view );
        search.setIconifiedByDefault( false );
        search.setQueryHint( res.getText( R.string.alias_account_details_search_hint_txt ) );
        // The hint is set before the hook, so an override that keeps the view shows it with this
        // hint.
        hideSearchView( search );

        //Filter Button
        final ImageButton filterButton = (ImageButton) v.findViewById( R.id.filter_button );
        iconHelper.loadImageById( filterButton, R.string.alias_history_filter_button_img );
        filterButton.setContentDescription( res.getText( R.string.alias_history_filter_button_description_txt ) );
        hideFilterButton( filterButton );

        //Transaction History Summary Filter text
        TextView searchTextView = (TextView) v.findViewById( R.id.toolbar_summary );
        searchTextView.setTextColor( res.getColor( R.string.alias_history_toolbar_summary_col ) );
        hideSummaryView( searchTextView );

        //Floating button
        floatingButton = (FloatingActionButton) v.findViewById( R.id.floating_action_button );
        // Must follow the viewPager assignment above, since setupFloatingButton adds its page
        // listener to viewPager.
        setupFloatingButton( floatingButton );

        //Return the view
        return v;
    }

    //CallManagerFragment ---------------------------------------------------------------------------

    @Override
    public void onComplete() {
        super.onComplete();

        //In case we were refreshing, turn the spinner off.
        resetRefreshing();

        //If the current page has mark as loading, reset this.
        getCurrentPage().pagingState.loadPending = false;
    }

    @Override
    public void showRequestProgress( int requestCode, int progressDialogType ) {

        //If we were explicitly filtering or loading, do nothing
        if ( isAnyRefreshing() || ( getCurrentPage() != null && getCurrentPage().pagingState != null && getCurrentPage().pagingState.loadPending &&
                                    getCurrentPage().adapter.loading ) ) {
            // Skipped only when isAnyRefreshing is true or both the page's paging state and its
            // adapter are loading; either flag alone still reaches showProgressDialog.
            return;
        }
        //General progress handling
        showProgressDialog( progressDialogType );
    }

    //Abstract methods ============================================================================

    /** Initializes the Tabs on the Fragment. */
    public abstract void initTabs();

    /** Subclasses should populate the pages array with history items that will be displayed. */
    public abstract void initPages();

    /** Used to get the title for this fragment. */
    public String getTitle() {
        // This empty default is the title sent with the screen view.
        return "";
    }

    /** Used to get which page to display when creating the view. */
    public final int getSelectedTab() {
        Bundle arguments = getArguments();
        if ( arguments != null && arguments.containsKey( "com.dortevik.extra.SELECTED_TAB" ) ) {
            // An explicit SELECTED_TAB argument wins over the pager position; without it viewPager
            // must already be set.
            return arguments.getInt( "com.dortevik.extra.SELECTED_TAB" );
        }

        //No argument to determine which tab to show, so show the current
        return viewPager.getCurrentItem();
    }

    /**
     * Allow the child class to hook into the onCreate View and do any extra work
     */
    public void onPreViewSetup() {
        //No-OP
    }

    public void onPostViewSetup() {
        //No-OP
    }

    /**
     * Handle the returned result of the Credential dialog.
     */
    @Override
    public void deliverResult( Bundle args, int id, Bundle results ) {

        //In case we were refreshing, turn off the spinner.
        resetRefreshing();

        //re-use original result delivery code
        if ( this.getActivity() instanceof CredentialDialog.ResultCallback ) {
            ( (CredentialDialog.ResultCallback) this.getActivity() ).deliverResult( args, id, results );
        }
    }

    //Customizations ==============================================================================

    /** Header image used to override the default background color. */
    public int getHeaderColor() {
        // Negative means no header image; subclasses return a resource id to load into the header
        // instead.
        return -1;
    }

    /** Set up the parallax button. */
    public void setupParallaxButton( ImageButton button ) {
        // The default hides the button; subclasses override without calling super to keep it.
        button.setVisibility( View.GONE );
    }

    public void setupSecondParallaxButton( ImageButton button ) {
        button.setVisibility( View.GONE );
    }

    /** Hide the sort button. */
    public void hideSortButton( ImageButton button, PopupMenu menu ) {
        button.setVisibility( View.GONE );
    }

    /** Hide the filter button. */
    public void hideFilterButton( ImageButton button ) {
        button.setVisibility( View.GONE );
    }

    /** Hide the search view. */
    public void hideSearchView( SearchView view ) {
        view.setVisibility( View.GONE );
    }

    /** Hide the toolbar summary view. */
    public void hideSummaryView( TextView view ) {
        view.setVisibility( View.GONE );
    }

    //Helpers =====================================================================================

    /* Select a certain tab */
    public final void selectTab( int index ) {
        viewPager.setCurrentItem( index, true );
    }

    public final void addPage( HistorySection section ) {
        pages.add( section );
    }

    public final void insertPage( HistorySection historySection, int position ) {
        // A position at or past the end appends: with 3 pages, 5 inserts at index 3. A negative
        // position throws from ArrayList.add.
        if ( position >= pages.size() ) {
            pages.add( historySection );
        }
        else {
            pages.add( position, historySection );
        }
        // A new adapter is built and set so the pager picks up the changed list; this needs
        // viewPager, so it only works after onCreateView.
        pagerAdapter = new HistoryPagerAdapter( pages );
        viewPager.setAdapter( pagerAdapter );

        // The tab strip is rebound only while the fragment has a view.
        if ( getView() != null ) {
            SlidingTabLayout tabLayout = (SlidingTabLayout) getView().findViewById( R.id.sliding_tabs );
            tabLayout.setViewPager( viewPager );
            //If there is only 1 tab, hide the tabbar.
            tabLayout.setVisibility( pagerAdapter.getCount() == 1 ? View.GONE : View.VISIBLE );
        }

    }

    /**
     * Returns the currently visible page or null, if there isn't one.
     */
    public final HistorySection getCurrentPage() {
        // Null only while viewPager is unset, before onCreateView; an empty pages list throws from
        // get instead.
        return viewPager == null ? null : pages.get( viewPager.getCurrentItem() );
    }
}
