/*
 * Fetches the details of one approvable item by its id from the approvabledetails endpoint and
 * returns the reply as a plain BaseResponse, with no parsing and no change to shared state.
 */
package app.api.request;

import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.FeedbackRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

/**
 * @details Loads the details of an approvable item
 */
public class ApprovableDetailsRequest extends SamiCall<BaseResponse>
{

    /////// Member Variables ///////

    public final String approvableId;


    /////// Implemented Methods ///////

    @Override
    public BaseResponse perform (final RequestConfig config)
    {
        final BaseRequest request = new FeedbackRequest (config);
        final Map<String, String> paramMap = AppGlobals.buildCommonParams ();

        // device id params
        paramMap.put ("olddid", AppGlobals.config.getAndroidId ());
        paramMap.put ("osversion", AppGlobals.config.getOsVersion ());

        // identification params
        paramMap.put ("session", AppGlobals.config.session.text);

        paramMap.putAll (request.config.getParams ());

        // Added after the config parameters, so approvableid cannot be overridden by them; a null
        // id goes into the map as is.
        paramMap.put ("approvableid", this.approvableId);

        return new BaseResponse (ApiClient.sendJsonRequest ("approvabledetails", paramMap), true);
    }


    /**
     * The id is fixed at construction and read on each perform call, so one instance always asks
     * for the same item.
     */
    public ApprovableDetailsRequest (final String approvableId)
    {
        super (3);
        this.timeout = 104;
        this.approvableId = approvableId;
    }
}
