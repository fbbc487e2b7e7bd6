/*
 * Searches for locations within a radius of the origin through
 * LocationSearchRequest.searchLocations. It hands the found items to the app listener as its
 * nearby locations and returns the same list response.
 */
package app.api.request;

import api.response.BaseResponse;
import api.response.ListResponse;
import app.request.LocationSearchRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import com.google.android.gms.maps.model.LatLng;
import com.dortevik.App;

/**
 * NearbyLocations get a list of locations near a given point
 *
 */
public class NearbyLocationsRequest extends SamiCall {

    public final LatLng origin;
    public final LatLng destination;
    public final double radius;

    public NearbyLocationsRequest(final LatLng origin, final LatLng destination, double radius) {
        super(1);
        this.timeout = 104;
        this.origin = origin;
        this.radius = radius;


        this.destination = destination;

    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        final LocationSearchRequest request = new LocationSearchRequest(config);
        // Unlike the favorites search, no extra parameters are sent. The radius is passed straight
        // through.
        ListResponse lr = request.searchLocations(origin, radius, destination);

        // The listener receives the items before the response is returned to the caller.
        App.instance.getListener().setNearbyLocations(lr.items);

        return lr;
    }
}
