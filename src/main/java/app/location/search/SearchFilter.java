/*
 * Filters branches for a location search on top of Android's Filter. A SearchState is turned into
 * a URI-style query string, which performFiltering parses on the worker thread before it runs
 * geocoding and remote searches. The resulting SearchResults is copied into the public display
 * fields by publishResults on the UI thread. setItems and performFiltering share the instance
 * lock, so the worker snapshots the item collections consistently. Map results are fed back
 * through setItems, and publishResults clears the query's freshText flag, so reapplying the same
 * query filters locally instead of searching again.
 */
package app.location.search;

import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.widget.Filter;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.locator.Branch;
import app.locator.Branch.BranchType;
import app.payments.error.PaymentException;
import app.request.LocationSearchRequest;
import app.res.SessionConfig;

import rx.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

/**
 * Collection for Branches with simple string filtering
 *
 */
public class SearchFilter extends Filter
{
    /**
     * setItems rebuilds it as locationItems followed by allItems.
     */
    public final Collection<Branch> listedItems = new ArrayList<>();
    public final Collection<Branch> allItems = new ArrayList<>();
    /**
     * The current result set that filtering starts from; setItems replaces it with each batch of
     * map results.
     */
    public final Collection<Branch> locationItems = new ArrayList<>();
    /**
     * This copies listedItems while it is still empty, so it starts empty; publishResults refills
     * it as filteredItems followed by nearbyItems.
     */
    public final List<Branch> displayedItems = new ArrayList<>(listedItems);

    /* Display data */
    public List<Branch> nearbyItems;
    public List<Branch> filteredItems;
    @Nullable public LatLng searchLocation;
    @Nullable public String errorMessage;
    public boolean showMap;
    public boolean fromTextSearch;

    /* Search Data */
    public SearchState query = new SearchState(null, null, null);
    @Nullable public LatLng userLocation;

    /**
     * Start the nearby and filtered lists from the current collections
     */
    public SearchFilter()
    {
        // Field initializers run before this body, so both lists start as empty copies.
        this.nearbyItems = new ArrayList<>(allItems);
        this.filteredItems = new ArrayList<>(locationItems);
    }

    public void clearLocationType()
    {
        if(query == null)
        {
            return;
        }

        // Only the type is dropped; text and flags carry over through toBuilder, and nothing is
        // refiltered until reapplyFilter runs.
        SearchState.SearchStateBuilder builder = query.toBuilder();
        builder.locationType = null;
        query = builder.build();
    }

    public final void reapplyFilter()
    {
        if(query != null)
        {
            // The listener comes from a weak reference and may already be null; filtering runs
            // asynchronously and publishResults applies the outcome.
            this.filter(query.toString(), query.listener.get());
        }
    }

