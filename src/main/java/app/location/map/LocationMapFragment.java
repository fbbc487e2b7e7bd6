/*
 * Hosts a Google map in a child SupportMapFragment and hands it to a MapController, with this
 * fragment as the MapHost. The branch list comes lazily from the "locations" argument or from
 * setLocations. The search radius is derived from camera bounds kept on the controller. Those
 * bounds survive recreation by going into the saved-state bundle and being read back after
 * onCreateView has built the new controller.
 */
package app.location.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentTransaction;
import d.y.AppUtils;

import app.locator.Branch;
import app.locations.search.LocationActionListener;
import app.locations.search.MapController;
import app.locations.search.MapHost;

import java.util.ArrayList;
import java.util.List;

public class LocationMapFragment extends Fragment implements MapHost
{
    public List<Branch> locations;
    public MapController presenter;

    public void setLocations(List<Branch> locations)
    {
        this.locations = locations;
        // presenter is assigned only in onCreateView, so this must not run before the view exists;
        // the list shown is whatever the presenter's host returns from getLocations.
        presenter.showLocations(((LocationMapFragment) presenter.host).getLocations());
    }

    public LatLng getCameraTarget() {
        return presenter.map.getCameraPosition().target;
    }

    // in miles
    public float getSearchRadius() {
        LatLngBounds cameraBounds = presenter.cameraBounds;
        // Example: with AppUtils.distanceBetween returning 40000, the radius is 40000 / 2 * 0.000621371 + 2 ≈ 14.4. It
        // is capped at 100 and is 25 when no bounds are saved.
        return cameraBounds == null ? 25 :
                Math.min(AppUtils.distanceBetween(cameraBounds.northeast,
                cameraBounds.southwest)/2 * 0.000621371f + 2, 100);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_location_map, container, false);

        // Looking up the tag first reuses a map fragment the child manager restored after
        // recreation, instead of adding a second one to map_content.
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("map");

        if (fragment == null)
        {
            fragment = SupportMapFragment.newInstance();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // 1 is the add operation
            transaction.add(R.id.map_content, fragment, "map");
            transaction.commit();
            // Makes the add take effect now rather than at some later point, before getMapAsync is
            // called below.
            getChildFragmentManager().executePendingTransactions();
        }

        // The host activity must implement both MapController.MapCallbacks and
        // LocationActionListener, or these casts throw ClassCastException; each new view gets a
        // new controller without bounds.
        presenter = new MapController(null,this, (MapController.MapCallbacks) getActivity(),
                (LocationActionListener) getActivity());
        fragment.getMapAsync(presenter);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the first onCreateView there is no controller and nothing is saved; the stored
        // bounds may themselves be null.
        if(presenter!=null)
            outState.putParcelable("bounds", presenter.cameraBounds);

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after onCreateView, so presenter exists; a bundle without "bounds" yields
        // null, which getSearchRadius turns into 25.
        if(savedInstanceState!=null)
            presenter.cameraBounds = (LatLngBounds) savedInstanceState.getParcelable("bounds");
    }

    /**
     * Save the map camera's latLng bounds
     */
    public void saveVisibleBounds()
    {
        // Captures the region visible now, so the radius and saved state follow this call rather
        // than later camera moves.
        presenter.cameraBounds = presenter.map.getProjection().getVisibleRegion().latLngBounds;
    }

    public List<Branch> getLocations()
    {
        if (locations == null)
        {
            // The argument is read only while the field is null; if it is missing the field stays
            // null and every later call reads the bundle again.
            locations = (ArrayList<Branch>) getArguments().getSerializable("locations");
        }

        // The empty fallback list is new each time and is not stored in the field.
        return locations == null ? new ArrayList<Branch>() : locations;
    }
}
