/*
 * Shows bank locations on a map, with a bottom-sheet list, a detail sheet, a tab bar, a bottom nav
 * bar and a toolbar search, and keeps these views in step. On first creation onCreate adds the map
 * fragment (tag "map") and a headless LocationSearchFragment (tag "data_manager"). After
 * recreation it finds both again by tag. onResume applies the selected tab's filter, then either
 * loads cached locations or starts finding the user's position. onLocationFound leads through
 * searchNearUser to requestLocations, which sends requests through the call manager. onResult
 * handles their codes by loading lists, re-requesting or showing errors, and showSearchResults
 * pushes each SearchState to the map and the list. The fields sheetBehavior, navBarFragment and
 * dataManager are set in onCreate and read by most later methods. Other fragments are looked up by
 * id or tag each time they are used.
 */
package com.dortevik.app.location.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.dortevik.App;
import com.dortevik.app.location.fragment.LocationDetailFragment;
import com.dortevik.app.location.fragment.LocationListFragment;
import com.dortevik.app.location.fragment.LocationNavBarFragment;
import com.dortevik.app.location.fragment.LocationTopBarFragment;
import com.dortevik.pioneer.R;

import d.y.AppUtils;

import app.ui.base.BaseActivity;
import app.locations.search.LocationActionListener;
import app.locations.search.LocationSearchFragment;
import app.locations.search.MapController;
import app.locations.search.SearchState;
import app.location.map.LocationMapFragment;
import app.location.search.SearchFilter;
import app.api.request.AtmLocationsRequest;
import app.api.request.NearbyLocationsRequest;
import app.api.request.FavoriteLocationRequest;
import app.net.TitledScreen;
import app.alias.ResourceProvider;
import app.core.AppGlobals;
import app.locator.Branch;
import app.payments.model.prompt.state.ResetSessionState;
import app.res.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link BaseActivity} that displays the list of a users locations
 */
