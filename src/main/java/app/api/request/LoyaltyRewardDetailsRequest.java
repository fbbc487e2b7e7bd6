/*
 * Sends the reward's id and type, together with the common device and session parameters from a
 * JoinRequest config, to the loyaltyrewarddetails endpoint. The response object itself is
 * returned, with a bundle attached only when the call succeeds.
 */
package app.api.request;

import android.os.Bundle;

import app.core.AppGlobals;
import app.account.reward.Message;
import app.account.reward.Reward;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JoinRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

/**
 * Fetches details of one reward by its id and type. On success, a Message built from the raw body
 * goes into a new bundle.
 */
public class LoyaltyRewardDetailsRequest extends SamiCall<BaseResponse>
{
    /**
     * Its id and type are read when perform runs, so a null reward fails before the call is sent.
     */
    public final Reward reward;

    public LoyaltyRewardDetailsRequest(final Reward reward)
    {
        super(4);
        timeout = 104;
        this.reward = reward;
    }

    @Override
    public BaseResponse perform(RequestConfig config)
    {
        final BaseRequest request = new JoinRequest(config);
        final String rewardId = reward.getId();
        final String rewardType = reward.getType();

        // params
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        // osVersion is read here as a field, whereas the other requests in this package call
        // getOsVersion.
        params.put("osversion", AppGlobals.config.osVersion);
        params.put("session", AppGlobals.config.session.text);
        params.putAll( request.config.getParams()); // request params
        params.put("reward_id", rewardId);
        // Set after putAll, so reward_id and reward_type override any keys of the same name from
        // the request config.
        params.put("reward_type", rewardType);

        // call api
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("loyaltyrewarddetails", params), false);
        if (response.isSuccess())
        {
            // parse message body
            final Message result = new Message(response.getMessage());

            // return bundle
            final Bundle bundle = new Bundle();
            bundle.putSerializable("com.dortevik.intent.extra.BUZZ_POINTS_REWARD_DETAILS", result);

            response.bundle = bundle;
        }

        return response;
    }
}
