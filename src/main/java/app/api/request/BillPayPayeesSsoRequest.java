/*
 * Asks the "billpay_payees_sso" endpoint for single sign on data and, on success, places the
 * parsed result in a fresh bundle on the response. The parameters are built like the other calls:
 * common params, device id, OS version, session, then the GoalRequest config.
 */
package app.api.request;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.payments.parser.PaymentJsonParser;
import app.request.BaseRequest;
import app.request.GoalRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import lombok.SneakyThrows;

/**
 * Single sign on payees
 *
 */
public class BillPayPayeesSsoRequest extends SamiCall<BaseResponse> {

    public BillPayPayeesSsoRequest() {
        super(5);
        timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig sessionConfiguration) {
        BaseRequest request = new GoalRequest(sessionConfiguration);
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        // Added last, so its keys win over any same-named entries put above.
        params.putAll(request.config.getParams());
        BaseResponse response = new BaseResponse(ApiClient.send("billpay_payees_sso", params), true);
        if (response.isSuccess()) {//parse response message
            Bundle bundle = new Bundle();
            // A message that is not a JSON object throws JSONException through @SneakyThrows
            // before the bundle is attached, so the caller gets the exception instead of a
            // response.
            bundle.putSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA",
                    PaymentJsonParser.parseWebRequest(new JSONObject(response.getMessage())));
            response.bundle = bundle;
        }
        return response;
    }
}
