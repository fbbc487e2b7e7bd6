/*
 * Loads the eform for one feature by calling the eform endpoint with the usual device, session and
 * config parameters plus the feature name, and returns the raw BaseResponse.
 */
package app.api.request;

import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.HistoryRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

/**
 * @details Loads the eform for a feature
 */
public class EformRequest extends SamiCall<BaseResponse>
{

    /////// Member Variables ///////


    // Setup
    public final String feature;


    /////// Public Methods ///////

    @Override
    public BaseResponse perform (final RequestConfig config)
    {
        // The HistoryRequest is used only to read its config parameters, which are merged in
        // below.
        final BaseRequest request = new HistoryRequest (config);
        final Map<String, String> paramMap = AppGlobals.buildCommonParams ();

        // device id params
        paramMap.put ("olddid", AppGlobals.config.getAndroidId ());
        paramMap.put ("osversion", AppGlobals.config.getOsVersion ());

        // identification params
        paramMap.put ("session", AppGlobals.config.session.text);

        paramMap.putAll (request.config.getParams ());

        // Put last so the feature given to the constructor wins over any feature key among the
        // config parameters.
        paramMap.put ("feature", this.feature);

        return new BaseResponse (ApiClient.sendJsonRequest ("eform", paramMap), true);
    }


    /////// Constructors ///////

    public EformRequest (String feature)
    {
        super (4);
        this.feature = feature;
        this.timeout = 104;
    }

}
