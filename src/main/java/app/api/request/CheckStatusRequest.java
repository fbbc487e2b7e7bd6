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
        BaseRequest request = new LimitRequest( configuration );

        // client information
        Map<String, String> params = AppGlobals.buildCommonParams();

        // device information
        params.put( "olddid", AppGlobals.config.getAndroidId() );
        params.put( "osversion",        AppGlobals.config.getOsVersion() );

        // session information
        params.put( "session",        AppGlobals.config.session.text );

        // request configuration
        params.putAll( request.config.getParams() );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "checkstatus", params );
        return new BaseResponse(maps, true);
    }

}
