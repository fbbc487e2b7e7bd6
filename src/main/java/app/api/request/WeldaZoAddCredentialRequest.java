package app.api.request;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.ReceiptRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import account.model.Settings2;

import java.util.Map;

/**
 * Requests to register a secure token given the specified {@link Settings2}.
 */
public class WeldaZoAddCredentialRequest extends SamiCall<BaseResponse> {

    public final Settings2 credential;
    public final String                 intent;

    public WeldaZoAddCredentialRequest(final Settings2 a, final String s) {
        super( 1373 );

        credential = a;
        intent = s;
    }

    @Override
    public BaseResponse perform( RequestConfig config ) {
        if(    credential.code == null
            || credential.subtitle == null
            || credential.note == null
            || credential.title == null ) {
            throw new IllegalArgumentException( "Insufficient data provided for token registration" );
        }

        BaseRequest h = new ReceiptRequest( config );

        Settings2 a = credential;
        String s = this.intent;

        // client information
        Map<String, String> p = AppGlobals.buildCommonParams();

        // device information
        p.put( "olddid", AppGlobals.config.getAndroidId() );
        p.put( "osversion",        AppGlobals.config.osVersion );

        // session information
        p.put( "session",        AppGlobals.config.session.text );

        // request configuration
        p.putAll( h.config.getParams() );

        // inject the hard token intent into the request
        if ( AppGlobals.config.session.isValid() ) {
            p.put( "hrt_intent", s );
        }

        // request data
        p.put( "hard_token_user", a.title );
        p.put( "credential_id", a.code );
        p.put( "otp1", a.subtitle );
        p.put( "otp2", a.note );
        p.put( "credential_nickname", a.description );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "hard_token_add_credential", p );
        return new BaseResponse( maps, false );
    }

}
