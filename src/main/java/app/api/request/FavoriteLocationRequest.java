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

    public FavoriteLocationRequest(final Branch b) {
        super( 3 );

        location = b;
    }

    @Override
    public BaseResponse perform(final RequestConfig c) {
        LocationSearchRequest r = new LocationSearchRequest( c );

        final Branch b = location;

        if( b.featured ) {
            return r.buildLocationDetailsRequest( b.id, "remove_locations_favorite" );
        }
        else {
            return r.buildLocationDetailsRequest( b.id, "add_locations_favorite" );
        }
    }

}
