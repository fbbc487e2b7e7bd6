package app.api.request;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.ReceiptRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

/**
 * Requests to generate a token code given the token type indicated.
 */
public class WeldaZoGenerateCodeRequest extends SamiCall<BaseResponse> {

    public final String hrtMethod;
    public final String             deliveryOption;
    public final String             intent;

    public WeldaZoGenerateCodeRequest(String m, String d, String i) {
        super( 1374 );

        hrtMethod = m;
        deliveryOption = d;
        intent = i;
    }

    @Override
    public BaseResponse perform( RequestConfig config ) {
        if( hrtMethod.equals( "hard_token" ) ) {
            throw new IllegalArgumentException(
                    "Hard token codes do not need to be generated, they are generated automatically"
            );
        }

        BaseRequest h = new ReceiptRequest( config );

        String m = this.hrtMethod;
        String d = this.deliveryOption;
        String i = this.intent;

        // client information
        Map<String, String> p = AppGlobals.buildCommonParams();

        // device information
        p.put( "olddid", AppGlobals.config.getAndroidId() );
        p.put( "osversion",        AppGlobals.config.getOsVersion() );

        // session information
        p.put( "session",        AppGlobals.config.session.text );

        // request configuration
        p.putAll( h.config.getParams() );

        // populate hard token intent for hard token sessions
        if ( AppGlobals.config.session.isValid() ) {
            p.put( "hrt_intent", i );
        }

        // request data
        p.put( "hrt_method", m );
        p.put( "delivery_option", d );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "hrt_generate", p );
        return new BaseResponse(maps, false);
    }

}
