/*
 * Loads the loyalty points balance, the user's offers and the purchased and redeemed rewards from
 * "loyaltydata", and writes each into the shared AccountDataStore instead of the response bundle.
 * The four values are stored one after another in that order, each as soon as it is parsed. A
 * JSONException part way through (escaping via @SneakyThrows) therefore leaves the earlier values
 * updated and the later ones unchanged.
 */
package app.api.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.offer.Offer;
import app.account.reward.RedeemedReward;
import app.account.reward.RedemptionReward;
import api.response.BaseResponse;
import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JoinRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import lombok.SneakyThrows;

/**
 * Buzz Points
 *
 */
public class LoyaltyDataRequest extends SamiCall<BaseResponse> {

    public LoyaltyDataRequest() {
        super(2);
    }

    /**
     * Reads the points, the offers and the purchased and redeemed rewards.
     */
    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig sessionConfiguration) {
        BaseRequest request = new JoinRequest(sessionConfiguration);
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        BaseResponse response = new BaseResponse(ApiClient.send("loyaltydata", params), false);
        if (response.isSuccess()) {// parse response message
            JSONObject jsonContainer = new JSONObject(response.getMessage());
            {
                // Defaults to 0 when the key is absent, so the stored balance is reset and not
                // left stale. A present but non-numeric value makes getInt throw.
                int points = 0;
                if (jsonContainer.has("points")) {
                    points = jsonContainer.getInt("points");
                }
                ((AccountDataStore) AppGlobals.hook).pointsBalance = points;
            }

            List<Offer> transfers;
            // A missing "myoffers" stores an empty list, clearing any offers from an earlier call.
            // Capacity is preset to the array length.
            if (jsonContainer.has("myoffers")) {
                JSONArray transferArray = jsonContainer.getJSONArray("myoffers");
                transfers = new ArrayList<Offer>(transferArray.length());
                for (int n = 0; n < transferArray.length(); n++) {
                    JSONObject transferOfferJSON = transferArray.getJSONObject(n);
                    Offer item = new Offer(transferOfferJSON);
                    transfers.add(item);
                }
            } else {
                transfers = new ArrayList<Offer>(0);
            }
            ((AccountDataStore) AppGlobals.hook).setMyOffers(transfers);

            List<RedeemedReward> notes;
            // When "myrewards" is present it must contain a "purchased" array, or getJSONArray
            // throws after the points and offers were already stored.
            if (jsonContainer.has("myrewards")) {
                JSONArray notesArray = jsonContainer
                        .getJSONObject("myrewards")
                        .getJSONArray("purchased");

                notes = new ArrayList<RedeemedReward>(notesArray.length());
                for (int n = 0; n < notesArray.length(); n++) {
                    JSONObject notesJSON = notesArray.getJSONObject(n);
                    RedeemedReward rewardNote = new RedeemedReward(notesJSON);
                    notes.add(rewardNote);
                }
            } else {
                notes = new ArrayList<RedeemedReward>(0);
            }
            ((AccountDataStore) AppGlobals.hook).setPurchasedRewards(notes);

            List<RedemptionReward> attachments;
            // "myrewards" is looked up again for the "redeemed" array. If it is present without
            // "redeemed" this throws after purchased rewards are stored; if it is absent the
            // result is an empty list.
            if (jsonContainer.has("myrewards")) {
                JSONArray attachArray = jsonContainer.getJSONObject("myrewards")
                        .getJSONArray("redeemed");
                attachments = new ArrayList<RedemptionReward>(attachArray.length());
                for (int n = 0; n < attachArray.length(); n++) {
                    JSONObject attachJSON = attachArray.getJSONObject(n);
                    RedemptionReward attachment = new RedemptionReward(attachJSON);
                    attachments.add(attachment);
                }
            } else {
                attachments = new ArrayList<RedemptionReward>(0);
            }
            ((AccountDataStore) AppGlobals.hook).setRedeemedRewards(attachments);
        }
        // All parsed data goes to the store; the returned response is the reply as received.
        return response;
    }
}
