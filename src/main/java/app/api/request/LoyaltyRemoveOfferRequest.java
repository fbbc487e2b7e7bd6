/*
 * Removes a saved loyalty offer through the loyaltyremoveoffer endpoint and, on success, attaches
 * the server's message to the response bundle under the offer-message extra key for the caller to
 * read. The offer id is fixed per instance; the second constructor lets the caller choose the
 * request code instead of the default.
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
 * @details Removes a saved loyalty offer
 */
public class LoyaltyRemoveOfferRequest extends SamiCall<BaseResponse>
{

    /////// Member Variables ///////

    public final String offerId;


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

        // Set after the config parameters so offer_id always reflects this request's offer.
        paramMap.put ("offer_id", this.offerId);

        final BaseResponse response = new BaseResponse (ApiClient.sendJsonRequest ("loyaltyremoveoffer", paramMap), false);

        if (response.isSuccess ())
        {
            // A fresh Bundle replaces whatever bundle the response held; failed replies keep
            // theirs untouched.
            final Bundle bundle = new Bundle ();
            bundle.putString ("com.dortevik.intent.extra.BUZZ_POINTS_OFFER_MESSAGE", response.getMessage ());
            response.bundle = bundle;
        }

        return response;
    }


    public LoyaltyRemoveOfferRequest (final String offerId)
    {
        super (11);
        this.timeout = 107;
        this.offerId = offerId;
    }

    /**
     * Same timeout and offer id handling as the one-argument constructor; only the code passed to
     * SamiCall differs.
     */
    public LoyaltyRemoveOfferRequest (final int responseCode, final String offerId)
    {
        super (responseCode);
        this.timeout = 107;
        this.offerId = offerId;
    }


}
