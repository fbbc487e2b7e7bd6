/*
 * Enables or disables one card through the card_enable endpoint. perform builds the shared
 * parameter map (common client params, device ID, OS version, session, KeyRequest config params)
 * and adds the card's value as card_id and the flag as is_enabled. It returns a ValueResponse that
 * carries the reply map together with the card identifier that was sent.
 */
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

    public CardEnableRequest(final Identifier card, final boolean enabled ) {
        super( 3 );

        this.card = card;
        this.enabled = enabled;
    }

    @Override
    public BaseResponse perform(final RequestConfig config) {
        final BaseRequest request = new KeyRequest( config );

        // client information
        Map<String, String> params = AppGlobals.buildCommonParams();

        // device information
        params.put( "olddid", AppGlobals.config.getAndroidId() );
        params.put( "osversion",    AppGlobals.config.getOsVersion() );

        // session information
        params.put( "session",    AppGlobals.config.session.text );

        // request configuration
        params.putAll( request.config.getParams() );

        params.put( "card_id",    card.value );
        // Boolean.toString yields the literal "true" or "false", and this entry overrides any
        // config param named is_enabled.
        params.put( "is_enabled", Boolean.toString( enabled ) );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "card_enable", params );
        // construct the response
        return new ValueResponse<Identifier>( maps, true, card );
    }

}
