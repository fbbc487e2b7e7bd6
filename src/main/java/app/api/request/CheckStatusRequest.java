package app.api.request;

import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.LimitRequest;
import app.core.AppGlobals;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

/**
 * Requests the status of the current session, as referenced by the request configuration.
 */
public class CheckStatusRequest extends SamiCall<BaseResponse> {

    {               timeout = 104;
    }

    public CheckStatusRequest() {
        super( 4376 );
    }

    @Override
    public BaseResponse perform( RequestConfig configuration ) {
        BaseRequest h = new LimitRequest( configuration );

        // client information
        Map<String, String> p = AppGlobals.buildCommonParams();

        // device information
        p.put( "olddid", AppGlobals.config.getAndroidId() );
        p.put( "osversion",        AppGlobals.config.getOsVersion() );

        // session information
        p.put( "session",        AppGlobals.config.session.text );

        // request configuration
        p.putAll( h.config.getParams() );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "checkstatus", p );
        return new BaseResponse(maps, true);
    }

}