public class LocationsActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, TabLayout.OnTabSelectedListener ,
  TitledScreen, LocationSearchFragment.SearchHost, MapController.MapCallbacks, LocationActionListener, LocationDetailFragment.OnSheetStateChangeListener {

  /**
   * custom behavior of the bottom sheet with list view
   */
  public BottomSheetBehavior    sheetBehavior;

  /**
   * Fragment that displays the bottom nav bar
   */
  public LocationNavBarFragment navBarFragment;

  /**
   * Button for searching the visible map area. It starts hidden, onMapRefresh shows it, and its
   * own click, onMapStable, onSearchReset and onLocationDetails hide it again.
   */
  public MaterialButton searchAreaButton;

  /**
   * the search view in the toolbar
   */
  public SearchView searchView;

  /**
   * the currently selected branch
   */
  public Branch selectedStore;

  /**
   * Fragment that controls all the data
   */
  public LocationSearchFragment dataManager;

  /**
   * On creation
   */
  @Override
  public void onCreate (Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_locations);
    // The action bar title text comes from ResourceProvider, like every label and color in this
    // activity.
    Analytics.setupSimpleActionBar(this, ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlelocations_txt));

    // Style the search area button and hide it until it is needed
    searchAreaButton = findViewById(R.id.search_area_button);
    // The button's text, background color and text color are all read from ResourceProvider string
    // keys rather than from layout attributes.
    Analytics.styleButton(
               searchAreaButton,
               ResourceProvider.instance.getText(R.string.alias_locations_search_area_btn_txt),
               ResourceProvider.instance.getColor(R.string.alias_locations_search_area_btn_background_colortxt),
               ResourceProvider.instance.getColor(R.string.alias_locations_search_area_btn_text_colortxt));
    // It stays hidden until the map reports a refresh through onMapRefresh.
    searchAreaButton.setVisibility(View.GONE);

    // Declared before the branch so that both the fresh path and the restored path leave one
    // reference for the click listener below.
    LocationMapFragment map;
    //If the activity hasn't been initialized yet:
    if (savedInstanceState == null) {

      // The map starts with no markers. Results reach it later through setLocations in
      // showSearchResults and onNavigationItemSelected.
      List<Branch> locations = new ArrayList<>();

      // Create a map and pass in the data
      map = new LocationMapFragment();
      Bundle bundle = new Bundle();
      // Wrapped in an ArrayList, which is Serializable, so that it can go through putSerializable.
      bundle.putSerializable("locations", new ArrayList<>(locations));
      map.setArguments(bundle);

      // Add/Attach the fragments
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      // Every later lookup of the map uses the tag "map", so renaming it here breaks all
      // findFragmentByTag("map") calls in this class.
      transaction.add(R.id.map_container, map, "map");
      transaction.commit();
    }
    else {
      //An activity already exists, get the existing map fragment
      map = (LocationMapFragment) getSupportFragmentManager().findFragmentByTag("map");
    }
    // The lambda needs an effectively final variable, and map is assigned on two branches, so a
    // final copy is taken.
    final LocationMapFragment finalMap = map;

    // A click saves the map's visible bounds, then requests nearby locations (atm=false) at the
    // camera target with the map's own search radius, then hides the button until the map moves
    // again.
    searchAreaButton.setOnClickListener(view -> {
      finalMap.saveVisibleBounds();
      requestLocations(finalMap.getCameraTarget(), finalMap.getSearchRadius(), false);
      searchAreaButton.setVisibility(View.GONE);
    });

    // The nav bar is declared in the layout, so it is found by id on both the fresh and the
    // restored path. The sheet callback, the accessibility methods, the nav handlers and back
    // handling all use this field.
    navBarFragment = (LocationNavBarFragment) getSupportFragmentManager().findFragmentById(R.id.navbar_fragment);

    // Initialize layout and behavior of bottom sheet
    sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.list_container));
    // Hideable lets the list sheet leave the screen entirely. This is the state onCreate starts in
    // and closeListSheet returns to.
    sheetBehavior.setHideable(true);
    // With skipCollapsed, a hide from the expanded state goes straight to hidden. The nav handlers
    // still set STATE_COLLAPSED explicitly, which shows the sheet at its peek height.
    sheetBehavior.setSkipCollapsed(true);
    sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onSlide (final View bottomSheet, final float slideOffset) {

        // no implementation
      }

      @Override
      public void onStateChanged (final View bottomSheet, final int newState) {

        // When the list fills the screen, the map and the top bar are hidden from screen readers.
        // Any other state restores the defaults.
        if (newState == (BottomSheetBehavior.STATE_EXPANDED)) { // Expanded so show list
          showListAccessibility(LocationsActivity.this);
        } else {
          restoreAccessibility(LocationsActivity.this);
        }
        // When the sheet hides, the map nav item is re-selected so that the nav bar matches what
        // is visible, and the list adapter is refreshed.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
          // If state is hidden, set selected tab in nav bar to "Maps"
          if (navBarFragment.getSelectedItem() != R.id.action_map) {
            navBarFragment.setSelectedItem(R.id.action_map);
          }
          // Refresh list adapter
          ((LocationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_container)).refreshAdapter();
        }
      }
    });

    int listSize;
    // Portrait lets the behavior size the peek height itself. Landscape uses a fixed 450, which
    // setPeekHeight reads as pixels.
    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
      listSize = BottomSheetBehavior.PEEK_HEIGHT_AUTO;
    }
    else {
      listSize = 450;
    }
    sheetBehavior.setPeekHeight(listSize);

    // The headless data fragment is created once, without a container. After recreation the
    // existing instance is found by tag, so its filter, query and location survive a rotation.
    if (savedInstanceState == null) {
      dataManager = new LocationSearchFragment();
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.add(dataManager, "data_manager");
      ft.commit();
      // The list sheet starts hidden, so the first screen shows the map alone.
      sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
    else {
      dataManager = (LocationSearchFragment) getSupportFragmentManager().findFragmentByTag("data_manager");
    }
  }


  /**
   * Show accessibility for list
   */
  public static void showListAccessibility(LocationsActivity locationsActivity) {

    // This method is static, so the anonymous sheet callback passes the activity in explicitly.
    // Each view is null-checked because a fragment can exist before its view does. The list and
    // nav bar stay reachable, while the map and top bar are hidden together with their children.
    Fragment locationsListFragment = (LocationListFragment) locationsActivity.getSupportFragmentManager().findFragmentById(R.id.list_container);
    if (locationsListFragment.getView() != null)
      locationsListFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    Fragment locationsMapFragment = (LocationMapFragment) locationsActivity.getSupportFragmentManager().findFragmentByTag("map");
    if (locationsMapFragment.getView() != null)
      locationsMapFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    if (locationsActivity.navBarFragment.getView() != null)
      locationsActivity.navBarFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    Fragment topFragment = (LocationTopBarFragment) locationsActivity.getSupportFragmentManager().findFragmentById(R.id.tob_bar);
    if (topFragment.getView() != null)
      topFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
  }

  /**
   * Apply normal accessibility to all activity fragments
   */
  public static void restoreAccessibility (LocationsActivity locationsActivity) {

    // The same reset that onSheetStateChanged uses for the hidden state.
    locationsActivity.applyDefaultAccessibility();
  }

  /**
   * Apply normal accessibility to all activity fragments
   */
  public final void applyDefaultAccessibility () {

    // Every view is made important for accessibility: the list, the map, the nav bar and the top
    // bar.
    Fragment locationsListFragment = (LocationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_container);
    if (locationsListFragment.getView() != null) {
      locationsListFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
    Fragment locationsMapFragment = (LocationMapFragment) getSupportFragmentManager().findFragmentByTag("map");
    if (locationsMapFragment.getView() != null)
      locationsMapFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    if (navBarFragment.getView() != null)
      navBarFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    Fragment topFragment = (LocationTopBarFragment) getSupportFragmentManager().findFragmentById(R.id.tob_bar);
    if (topFragment.getView() != null)
      topFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
  }


  @Override
  public void onSheetStateChanged(int newState) {
    // Called by the detail fragment. When the detail sheet is expanded, all four other views are
    // hidden from screen readers, so focus stays on the details. When it is collapsed, only the
    // nav bar is hidden. When it is hidden, the defaults come back. Other states leave the flags
    // as they were.
    if (newState == (BottomSheetBehavior.STATE_EXPANDED)) { // Expanded
      Fragment locationsListFragment = (LocationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_container);
      if (locationsListFragment.getView() != null)
        locationsListFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
      Fragment locationsMapFragment = (LocationMapFragment) getSupportFragmentManager().findFragmentByTag("map");
      if (locationsMapFragment.getView() != null)
        locationsMapFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
      if (navBarFragment.getView() != null)
        navBarFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
      Fragment topFragment = (LocationTopBarFragment) getSupportFragmentManager().findFragmentById(R.id.tob_bar);
      if (topFragment.getView() != null)
        topFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    } else if (newState == (BottomSheetBehavior.STATE_COLLAPSED)) {
      if (navBarFragment.getView() != null)
        navBarFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
      Fragment locationsListFragment = (LocationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_container);
      if (locationsListFragment.getView() != null)
        locationsListFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
      Fragment locationsMapFragment = (LocationMapFragment) getSupportFragmentManager().findFragmentByTag("map");
      if (locationsMapFragment.getView() != null)
        locationsMapFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
      Fragment topFragment = (LocationTopBarFragment) getSupportFragmentManager().findFragmentById(R.id.tob_bar);
      if (topFragment.getView() != null)
        topFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    } else if (newState == (BottomSheetBehavior.STATE_HIDDEN)){
      applyDefaultAccessibility();
    }
  }

  /**
   * Filters the results by the type stored in the selected tab's tag
   */
  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    // Tabs whose tag is not an Integer are ignored before anything changes, so the detail sheet
    // stays open for them.
    if (!(tab.getTag() instanceof Integer)) {
      return;
    }
    closeDetailSheet();
    // Guards the case where the data fragment could not be found after recreation.
    if (dataManager == null) {
      return;
    }
    // The tag selects the filter. 0 filters to ATMs and 1 to branches. Any other value clears the
    // type on the existing filter and reapplies it. That happens only when a query exists: with
    // tag 2 and a null query, nothing changes.
    int position = (Integer) tab.getTag();
    if (position == 0) {
      dataManager.applyFilter(null, Branch.BranchType.ATM, false);
    } else if (position == 1) {
      dataManager.applyFilter(null, Branch.BranchType.BRANCH, false);
    } else {
      SearchFilter filter = dataManager.filter;
      if (filter.query == null) {
        return;
      }
      filter.clearLocationType();
      filter.reapplyFilter();
    }
  }

  //When this activity is resumed or recreated
  @Override
  public void onResume () {

    super.onResume();

    //Get the top bar fragment
    LocationTopBarFragment topBarFragment = (LocationTopBarFragment) getSupportFragmentManager().findFragmentById(R.id.tob_bar);

    //Update user facing data using tab selected
    dataManager.applyFilter(null, topBarFragment.getSelectedType(), false);

    // When the flag is off, the top bar view is hidden, but its selected type still drives the
    // filter applied just above.
    if (!ResourceProvider.instance.getBoolean(R.string.alias_is_locations_tab_enabled)) {
      topBarFragment.getView().setVisibility(View.GONE);
    }

    // Check if locations have been set and if we need to load them
    checkLocationData();
  }

  /**
   * Check if locations have been set and if we need to load them
   */
  public void checkLocationData () {
    // Three cases. If the listed items are empty, cached nearby locations exist and the user's
    // location is known, the cache is loaded. If the location is unknown, a progress dialog is
    // shown and a fetch starts. When the location is known but the list is already filled or the
    // cache is empty, nothing happens.
    List<Branch> atmsAll = App.instance.getListener().nearbyLocations.value;
    // If the locations were just fetched and were not loaded, set them into the adapter
    if (dataManager.filter.getListedItems().isEmpty() && !atmsAll.isEmpty() && (dataManager.location != null)) {
      loadLocations();
    }
    // User location is not known yet
    else if (dataManager.location == null) {
      // Show loading indicator
      showProgressDialog(104);
      // Begin searching user's location
      dataManager.fetchLocation();
    }
  }

  /**
   * Sets the locations in the user facing views
   */
  public void loadLocations () {

    // Add in user locations
    List<Branch> branchUserLoc = App.instance.getListener().favoriteLocations.value;
    // Favorites replace the full item list and are appended to the listed items. Nearby locations
    // are then merged in through setItems.
    SearchFilter filter = dataManager.filter;
    filter.allItems.clear();
    filter.allItems.addAll(branchUserLoc);
    filter.listedItems.addAll(branchUserLoc);

    // Add in locator locations
    List<Branch> branchLocatorLoc = App.instance.getListener().nearbyLocations.value;
    // Nearby locations are added after the favorites, so the favorites come first in the filter's
    // lists.
    dataManager.filter.setItems(branchLocatorLoc, true);

    // Locations update complete
    dataManager.initialLoad = false;

    // The detail fragment restores its selected store only after the lists are filled, so the
    // store can be matched against loaded data.
    LocationDetailFragment locationDetailFragment = ((LocationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment));
    locationDetailFragment.restoreSelectedStore();
  }


  @Override
  public void setQueryText(String query) {
    showErrorMessage(query);
  }

  @Override
  public void onLocationSelected (Branch location) {

    // Kept so that onSaveInstanceState can persist the selection across recreation.
    selectedStore = location;

    //hide list
    closeListSheet();

    Fragment tmpMapFragment = getSupportFragmentManager().findFragmentByTag("map");
    LocationMapFragment mapFragment = ((LocationMapFragment) tmpMapFragment);
    MapController mapController = mapFragment.presenter;
    Marker locationMarker = mapController.markers.get(location);
    // The map refocuses unless the marker exists, its info window is open and the camera already
    // sits on its position. For example, tapping the currently shown store again does not
    // re-animate the camera.
    if (!(locationMarker != null && locationMarker.isInfoWindowShown() &&
          mapController.map.getCameraPosition().target.equals(locationMarker.getPosition()))) {
      mapFragment.presenter.focusLocation(location);
    }

    LocationDetailFragment locationDetailFragment = ((LocationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment));

    // The store's details are shown first, then the detail sheet is set to its collapsed state.
    locationDetailFragment.showStore(location);

    locationDetailFragment.collapseSheet();
  }

  @Override
  public void showSearchResults(SearchState searchState) {
    // Clear any warnings
    dismissAllProgressDialogs();

    // Show search filtered items
    LocationMapFragment locationMapFragment = (LocationMapFragment) getSupportFragmentManager().findFragmentByTag("map");
    // When the favorites nav item is active, only filteredLocations is shown. Otherwise the map
    // and the list get filteredLocations followed by allLocations.
    boolean showFavoriteView = (navBarFragment.getSelectedItem() == R.id.action_favorites);
    List<Branch> searchList = searchState.allLocations;
    List<Branch> favoriteList = searchState.filteredLocations;

    List<Branch> mapList = new ArrayList<>();
    mapList.addAll(favoriteList);
    mapList.addAll(searchList);

    if (locationMapFragment != null) {
      // Show results in map
      locationMapFragment.setLocations(showFavoriteView ? favoriteList : mapList);

      LatLngBounds b = null;
      // The camera moves only when the user's location is known or a refresh was requested.
      // Otherwise the markers change but the view stays put.
      if (searchState.locationKnown || searchState.needsRefresh) {
        if (!searchList.isEmpty()) {
          // Zoom into single location or the most given space around two or more.
          int marginBuffer = 2000;
          if (searchList.size() == 1) {
            marginBuffer = 250;
          }

          if (searchList.isEmpty()) {
            throw new IllegalArgumentException("At least one location must be provided");
          }
          ArrayList<LatLng> locPonts = new ArrayList<>();
          for (Branch tmpLoc : searchList) {
            locPonts.add(tmpLoc.toLatLng());
          }
          b = AppUtils.boundsAround(locPonts, marginBuffer);
        } else if (searchState.center != null) {
          b = AppUtils.boundsAround(Collections.singletonList(searchState.center), 10000);
        }

        if (b != null) {
          if (searchState.filterActive) {
            locationMapFragment.presenter.cameraBounds =
              AppUtils.boundsAround(Collections.singletonList(new LatLng(0,0)), 0);
          }
          locationMapFragment.presenter.fitBounds(b);
        }
      }
    }

    // Set search results in list view
    LocationListFragment locationListFragment =
      (LocationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_container);
    // The list is updated even when the map fragment is missing.
    if (locationListFragment != null) {
      locationListFragment.setLocations(showFavoriteView ? favoriteList : mapList);
    }
  }

  /**
   * Returns true when a shown detail sheet was hidden. onBackPressed uses this to consume the back
   * press.
   */
  public final boolean closeDetailSheet() {
    LocationDetailFragment fragment = (LocationDetailFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment);
    if (fragment != null) {
      if (fragment.isSheetShown()) {
        fragment.hideSheet();
        return true;
      }
    }
    return false;
  }

  /**
   * Close list sheet
   */
  public final boolean closeListSheet() {
    // Returns true when the list sheet was visible and is now hidden. It returns false when the
    // list fragment is missing or the sheet was already hidden.
    boolean hidden = false;
    Fragment locationsListFragment = (LocationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_container);

    if (locationsListFragment != null) {
      int state = sheetBehavior.getState();
      if (state != BottomSheetBehavior.STATE_HIDDEN) {
        hidden = true;
      }
      if (hidden) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
      }
    }
    return hidden;
  }

  @Override
  public void onLocationDetails(Branch location) {

    // Ignore while in a reset session
    if (AppGlobals.config.session instanceof ResetSessionState){
      return;
    }
    // Show loading progress for favorite
    showProgressDialog(102);

    // Hide the "Search this area" button
    LocationMapFragment mapFragment = (LocationMapFragment)getSupportFragmentManager().findFragmentByTag("map");
    // The visible bounds are saved before the request, and the search-area button is hidden so
    // that it does not offer a search while the favorite request runs.
    mapFragment.saveVisibleBounds();

    searchAreaButton.setVisibility(View.GONE);

    getCallManager().loadRequest(false, new FavoriteLocationRequest(location), false);
  }

  @Override
  public void onLocationFound(Location location) {
    // Update distance to location
    LocationListFragment locationListFragment =
      (LocationListFragment)getSupportFragmentManager().findFragmentById(R.id.list_container);
    // The list and the detail sheet receive the user's position, from which they can show
    // distances. The map recenters on it if present, and then a nearby search runs around it.
    locationListFragment.setLocation(location);

    LocationDetailFragment locationDetailFragment = ((LocationDetailFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment));
    locationDetailFragment.setUserLocation(location);

    LocationMapFragment mapFragment = (LocationMapFragment)getSupportFragmentManager().findFragmentByTag("map");
    if (mapFragment != null) {
      mapFragment.presenter.centerOnLocation(location);
    }
    searchNearUser();
  }

  public void searchNearUser() {
    // This reads dataManager.location, so it must not run before that location is set. 25 is
    // passed as radiusInMiles.
    requestLocations(new LatLng(dataManager.location.getLatitude(),
                                               dataManager.location.getLongitude()), 25d, false);
  }

  @Override
  public void onResult(int requestCode, int resultCode, Bundle returnExtras) {

    // The base class handles the result first. Each request code then reacts to result 200 or 201,
    // and 201 shows the EXTRA_TEXT message from the extras. Other codes fall through with no
    // effect.
    super.onResult(requestCode, resultCode, returnExtras);

    switch (requestCode) {

      case 1:

        switch (resultCode) {

          case 200:
            Analytics.getReporter().logLevel(1189);
            LocationMapFragment map = (LocationMapFragment) getSupportFragmentManager().findFragmentByTag("map");
            // Without a signed-in session the lists are loaded as they are. Signed in, the
            // favorites around the map center are requested first (request 2 then loads them).
            if (!AppGlobals.config.session.isValid()) {
              loadLocations();
            }
            else {
              // With atm=true an AtmLocationsRequest is sent. It takes no radius, so the 0 here is
              // not used.
              requestLocations(map.getCameraTarget(), 0d, true);
            }
            break;

          case 201:

            showErrorMessage(returnExtras.getString(Intent.EXTRA_TEXT));
            break;
        }
        break;

      case 2:

        switch (resultCode) {

          case 200:
            // A successful request 2 fills the lists from the cached favorites and nearby
            // locations.
            loadLocations();
            break;

          case 201:

            showErrorMessage(returnExtras.getString(Intent.EXTRA_TEXT));
            break;
        }
        break;

      case 3:

        switch (resultCode) {

          case 200:

            LocationMapFragment map = (LocationMapFragment) getSupportFragmentManager().findFragmentByTag("map");
            // A successful request 3 repeats the nearby search at the current camera target with
            // the map's radius.
            requestLocations(map.getCameraTarget(), map.getSearchRadius(), false);
            break;

          case 201:

            showErrorMessage(returnExtras.getString(Intent.EXTRA_TEXT));
            break;
        }
        break;
    }
  }

  /**
   * The user's position is sent along when known, otherwise null. The atm flag chooses between an
   * ATM request, which ignores the radius, and a nearby request with the radius.
   */
  public final void requestLocations(LatLng latLng, double radiusInMiles, boolean atm) {
    // Pass the user's position along with the request, if known
    LatLng userLatLng = dataManager.location == null ? null : new LatLng(dataManager.location.getLatitude(), dataManager.location.getLongitude());
    if (atm) {
      getCallManager().loadRequest(false, new AtmLocationsRequest(latLng, userLatLng), false);
    } else {
      // The filtering flag is set before the nearby request is queued, so the data fragment can
      // tell that results are pending.
      dataManager.filtering = true;
      getCallManager().loadRequest(false, new NearbyLocationsRequest(latLng, userLatLng, radiusInMiles),
            false);
    }
  }

  @Override
  public void showProgress() {
    // Avoids stacking a second progress dialog over one that is already showing.
    if(!hasShowingProgressDialog()) {
      showProgressDialog(108);
    }
  }

  /**
   * Restore the selected store and the user location
   */
  @Override
  public void onRestoreInstanceState (Bundle state) {
    // This runs after onCreate, so dataManager has already been found by tag. A missing
    // "selected_store" entry leaves the field unchanged.
    super.onRestoreInstanceState(state);
    // Restore selected store
    Branch tmpStore = null;
    if (state.getSerializable("selected_store") != null) {
      tmpStore = (Branch)state.getSerializable("selected_store");
      selectedStore = tmpStore;
    }

    // Show details if necessary
    LocationDetailFragment locationDetailFragment = (LocationDetailFragment) getSupportFragmentManager()
      .findFragmentById(R.id.details_fragment);
    if ( selectedStore != null) {
      locationDetailFragment.showStore(selectedStore);
    }

    // The saved location is null until a fetch succeeds, so the detail sheet gets it only when it
    // is known.
    Location prevLoc = dataManager.location;
    if (prevLoc != null){
      locationDetailFragment.setUserLocation(prevLoc);
    }
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {

    // no implementation
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {

    // no implementation
  }

  /**
   * Sets the user facing views in response to a nav item's state changing
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {

    // The list and map items show filteredLocations followed by allLocations on both the list and
    // the map. The list item also closes the detail sheet and raises a hidden list sheet to
    // collapsed. The map item hides the list sheet instead.
    switch (item.getItemId()) {

      case R.id.action_list:
        closeDetailSheet();
        LocationListFragment locationListFragment =
          (LocationListFragment)getSupportFragmentManager().findFragmentById(R.id.list_container);
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
          sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Set search results in list view
        SearchState searchState = dataManager.getSearchState();
        List<Branch> searchList = new ArrayList<>();
        searchList.addAll(searchState.filteredLocations);
        searchList.addAll(searchState.allLocations);
        locationListFragment.setLocations(searchList);

        ((LocationMapFragment) getSupportFragmentManager().findFragmentByTag("map")).setLocations(searchList);
        return true;

      case R.id.action_map:
        // Hide the list sheet
        closeListSheet();

        // Show results in map
        SearchState mapSearchState = dataManager.getSearchState();
        List<Branch> mapLocations = new ArrayList<>();
        mapLocations.addAll(mapSearchState.filteredLocations);
        mapLocations.addAll(mapSearchState.allLocations);
        LocationMapFragment locationMapFragment = (LocationMapFragment) getSupportFragmentManager().findFragmentByTag("map");
        locationMapFragment.setLocations(mapLocations);
        return true;

      case R.id.action_favorites:

        // Favorites are blocked during a reset session. A snackbar prompts the user, and the map
        // item is selected again.
        if (AppGlobals.config.session instanceof ResetSessionState) {
          showMessageSnackbar(ResourceProvider.instance.getText(
            R.string.alias_locations_login_favorites_prompt_txt));
          navBarFragment.setSelectedItem(R.id.action_map);
          // Returning false tells the nav view not to keep the favorites item selected.
          return false;
        }

        closeDetailSheet();

        LocationListFragment favoritesListFragment =
          (LocationListFragment)getSupportFragmentManager().findFragmentById(R.id.list_container);
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
          sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        // Set favorite results in list view
        SearchState favoritesSearchState = dataManager.getSearchState();
        // The favorites view shows only filteredLocations, on both the list and the map.
        List<Branch> favoriteLocations = favoritesSearchState.filteredLocations;
        favoritesListFragment.setLocations(favoriteLocations);

        ((LocationMapFragment) getSupportFragmentManager().findFragmentByTag("map")).setLocations(favoriteLocations);
        return true;
    }
    // Unknown item ids are not handled, and false is returned.
    return false;
  }

  @Override
  public boolean onCreateOptionsMenu (Menu menu) {

    getMenuInflater().inflate(R.menu.menu_locations_toolbar, menu);

    searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

    String text = ResourceProvider.instance.getText(R.string.alias_locations_search_hint);
    Integer iconColor = ResourceProvider.instance.getColor(R.string.alias_dashboard_screentitlecolor_txt);
    // The search field gets its label and hint color. iconColor is kept because the close button
    // below is tinted with it.
    Analytics.addAccessibleLabel(
      searchView,
      text,
      iconColor,
      ResourceProvider.instance.getColor(R.string.alias_locations_search_hint_color),
      R.id.search_src_text);

    searchView.setQueryHint(text);

    ImageView icon = searchView.findViewById(R.id.search_close_btn); // Close button
    icon.setColorFilter(iconColor);

    // The custom title is padded by the width of every menu icon, one per pass of the loop. For
    // example, a padding of 16 with two 24-pixel icons becomes 64.
    final ViewGroup aBarView = (ViewGroup) getSupportActionBar().getCustomView();
    if (aBarView != null) {
      View title = aBarView.findViewById(R.id.title);
      for (int i = 0; i < menu.size(); i++) {
        MenuItem menuItem = menu.getItem(i);
        int oldLeftPadding = title.getPaddingLeft();
        int newLeftPadding = oldLeftPadding + menuItem.getIcon().getIntrinsicWidth();
        title.setPadding(newLeftPadding,
                         title.getPaddingTop(),
                         title.getPaddingRight(),
                         title.getPaddingBottom());
      }
    }

    // Restore current query
    if(dataManager.getQueryText() != null && !dataManager.getQueryText().isEmpty()) {
      // The query is restored from the data fragment, which survives recreation. Because this
      // happens before the listener is attached, restoring it does not fire a new search.
      searchView.setQuery(dataManager.getQueryText(), false);
    }

    // The data fragment handles query text changes. It was registered after setQuery for the
    // reason above.
    searchView.setOnQueryTextListener(dataManager);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected (MenuItem item) {
    // The base class result is returned unchanged. Selecting search also closes the detail sheet.
    boolean retVal = super.onOptionsItemSelected(item);
    int id = item.getItemId();
    if (id == R.id.action_search) {
      closeDetailSheet();
    }
    return retVal;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Save query and selectedStore
    outState.putCharSequence("search_query", searchView.getQuery());
    if (selectedStore != null) {
      // The selected store is saved only when there is one. onRestoreInstanceState reads it back
      // under the same key.
      outState.putSerializable("selected_store", selectedStore);
    }
  }

  @Override
  public void onBackPressed() {
    // Back first closes the detail sheet. Next it closes the list sheet and re-selects the map
    // item. Only when neither sheet was open does it leave the activity.
    if (closeDetailSheet()) {
      return;
    }

    if (closeListSheet()) {
      navBarFragment.setSelectedItem(R.id.action_map);
    }
    else {
      super.onBackPressed();
    }
  }

  @Override
  public void onMapStable() {
    // Once the map settles, there is no new area to search, so the button hides.
    searchAreaButton.setVisibility(View.GONE);
  }

  @Override
  public void onSearchReset() {
    // Set filter back to all
    LocationTopBarFragment topBarFragment = (LocationTopBarFragment) getSupportFragmentManager().findFragmentById(R.id.tob_bar);
    // Resetting the search selects the tab for both types and clears the map's home bounds, which
    // showSearchResults otherwise sets.
    topBarFragment.selectTab(Branch.BranchType.BOTH);

    // Clear the map's home bounds
    LocationMapFragment mapFragment = (LocationMapFragment)getSupportFragmentManager().findFragmentByTag("map");
    mapFragment.presenter.cameraBounds = null;
    searchAreaButton.setVisibility(View.GONE);
  }

  @Override
  public void onUserMove() {
    // Hide location details
    ((LocationDetailFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment)).hideSheet();
  }

  @Override
  public void onMapRefresh() {
    // Show search area button on map
    searchAreaButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void onLocationUnavailable() {
    // The error text comes from ResourceProvider, like the other messages.
    showErrorMessage(ResourceProvider.instance.getText(R.string.alias_locations_user_location_error_txt));
  }
}
