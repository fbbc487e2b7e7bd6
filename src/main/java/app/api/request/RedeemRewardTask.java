/*
 * Redeems one loyalty reward. perform sends the reward's id and type in the loyaltyredeemreward
 * request, and on success parses the whole reply into a RedemptionReward placed in a new response
 * bundle. No stored state is updated here.
 */
package app.api.request;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.account.reward.RedemptionReward;
import app.account.reward.Reward;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JoinRequest;
import app.service.request.config.RequestConfig;
import lombok.SneakyThrows;

public class RedeemRewardTask extends SamiCall<BaseResponse> {

    public final Reward reward;

    public RedeemRewardTask(Reward reward) {
        super(6);
        this.timeout = 102;
        this.reward = reward;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig config) {
        BaseRequest joinRequest = new JoinRequest(config);
        // The reward's id and type are read before the request map is built, so reward must be
        // non-null.
        String id = this.reward.getId();
        String type = this.reward.getType();
        Map<String, String> buildRequestParams = AppGlobals.buildCommonParams();
        buildRequestParams.put("olddid", AppGlobals.config.getDeviceId());
        buildRequestParams.put("osversion", AppGlobals.config.getOsVersion());
        buildRequestParams.put("session", AppGlobals.config.session.text);
        buildRequestParams.putAll(joinRequest.config.getParams());
        buildRequestParams.put("reward_id", id);
        buildRequestParams.put("reward_type", type);
        BaseResponse baseResponse = new BaseResponse(ApiClient.sendJsonRequest("loyaltyredeemreward", buildRequestParams), false);
        if (baseResponse.isSuccess()) {
            Bundle bundle = new Bundle();
            // The full reply body, not a nested key, is the redemption record. Callers read it
            // under the BUZZ_POINTS_REWARD_DETAILS extra.
            bundle.putSerializable("com.dortevik.intent.extra.BUZZ_POINTS_REWARD_DETAILS", new RedemptionReward(new JSONObject(baseResponse.getMessage())));
            baseResponse.bundle = bundle;
        }
        return baseResponse;
    }
}
