/*
 * Loads the loyalty activity feed from the "loyaltyactivities" endpoint. On success the JSON
 * message is parsed into an ActivityFeed and put, under an intent extra key, in a new Bundle
 * attached to the response; nothing is written to the shared store, and a failed response is
 * returned without a bundle being set.
 */
package app.api.request;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import lombok.SneakyThrows;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.account.activity.ActivityFeed;
import api.response.BaseResponse;
import app.request.BaseRequest;
import app.request.JoinRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

public class LoyaltyActivitiesTask extends SamiCall<BaseResponse> {
    public LoyaltyActivitiesTask() {
        super(12);
        this.timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig reqConf) {
        BaseRequest request = new JoinRequest(reqConf);
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("loyaltyactivities", params), false);
        if (response.isSuccess()) {
            Bundle bundle = new Bundle();
            // putSerializable requires ActivityFeed to be Serializable; a message that is not a
            // JSON object makes JSONObject throw, and @SneakyThrows lets that escape.
            bundle.putSerializable("com.dortevik.intent.extra.BUZZ_POINTS_ALL_OFFERS", new ActivityFeed(new JSONObject(response.getMessage())));
            // The field is replaced, not merged, so extras already on the response are dropped.
            response.bundle = bundle;
        }
        return response;
    }
}
