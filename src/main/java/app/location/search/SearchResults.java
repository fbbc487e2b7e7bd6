/*
 * Data holder that performFiltering fills and publishResults unpacks into SearchFilter's fields;
 * mapItems stays null when the map should not change.
 */
package app.location.search;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import app.locator.Branch;

import java.util.List;

public final class SearchResults
{
    public List<Branch> filteredItems;
    public List<Branch> nearbyItems;
    public List<Branch> mapItems;
    public boolean fromTextSearch;
    public boolean showMap;
    @Nullable public LatLng searchLocation;
    @Nullable public String errorMessage;
}
