package app.account.reward;

import app.res.Analytics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemedReward extends Reward implements Serializable {

  public RedeemedReward () {}

  /**
   * Uses the no-argument Reward constructor, so the required-key checks in Reward(JSONObject) do
   * not apply.
   */
  public RedeemedReward(JSONObject json) throws JSONException {
    Analytics.optString(json, "addressLine1");
    Analytics.optString(json, "addressLine2");
    Analytics.optString(json, "city");
    Analytics.optString(json, "date");
    Analytics.optString(json, "orderId");
    setRedemptionId(Analytics.optString(json, "redemptionId"));
    Analytics.optString(json, "state");
    Analytics.optString(json, "status");
    Analytics.optString(json, "zipcode");

    // From here on json is the nested reward object; redemptionId comes from the outer redemption.
    // A missing "reward" throws JSONException.
    json = json.getJSONObject("reward");

    setId(Analytics.optString(json, "id"));
    setDescription(Analytics.optString(json, "description"));
    setMerchantId(Analytics.optString(json, "merchantID"));
    setMerchantName(Analytics.optString(json, "merchantName"));
    setTitle(Analytics.optString(json, "title"));
    setType(Analytics.optString(json, "type"));
    // Float.valueOf throws NumberFormatException for non-numeric text.
    setValue(Float.valueOf(Analytics.optString(json, "value")));
    setPointsValue(json.optInt("pointsValue"));
    setImageUri(Analytics.optString(json, "imageUri"));
    setViews(json.optInt("views"));
    setRedemptions(json.optInt("redemptions"));
    setPurchases(json.optInt("purchases"));
    setStatus(Analytics.optString(json, "status"));
  }

  public void setStatus(java.lang.String status) {}

}
