/*
 * Asks the server, through the hrt_generate endpoint, to generate a token code for the given
 * method and delivery option. perform refuses the "hard_token" method with
 * IllegalArgumentException before any request is built. It then sends the usual map of common
 * client params, device ID, OS version, session and ReceiptRequest config params, plus hrt_method
 * and delivery_option. hrt_intent is included only while the session is valid.
 */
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

    public WeldaZoGenerateCodeRequest(String hrtMethod, String deliveryOption, String intent) {
        super( 1374 );

        this.hrtMethod = hrtMethod;
        this.deliveryOption = deliveryOption;
        this.intent = intent;
    }

    @Override
    public BaseResponse perform( RequestConfig config ) {
        // hrtMethod must be non-null because equals is called on it. Only the exact,
        // case-sensitive string "hard_token" is refused.
        if( hrtMethod.equals( "hard_token" ) ) {
            throw new IllegalArgumentException(
                    "Hard token codes do not need to be generated, they are generated automatically"
            );
        }

        BaseRequest request = new ReceiptRequest( config );

        String hrtMethod = this.hrtMethod;
        String deliveryOption = this.deliveryOption;
        String intent = this.intent;

        // client information
        Map<String, String> params = AppGlobals.buildCommonParams();

        // device information
        params.put( "olddid", AppGlobals.config.getAndroidId() );
        params.put( "osversion",        AppGlobals.config.getOsVersion() );

        // session information
        params.put( "session",        AppGlobals.config.session.text );

        // request configuration
        params.putAll( request.config.getParams() );

        // populate hard token intent for hard token sessions
        if ( AppGlobals.config.session.isValid() ) {
            // With an invalid session hrt_intent is omitted and the intent field goes unused.
            params.put( "hrt_intent", intent );
        }

        // request data
        params.put( "hrt_method", hrtMethod );
        // deliveryOption is sent without any check; only the method is validated above.
        params.put( "delivery_option", deliveryOption );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "hrt_generate", params );
        return new BaseResponse(maps, false);
    }

}
