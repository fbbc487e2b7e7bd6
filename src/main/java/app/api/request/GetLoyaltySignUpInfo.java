/*
 * Loads loyalty sign-up information and passes it back as a Profile. perform sends the shared
 * session parameters to loyaltysignupinfo. On success it parses the message as a JSON object,
 * builds a Profile from it and puts that Profile in the response bundle under the sign-up info
 * extra.
 */
package app.api.request;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.account.Profile;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JoinRequest;
import app.service.request.config.RequestConfig;
import lombok.SneakyThrows;

public class GetLoyaltySignUpInfo extends SamiCall<BaseResponse> {

    // Construct -------------------------------------------------------------------------------

    public GetLoyaltySignUpInfo() {
        super(8814);
        timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig config) {

        final BaseRequest request = new JoinRequest(config);

        final Map<String, String> map = AppGlobals.buildCommonParams();
        map.put("olddid", AppGlobals.config.getAndroidId());
        map.put("osversion", AppGlobals.config.getOsVersion());
        map.put("session", AppGlobals.config.session.text);
        map.putAll(request.config.getParams());

        // A failed response is returned unchanged, without a bundle.
        final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("loyaltysignupinfo", map), false);

        if (response.isSuccess()) {

            final Bundle bundle = new Bundle();

            // A reply that is not a JSON object throws JSONException, which SneakyThrows lets
            // leave perform unchecked.
            final JSONObject json = new JSONObject(response.getMessage());
            final Profile signUpInfo = new Profile(json);

            bundle.putSerializable("com.dortevik.intent.extra.EXTRA_BUZZ_POINTS_SIGN_UP_INFO", signUpInfo);

            response.bundle = bundle;
        }

        return response;
    }
}
