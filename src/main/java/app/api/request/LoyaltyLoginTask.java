/*
 * Signs the user in to the loyalty program and caches what the reply returns. perform sends
 * loyaltylogin, and on success stores the points balance, offers, purchased rewards and redeemed
 * rewards in the AccountDataStore reached through AppGlobals.hook. The same reply then updates the
 * Account singleton, and its return value goes into the response bundle. A failed login changes no
 * stored state.
 */
package app.api.request;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.account.Account;
import app.account.offer.Offer;
import app.account.reward.RedeemedReward;
import app.account.reward.RedemptionReward;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JoinRequest;
import app.service.request.config.RequestConfig;
import app.model.store.AccountDataStore;
import lombok.SneakyThrows;

public class LoyaltyLoginTask extends SamiCall<BaseResponse> {

    public LoyaltyLoginTask() {
        super(8807);
        timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig config) {
        BaseRequest joinRequest = new JoinRequest(config);
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(joinRequest.config.getParams());
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("loyaltylogin", params), false);
        // AppGlobals.hook is cast to AccountDataStore for every update below, so any other object
        // there throws ClassCastException.
        if (response.isSuccess()) {
            // A missing points key stores 0; for example, a reply of {"points":120} stores 120.
            JSONObject jsonObject = new JSONObject(response.getMessage());
            ((AccountDataStore) AppGlobals.hook).pointsBalance = jsonObject.has("points") ? jsonObject.getInt("points") : 0;
            List<Offer> offers;
            // The single counter i serves all three loops and is reset by each for statement.
            int i;
            if (jsonObject.has("myoffers")) {
                JSONArray offersArray = jsonObject.getJSONArray("myoffers");
                offers = new ArrayList(offersArray.length());
                for (i = 0; i < offersArray.length(); i++) {
                    offers.add(new Offer(offersArray.getJSONObject(i)));
                }
            } else {
                // Absent offers still replace the stored list with an empty one, so offers from an
                // earlier login do not remain. Both reward lists are handled the same way.
                offers = new ArrayList(0);
            }
            ((AccountDataStore) AppGlobals.hook).setMyOffers(offers);
            List<RedeemedReward> rewards;
            if (jsonObject.has("myrewards")) {
                // When myrewards exists it must hold a purchased array, otherwise getJSONArray
                // throws and SneakyThrows passes the exception on.
                JSONArray purchasedArray = jsonObject.getJSONObject("myrewards").getJSONArray("purchased");
                rewards = new ArrayList(purchasedArray.length());
                for (i = 0; i < purchasedArray.length(); i++) {
                    rewards.add(new RedeemedReward(purchasedArray.getJSONObject(i)));
                }
            } else {
                rewards = new ArrayList(0);
            }
            ((AccountDataStore) AppGlobals.hook).setPurchasedRewards(rewards);
            List<RedemptionReward> purchasedRewards;
            // Also requires a redeemed array inside myrewards. The presence of myrewards does not
            // guarantee either array.
            if (jsonObject.has("myrewards")) {
                // Items from "redeemed" become RedemptionReward and go to setRedeemedRewards;
                // "purchased" items went to setPurchasedRewards above.
                JSONArray redeemedArray = jsonObject.getJSONObject("myrewards").getJSONArray("redeemed");
                purchasedRewards = new ArrayList(redeemedArray.length());
                for (i = 0; i < redeemedArray.length(); i++) {
                    purchasedRewards.add(new RedemptionReward(redeemedArray.getJSONObject(i)));
                }
            } else {
                purchasedRewards = new ArrayList(0);
            }
            ((AccountDataStore) AppGlobals.hook).setRedeemedRewards(purchasedRewards);
            Bundle data = new Bundle();
            // The message is parsed a second time, so Account works on its own JSONObject.
            // The bundle holds whatever updateFrom returns.
            data.putSerializable("com.dortevik.intent.extra.BUZZ_POINTS_LOGIN_STATUS", Account.getInstance().updateFrom(new JSONObject(response.getMessage())));
            // Replaces the response bundle. Callers read the login status under the
            // BUZZ_POINTS_LOGIN_STATUS extra.
            response.bundle = data;
        }
        return response;
    }
}
