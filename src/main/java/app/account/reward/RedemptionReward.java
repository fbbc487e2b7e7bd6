/*
 * Builds a reward from a redemption record that may arrive wrapped in a "redeemReward" object or
 * bare. It keeps both the redemption object and its nested "reward" object in final fields. Reward
 * fields are read from the nested object, and redemptionId from the outer one.
 */
package app.account.reward;

import app.res.Analytics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RedemptionReward extends Reward implements Serializable {

  public final JSONObject redemption;

  public final JSONObject reward;

  public RedemptionReward(JSONObject json) throws JSONException {
    // If the wrapper key is present, the inner object is used; otherwise json itself is treated as
    // the redemption.
    this.redemption = json.has("redeemReward") ? json.getJSONObject("redeemReward") : json;

    Analytics.optStringOrNull(this.redemption, "addressLine1");
    Analytics.optStringOrNull(this.redemption, "addressLine2");
    Analytics.optStringOrNull(this.redemption, "city");
    Analytics.optStringOrNull(this.redemption, "date");
    Analytics.optStringOrNull(this.redemption, "orderId");
    Analytics.optStringOrNull(this.redemption, "state");
    Analytics.optStringOrNull(this.redemption, "status");
    Analytics.optStringOrNull(this.redemption, "zipcode");

    this.reward = this.redemption.getJSONObject("reward");

    setId(Analytics.optStringOrNull(this.reward, "id"));
    // This reads from the outer redemption through its own field, so its position among the reward
    // reads does not matter.
    setRedemptionId(Analytics.optStringOrNull(this.redemption, "redemptionId"));
    setDescription(Analytics.optStringOrNull(this.reward, "description"));
    setMerchantId(Analytics.optStringOrNull(this.reward, "merchantID"));
    setMerchantName(Analytics.optStringOrNull(this.reward, "merchantName"));
    setTitle(Analytics.optStringOrNull(this.reward, "title"));
    setType(Analytics.optStringOrNull(this.reward, "type"));
    java.lang.String value = Analytics.optStringOrNull(this.reward, "value");
    if (value == null) {
      throw new JSONException("reward has no value");
    }
    // Float.valueOf throws NumberFormatException, not JSONException, for text that is not a
    // number.
    setValue(Float.valueOf(value));
    setPointsValue(this.reward.optInt("pointsValue"));
    setImageUri(Analytics.optStringOrNull(this.reward, "imageUri"));
    setViews(this.reward.optInt("views"));
    setRedemptions(this.reward.optInt("redemptions"));
    setPurchases(this.reward.optInt("purchases"));
    setStatus(Analytics.optStringOrNull(this.reward, "status"));
  }

  public void setStatus(java.lang.String status) {}

}
