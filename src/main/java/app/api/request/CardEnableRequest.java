package app.api.request;

import api.response.BaseResponse;
import api.response.ValueResponse;
import e.g.f.l.ids.Identifier;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.KeyRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

/**
 * Performs the request to enable/disable a card given.
 */
public final class CardEnableRequest extends SamiCall {

    public final Identifier          card;
    public final boolean enabled;

    public CardEnableRequest(final Identifier c, final boolean s ) {
        super( 3 );

        card = c;
        enabled = s;
    }

    @Override
    public BaseResponse perform(final RequestConfig config) {
        final BaseRequest h = new KeyRequest( config );

        final Identifier        u = card;
        final boolean s = enabled;

        // client information
        Map<String, String> p = AppGlobals.buildCommonParams();

        // device information
        p.put( "olddid", AppGlobals.config.getAndroidId() );
        p.put( "osversion",    AppGlobals.config.getOsVersion() );

        // session information
        p.put( "session",    AppGlobals.config.session.text );

        // request configuration
        p.putAll( h.config.getParams() );

        p.put( "card_id",    u.value );
        p.put( "is_enabled", Boolean.toString( s ) );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "card_enable", p );
        // construct the response
        return new ValueResponse<Identifier>( maps, true, u );
    }

}
