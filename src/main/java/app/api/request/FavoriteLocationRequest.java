/*
 * Toggles the favorite state of one Branch. perform picks remove_locations_favorite when
 * location.featured is true and add_locations_favorite otherwise. It returns whatever
 * LocationSearchRequest.buildLocationDetailsRequest produces for the branch id and that action.
 */
package app.api.request;

import api.response.BaseResponse;
import app.locator.Branch;
import app.request.LocationSearchRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

/**
 * Adds a {@link Branch} to the favorites or removes it from them.
 */
public class FavoriteLocationRequest extends SamiCall<BaseResponse> {

    public final Branch location;

    {               timeout = 102;
    }

    public FavoriteLocationRequest(final Branch location) {
        super( 3 );

        this.location = location;
    }

    @Override
    public BaseResponse perform(final RequestConfig config) {
        LocationSearchRequest request = new LocationSearchRequest( config );

        if( location.featured ) {
            return request.buildLocationDetailsRequest( location.id, "remove_locations_favorite" );
        }
        else {
            return request.buildLocationDetailsRequest( location.id, "add_locations_favorite" );
        }
    }

}
