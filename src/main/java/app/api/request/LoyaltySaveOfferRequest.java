/*
 * Saves a loyalty offer through the loyaltysaveoffer endpoint, mirroring the remove request: the
 * same parameters and timeout, and on success the server message is placed in a new bundle under
 * the same extra key, so code reading that key sees the message from either request.
 */
package app.api.request;

import android.os.Bundle;

import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JoinRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

/**
 * @details Saves a loyalty offer
 */
public class LoyaltySaveOfferRequest extends SamiCall<BaseResponse>
{

    /////// Member Variables ///////

    public final String offerId;

    public LoyaltySaveOfferRequest (final String offerId)
    {
        super (10);
        this.timeout = 107;
        this.offerId = offerId;
    }


    /////// Implemented Methods ///////

    @Override
    public BaseResponse perform (final RequestConfig config)
    {
        final BaseRequest request = new JoinRequest (config);
        final Map<String, String> paramMap = AppGlobals.buildCommonParams ();

        // device id params
        paramMap.put ("olddid", AppGlobals.config.getAndroidId ());
        paramMap.put ("osversion", AppGlobals.config.getOsVersion ());

        // identification params
        paramMap.put ("session", AppGlobals.config.session.text);

        paramMap.putAll (request.config.getParams ());

        // Added after the config parameters, so this offer id replaces any offer_id they carry.
        paramMap.put ("offer_id", this.offerId);

        final BaseResponse response = new BaseResponse (ApiClient.sendJsonRequest ("loyaltysaveoffer", paramMap), false);

        // Only a successful reply gets a bundle; on failure the response is returned as built.
        if (response.isSuccess ())
        {
            final Bundle bundle = new Bundle ();
            bundle.putString ("com.dortevik.intent.extra.BUZZ_POINTS_OFFER_MESSAGE", response.getMessage ());
            response.bundle = bundle;
        }

        return response;
    }


}
