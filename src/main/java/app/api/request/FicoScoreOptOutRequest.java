/*
 * Posts a score opt-out to "fico_score_opt_out" and, on success, copies the reply message as a
 * string into the response bundle under the opt-out message key.
 */
package app.api.request;

import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.OfferRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

/**
 * FICO score opt out request
 *
 */
public class FicoScoreOptOutRequest extends SamiCall<BaseResponse> {


    public FicoScoreOptOutRequest() {
        super(2);
        timeout = 104;
    }

    @Override
    public BaseResponse perform(RequestConfig sessionConfiguration) {
        // All parameters come from one buildRequestParams call on an OfferRequest built from the
        // same session config; no per-key puts follow.
        Map<String, String> params = AppGlobals.buildRequestParams(new OfferRequest(sessionConfiguration));
        BaseResponse response = new BaseResponse(ApiClient.send("fico_score_opt_out", params), false);
        if (response.isSuccess()) {
            response.getBundle().putString("com.dortevik.intent.extra.fico.OPTOUT_MESSAGE", response.getMessage());
        }
        return response;
    }

}
