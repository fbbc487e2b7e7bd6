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

    public ExternalUrlByTypeRequest(String type ) {
        super( 1002 );
        this.type = type;
    }

    @Override
    public BaseResponse perform( RequestConfig config ) throws JSONException {
        BaseRequest h = new JobRequest( config );

        String d = this.type;

        // client information
        Map<String, String> p = AppGlobals.buildCommonParams();

        // device information
        p.put( "olddid", AppGlobals.config.getAndroidId() );
        p.put( "osversion",        AppGlobals.config.getOsVersion() );

        // session information
        p.put( "session",        AppGlobals.config.session.text );

        // request configuration
        p.putAll( h.config.getParams() );

        // request data
        p.put( "type", d );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "externalurl", p );
        BaseResponse e = new BaseResponse(maps, false);

        if( e.isSuccess() ) {
            // parse the response for the object
            Bundle g = new Bundle();
            String i = e.getMessage();

            JSONObject json_object = new JSONObject( i );

            g.putSerializable( "com.dortevik.intent.extra.EXTRA_SSO_DATA", PaymentJsonParser.parseWebRequest( json_object ) );
            e.bundle = g;
        }

        return e;
    }
}
