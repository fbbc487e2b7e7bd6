package app.locations.search;

import com.google.android.gms.maps.model.LatLng;

import app.locator.Branch;

import java.util.List;

/**
 * Snapshot of search results handed to a SearchHost; all fields are final.
 */
public class SearchState {
    /**
     * the locations that have been filtered
     **/
    public final List<Branch> allLocations;
    /**
     * whether a filter is actively being applied
     **/
    public final boolean filterActive;
    /**
     * the locations matching the current query (if any)
     **/
    public final List<Branch> filteredLocations;
    /**
     * whether our location is known
     **/
    public final boolean locationKnown;
    /**
     * whether we filter in order to populate the map
     **/
    public final boolean needsRefresh;
    /**
     * the current center of focus. Either the current user location or the
     * screen center of the filtered locations.
     **/
    public final LatLng center;

    /**
     * Arguments are positional. The two lists and the three booleans share types, so swapped
     * arguments still compile.
     */
    public SearchState(List<Branch> allLocations, List<Branch> filteredLocations,
                boolean filterActive, boolean locationKnown,
                boolean needsRefresh, LatLng center) {
        this.filteredLocations = filteredLocations;
        this.allLocations = allLocations;
        this.filterActive = filterActive;
        this.locationKnown = locationKnown;
        this.needsRefresh = needsRefresh;
        this.center = center;
    }

}
