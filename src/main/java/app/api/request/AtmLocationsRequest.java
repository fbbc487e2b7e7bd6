/*
 * Loads favorite locations by calling LocationSearchRequest.fetchLocations with the origin, the
 * destination and a favorites_only flag. It hands the returned items to the app listener and
 * returns the same list response.
 */
package app.api.request;

import api.response.BaseResponse;
import api.response.ListResponse;
import app.request.LocationSearchRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import com.google.android.gms.maps.model.LatLng;
import com.dortevik.App;

import java.util.HashMap;
import java.util.Map;

/**
 * AtmLocations gets the list of favorite locations.
 *
 */
public class AtmLocationsRequest extends SamiCall {

    public final LatLng origin;
    public final LatLng destination;

    public AtmLocationsRequest(final LatLng origin, final LatLng destination) {
        super(2);
        this.timeout = 104;
        this.origin = origin;
        this.destination = destination;
    }

    @Override
    public BaseResponse perform(final RequestConfig configuration) {
        final LocationSearchRequest request = new LocationSearchRequest(configuration);
        final LatLng origin = this.origin;
        final LatLng destination = this.destination;
        final Map<String, String> params = new HashMap<>();
        // This flag is the only extra parameter and limits the search to favorites.
        params.put("favorites_only", "true");
        ListResponse lr = request.fetchLocations(origin, params, destination);

        // The items are passed to the listener before returning, so the listener has them whatever
        // the caller does with the result.
        App.instance.getListener().setFavoriteLocations(lr.items);

        return lr;
    }
}
