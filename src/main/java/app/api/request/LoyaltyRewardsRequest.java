/*
 * Requests the reward catalog near a location for one reward type from "loyaltyrewards". On
 * success it builds a RewardCatalog from the JSON reply and puts it in a fresh bundle on the
 * response. Location and type are fixed at construction and sent as strings.
 */
package app.api.request;

import android.location.Location;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import app.account.reward.RewardCatalog;
import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JoinRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import lombok.SneakyThrows;

/**
 * Buzz Points All Rewards Request
 *
 */
public class LoyaltyRewardsRequest extends SamiCall<BaseResponse> {

    public final String rewardType;
    public final Location location;

    public LoyaltyRewardsRequest(Location location, String rewardType) {
        super(3);
        timeout = 104;
        this.rewardType = rewardType;
        this.location = location;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig sessionConfiguration) {
        BaseRequest request = new JoinRequest(sessionConfiguration);
        // Converted with String.valueOf(double), so 40.5 becomes "40.5". A null location throws
        // NullPointerException before any request is sent.
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // Added after the config params so these three values override any config entries of the
        // same name.
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("reward_type", rewardType);
        BaseResponse response = new BaseResponse(ApiClient.send("loyaltyrewards", params), false);
        if (response.isSuccess()) {//parse response message
            Bundle bundle = new Bundle();
            // A message that is not a JSON object throws JSONException via @SneakyThrows, and no
            // bundle is attached.
            RewardCatalog catalog = new RewardCatalog(new JSONObject(response.getMessage()));
            bundle.putSerializable("com.dortevik.intent.extra.BUZZ_POINTS_ALL_REWARDS_BUNDLE", catalog);
            response.bundle = bundle;
        }
        return response;
    }
}