    @Override
    public FilterResults performFiltering(CharSequence cons)
    {
        final List<Branch> allSearch;
        List<Branch> featuredSearch;

        // Same lock as setItems, so a concurrent setItems is never seen half-done.
        synchronized (this)
        {
            allSearch = new ArrayList<>(allItems);
            featuredSearch = new ArrayList<>(locationItems);
        }

        // The constraint is the string built by SearchState.toString; a missing flag parses as
        // false through Boolean.valueOf.
        Uri parsedQuery = Uri.parse(cons.toString());

        final String searched = parsedQuery.getQueryParameter("RAW_TEXT") == null ? null : parsedQuery.getQueryParameter("RAW_TEXT");
        // A type name that is not a BranchType constant makes valueOf throw
        // IllegalArgumentException.
        final BranchType locationType = parsedQuery.getQueryParameter("LOCATION_TYPE") == null ? null : BranchType.valueOf(parsedQuery.getQueryParameter("LOCATION_TYPE"));

        boolean fresh = Boolean.valueOf(parsedQuery.getQueryParameter("FRESH_TEXT"));
        boolean isLocation = Boolean.valueOf(parsedQuery.getQueryParameter("LOCATION_TEXT"));

        FilterResults results = new FilterResults();
        boolean mapResults = false;
        boolean textSearchResults = false;
        LatLng newLocation = null;

        SearchResults filtered = new SearchResults();

        // Remote lookups happen only for fresh, non-empty text; otherwise the locationItems
        // snapshot is only type-filtered below.
        if(searched != null && !searched.isEmpty() && fresh)
        {
            Address geocode = geocodeAddress(searched); // Attempt to geocode the string
            LatLng position = userLocation; // Fall back to map's current location if there are no hits

            if(geocode != null)
            {
                position = new LatLng(geocode.getLatitude(), geocode.getLongitude());
            }

            List<Branch> cityAddressSearch = null; // Store results from this section's searchs
            List<Branch> postalSearch = null;
            List<Branch> locationSearch = null;

            if (fresh && !isLocation && !searched.isEmpty())
            {
                try
                {
                    // Query web service for suggestions
                    LocationSearchRequest mapSearch = new LocationSearchRequest();

                    locationSearch = mapSearch.searchLocationsWithFilters(userLocation, 0, userLocation,
                            searched, null, null).items;
                }
                catch(IOException | JSONException | PaymentException e)
                {
                    // don't need to do anything here, still will be displayed.
                }
            }

            // Postal and city searches are fallbacks, tried only when the text search returned
            // nothing.
            if(locationSearch == null || locationSearch.isEmpty())
            {
                String searchPostalCode = "";

                if(geocode != null && geocode.getPostalCode() != null)
                {
                    searchPostalCode = geocode.getPostalCode();
                }

                /* If we have a geocoded address to query on, we make the
                 * appropriate calls to our search service */
                String geocodeCity = geocode == null ? null : geocode.getLocality();

                // Text equal to the geocoded postal code, e.g. "12345" geocoding to postal code
                // "12345", runs a postal search; other text searches the geocoded city, and
                // nothing runs when no city was found.
                if (!searched.equals(searchPostalCode))
                {
                    if (fresh && !isLocation && geocodeCity != null && !geocodeCity.isEmpty())
                    {
                        try
                        {
                            LocationSearchRequest mapSearch = new LocationSearchRequest();

                            cityAddressSearch = mapSearch.searchLocationsWithFilters(position, 0, userLocation,
                                    null, null, geocodeCity).items;
                        }
                        catch (JSONException | IOException | PaymentException e)
                        {
                            // don't need to do anything here, still will be displayed.
                        }
                    }
                }
                else
                {
                    if(fresh && !isLocation && !searched.isEmpty())
                    {
                        try
                        {
                            // Query web service for suggestions
                            LocationSearchRequest mapSearch = new LocationSearchRequest();

                            postalSearch = mapSearch.searchLocationsWithFilters(position, 0, userLocation,
                                    null, searched, null).items;
                        }
                        catch(IOException | JSONException | PaymentException e)
                        {
                            // don't need to do anything here, still will be displayed.
                        }
                    }
                }
            }

            List<Branch> filteredResults = new ArrayList<>();

            // Precedence is text search, then postal, then city; only a text-search hit sets
            // fromTextSearch.
            if(locationSearch != null && !locationSearch.isEmpty())
            {
                filteredResults.addAll(locationSearch);
                filtered.mapItems = filteredResults;
                mapResults = true;
                textSearchResults = true;
            }
            else if (postalSearch != null && !postalSearch.isEmpty())
            {
                filteredResults.addAll(postalSearch);
                filtered.mapItems = filteredResults;
                mapResults = true;
            }
            else if (cityAddressSearch != null && !cityAddressSearch.isEmpty())
            {
                filteredResults.addAll(cityAddressSearch);
                filtered.mapItems = filteredResults;
                mapResults = true;
            }
            else
            {
                // With isLocation set no remote lookup ran, so this path keeps the local
                // locationItems with no error and showMap false.
                geocode = isLocation ? null : geocodeAddress(searched);

                newLocation = geocode == null ? null : new LatLng(geocode.getLatitude(), geocode.getLongitude());

                if (newLocation == null && !isLocation)
                {
                    filtered.errorMessage = "There were no search results";
                }
                else
                {
                    mapResults = !isLocation;
                }

                try
                {
                    List<Branch> searchResults = featuredSearch;

                    // A geocoded hit is searched with radius 25.0 around it; otherwise the local
                    // locationItems snapshot is used and mapItems stays null.
                    if (newLocation != null)
                    {
                        searchResults = new LocationSearchRequest().searchLocationsWithFilters(newLocation, 25.0, userLocation,
                                null, null, null).items;
                    }

                    filteredResults.addAll(searchResults);

                    // Only results around a geocoded location go to the map
                    if (newLocation != null)
                    {
                        filtered.mapItems = filteredResults;
                    }
                }
                catch (IOException | JSONException | PaymentException e)
                {
                    // On failure filteredResults is left empty along with this error message.
                    filtered.errorMessage = ResourceProvider.instance.getText(R.string.alias_global_usermsgerrorgeneral1_txt);
                }
            }

            // From here the search results replace the locationItems snapshot as the list to
            // type-filter.
            featuredSearch = filteredResults;
        }

        List<Branch> featuredFiltered = new ArrayList<>();
        List<Branch> allFiltered = new ArrayList<>();

        // The type filter narrows both the result list and the allItems snapshot.
        if(locationType != null)
        {
            featuredFiltered.addAll(filterByType(locationType, featuredSearch));
            allFiltered.addAll(filterByType(locationType, allSearch));
        }
        else
        {
            featuredFiltered.addAll(featuredSearch);
            allFiltered.addAll(allSearch);
        }

        // Filter out the featured items in this list, leaving only remaining nearby locations.
        List<Branch> remainingSearch = Observable.from(featuredFiltered).filter(loc -> !loc.featured).toList().toSingle().toBlocking().value();

        filtered.filteredItems = remainingSearch;
        filtered.nearbyItems = allFiltered;
        filtered.showMap = mapResults;
        filtered.fromTextSearch = textSearchResults;
        filtered.searchLocation = newLocation;

        // The count is the size before the type and featured filtering.
        results.count = featuredSearch.size();
        results.values = filtered;

        return results;
    }

    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults)
    {
        if(filterResults != null && filterResults.values != null)
        {
            SearchResults data = (SearchResults) filterResults.values;

            // filteredItems is cleared and refilled in place, keeping the same list object, while
            // nearbyItems is swapped for the result's list.
            displayedItems.clear();
            // Remove the old data
            filteredItems.clear();

            // Add the filtered data
            filteredItems.addAll(data.filteredItems);
            nearbyItems = data.nearbyItems;

            displayedItems.addAll(filteredItems);
            displayedItems.addAll(nearbyItems);

            showMap = data.showMap;
            fromTextSearch = data.fromTextSearch;
            searchLocation = data.searchLocation;
            errorMessage = data.errorMessage;

            /* Notify the map */
            if(data.mapItems != null)
            {
                App.instance.getListener().setMapItems(data.mapItems);
                // With reapply false the map results become locationItems for later filtering
                // without starting another pass from here.
                setItems(data.mapItems, false);
            }

            if (data.searchLocation != null)
            {
                // A resolved location marks the query as location text, so a rerun skips the
                // remote text search.
                query.locationText = true;
            }

            // Cleared after every publish, so reapplyFilter stays local until setText changes the
            // text.
            query.freshText = false;
        }
    }

    public final List<Branch> filterByType(BranchType locationType, List<Branch> list)
    {
        /* filter by location type */
        List<Branch> locationOutput = new ArrayList<>();

        for(Branch branch : list)
        {
            // BOTH matches whatever type is requested; input order is kept.
            if (branch.type == locationType || branch.type == BranchType.BOTH)
            {
                locationOutput.add(branch);
            }
        }

        return locationOutput;
    }

    /**
     * Convert an address to a location.
     *
     * @param address Address to convert
     *
     * @return The first result that has coordinates, or null
     */
    public final Address geocodeAddress(String address)
    {
        // Returns null when no geocoder exists, the lookup throws, or none of up to 5 matches has
        // both coordinates; the call blocks, and performFiltering makes it on the worker thread.
        if(Geocoder.isPresent())
        {
            try
            {
                Geocoder geocoder = new Geocoder(SessionConfig.getInstance().getContext());

                List<Address> results = geocoder.getFromLocationName(address, 5);

                if(results != null)
                {
                    for(Address result : results)
                    {
                        if (result.hasLatitude() && result.hasLongitude())
                        {
                            return result;
                        }
                    }
                }
            }
            catch (IOException e)
            {
                // Unable to geocode address
            }
        }

        return null;
    }

    public void setItems(List<Branch> items, boolean reapply)
    {
        synchronized (this)
        {
            // locationItems becomes exactly items, and listedItems becomes items followed by
            // allItems.
            this.locationItems.clear();
            this.listedItems.clear();

            this.locationItems.addAll(items);
            this.listedItems.addAll(items);
            this.listedItems.addAll(this.allItems);
        }

        // Runs after the lock is released; the current query is then filtered again against the
        // new items.
        if(reapply)
        {
            this.reapplyFilter();
        }
    }

    public List<Branch> getListedItems()
    {
        // Returns a copy, so callers cannot change the backing collection.
        return new ArrayList<>(this.listedItems);
    }
}
