package app.locations.search;

import android.location.Location;
import android.os.Bundle;
import android.widget.Filter;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.location.search.SearchFilter;
import app.locator.Branch;
import web.LastLocationTask;

/**
 * A retained fragment to manage the location search.
 **/
public class LocationSearchFragment extends Fragment
    implements Filter.FilterListener, SearchView.OnQueryTextListener {

    /**
     * the filter used for query matching
     **/
    public final SearchFilter filter = new SearchFilter();

    /**
     * Whether the fragment is still in its initial load
     **/
    public boolean initialLoad;

    /**
     * Whether a filter is currently running
     **/
    public boolean filtering;

    /**
     * the current known user location
     **/
    public Location location;

    /**
     * apply a filter to the search results.
     *
     * @param query the query text
     * @param type  the location type to filter by
     * @param reset reset the current filter text before applying updates
     **/
    public void applyFilter(String query, Branch.BranchType type, boolean reset) {
        // Starts from the current query, so a null query or type keeps its previous value.
        final app.location.search.SearchState.SearchStateBuilder
            searchQueryBuilder = filter.query.toBuilder();

        if (query != null) {
            // With reset, the text is cleared before the new query is set; a null query leaves the
            // text untouched either way.
            if (reset) {
                searchQueryBuilder.setText("");
            }
            searchQueryBuilder.setText(query);
        }

        if (type != null) {
            searchQueryBuilder.locationType = type;
        }

        // The query holds this fragment as its listener; onDestroy releases it.
        searchQueryBuilder.setListener(this);

        filter.query = searchQueryBuilder.build();

        // While initialLoad is true, the query is only stored: no progress is shown and no filter
        // runs.
        if (!initialLoad) {
            // Progress goes to the activity if it is a SearchHost, else to the parent fragment,
            // else nowhere.
            if (getActivity() instanceof SearchHost) {
                ((SearchHost) getActivity()).showProgress();
            } else if (getParentFragment() instanceof SearchHost) {
                ((SearchHost) getParentFragment()).showProgress();
            }

            app.location.search.SearchState.SearchStateBuilder actualQueryBuilder
                = filter.query.toBuilder();
            actualQueryBuilder.setListener(this);
            filter.query = actualQueryBuilder.build();
            filtering = true;
            // Results arrive in onFilterComplete through this fragment as FilterListener.
            filter.filter(filter.query.toString(), this);
        }
    }

    /**
     * @return the current search state to be passed to the {@link SearchHost}
     **/
    public SearchState getSearchState() {
        // The busy flag is true during the initial load or while a filter runs.
        return new
            SearchState(filter.filteredItems,
                        filter.nearbyItems,
                        initialLoad || filtering,
                        filter.showMap,
                        filter.fromTextSearch,
                        filter.searchLocation);
    }

    /**
     * @return the current query text from the filter
     **/
    public String getQueryText() {
        return filter.query.text;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //release the query, which holds this fragment as its listener
        filter.query = null;
    }

    /**
     * the location fetch task used to find the user and report the location
     **/
    public class LocationFetchTask extends LastLocationTask {

        public LocationFetchTask() {
            super(App.instance.getApplicationContext());
        }

        @Override
        public void onPostExecute(Object result) {
            Location location = (Location) result;
            super.finishLocation(location);

            // With no result, the host is told first. Then a fixed coordinate is used, so
            // filter.userLocation is never null after this task.
            if (location == null) {
                if (getActivity() instanceof SearchHost) {
                    ((SearchHost) getActivity()).onLocationUnavailable();
                }
                location = new Location("");
                location.setLatitude(39.8283);
                location.setLongitude(-98.5795);
            }

            // The field is set before the host's onLocationFound runs.
            LocationSearchFragment.this.location = location;
            LatLng center = new LatLng(
                LocationSearchFragment.this.location.getLatitude(),
                LocationSearchFragment.this.location.getLongitude());
            filter.userLocation = center;
            // Only an activity host gets location callbacks; a parent-fragment host does not.
            if (getActivity() instanceof SearchHost) {
                ((SearchHost) getActivity()).onLocationFound(
                    LocationSearchFragment.this.location);
            }
        }
    }

    @Override
    public void onFilterComplete(int count) {

        // Same host lookup as applyFilter: the activity first, then the parent fragment.
        SearchHost host = null;
        if (getActivity() instanceof SearchHost) {
            host = (SearchHost) getActivity();
        } else if (getParentFragment() instanceof SearchHost) {
            host = (SearchHost) getParentFragment();
        }

        if (host != null) {
            SearchState state = new
                SearchState(filter.filteredItems,
                            filter.nearbyItems,
                            initialLoad || filtering,
                            filter.showMap,
                            filter.fromTextSearch,
                            filter.searchLocation);

            host.showSearchResults(state);
            // The error message replaces the query text only after the results have been pushed.
            boolean errors = filter.errorMessage != null;
            if (errors) {
                host.setQueryText(filter.errorMessage);
            }
        }

        //don't update 'filtering' during initial load
        if (!initialLoad) {
            filtering = false;
        }
    }

    /**
     * A submitted query always runs a fresh search, even for unchanged text.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        applyFilter(query, null, true);
        return true;
    }

    /**
     * Only clearing the search box triggers a filter here; non-empty text changes are ignored.
     */
    public boolean onQueryTextChange(String newText) {
        if (newText.isEmpty()) {
            applyFilter(newText, null, false);
        }
        return true;
    }

    /**
     * start looking for the user's location
     **/
    public void fetchLocation() {
        // The timeout in milliseconds comes from an integer resource and is passed as the task
        // argument.
        new LocationFetchTask()
            .execute(getResources().getInteger(R.integer.location_timeout_millis));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the filter, location and flags survive configuration changes.
        setRetainInstance(true);
        // Both flags start true, so results report as busy until the initial load ends.
        initialLoad = true;
        filtering = true;
    }

    /**
     * Defines an interface that host Activities must implement to receive
     * callbacks from this fragment.
     */
    public interface SearchHost {
        /**
         * Implemented by the hosting activity or parent fragment. Only an activity receives the
         * location callbacks.
         */
        void showSearchResults(SearchState results);

        void onLocationFound(Location location);

        void setQueryText(String query);

        void onLocationUnavailable();

        void onSearchReset();

        void showProgress();
    }

}
