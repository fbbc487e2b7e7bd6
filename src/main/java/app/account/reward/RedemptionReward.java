package app.account.reward;

import app.res.Analytics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RedemptionReward extends Reward implements Serializable {

  public final JSONObject redemption;

  public final JSONObject reward;

  public RedemptionReward(JSONObject json) throws JSONException {
    // Accepts the redemption wrapped under "redeemReward" or given directly; both shapes end up in
    // redemption.
    this.redemption = json.has("redeemReward") ? json.getJSONObject("redeemReward") : json;

    Analytics.optString(this.redemption, "addressLine1");
    Analytics.optString(this.redemption, "addressLine2");
    Analytics.optString(this.redemption, "city");
    Analytics.optString(this.redemption, "date");
    Analytics.optString(this.redemption, "orderId");
    Analytics.optString(this.redemption, "state");
    Analytics.optString(this.redemption, "status");
    Analytics.optString(this.redemption, "zipcode");

    // Required: getJSONObject throws JSONException when it is missing. Reward fields come from
    // here, except redemptionId, which comes from redemption.
    this.reward = this.redemption.getJSONObject("reward");

    setId(Analytics.optString(this.reward, "id"));
    setRedemptionId(Analytics.optString(this.redemption, "redemptionId"));
    setDescription(Analytics.optString(this.reward, "description"));
    setMerchantId(Analytics.optString(this.reward, "merchantID"));
    setMerchantName(Analytics.optString(this.reward, "merchantName"));
    setTitle(Analytics.optString(this.reward, "title"));
    setType(Analytics.optString(this.reward, "type"));
    setValue(Float.valueOf(Analytics.optString(this.reward, "value")));
    // optInt gives 0 when a count is missing or not numeric, whereas non-numeric value text throws
    // NumberFormatException.
    setPointsValue(this.reward.optInt("pointsValue"));
    setImageUri(Analytics.optString(this.reward, "imageUri"));
    setViews(this.reward.optInt("views"));
    setRedemptions(this.reward.optInt("redemptions"));
    setPurchases(this.reward.optInt("purchases"));
    setStatus(Analytics.optString(this.reward, "status"));
  }

  public void setStatus(java.lang.String status) {}

}
