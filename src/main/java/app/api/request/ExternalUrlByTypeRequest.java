/*
 * Asks the externalurl endpoint for the single sign-on data of one type. On success, it parses the
 * JSON message into a web request object and places that object in the response bundle. Parameters
 * are layered as common values, then device and session, then the JobRequest config. type is put
 * last, so it wins over a config key of the same name.
 */
package app.api.request;

import android.os.Bundle;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.payments.parser.PaymentJsonParser;
import app.request.BaseRequest;
import app.request.JobRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets single sign on data from the server and wraps it in a response object.
 */
public class ExternalUrlByTypeRequest extends SamiCall<BaseResponse> {
    public final String type;

    {               timeout = 104;
    }

    /**
     * The instance initializer that sets timeout runs after super(1002) and before this
     * constructor's body, so every instance starts with that timeout.
     */
    public ExternalUrlByTypeRequest(String type ) {
        super( 1002 );
        this.type = type;
    }

    @Override
    public BaseResponse perform( RequestConfig config ) throws JSONException {
        BaseRequest request = new JobRequest( config );

        String type = this.type;

        // client information
        Map<String, String> params = AppGlobals.buildCommonParams();

        // device information
        params.put( "olddid", AppGlobals.config.getAndroidId() );
        params.put( "osversion",        AppGlobals.config.getOsVersion() );

        // session information
        params.put( "session",        AppGlobals.config.session.text );

        // request configuration
        params.putAll( request.config.getParams() );

        // request data
        params.put( "type", type );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "externalurl", params );
        BaseResponse response = new BaseResponse(maps, false);

        if( response.isSuccess() ) {
            // parse the response for the object
            Bundle bundle = new Bundle();
            String message = response.getMessage();

            // A message that is not a JSON object throws JSONException. Since perform declares it,
            // the exception reaches the caller instead of a response.
            JSONObject json_object = new JSONObject( message );

            bundle.putSerializable( "com.dortevik.intent.extra.EXTRA_SSO_DATA", PaymentJsonParser.parseWebRequest( json_object ) );
            // This replaces any bundle the response held before.
            response.bundle = bundle;
        }

        // On failure, the response is returned without an SSO bundle.
        return response;
    }
}
