/*
 * Builds a reward from a redemption record. A few fields come from the outer object and the rest
 * from its nested "reward" object.
 */
package app.account.reward;

import app.res.Analytics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemedReward extends Reward implements Serializable {

  public RedeemedReward () {}

  public RedeemedReward(JSONObject json) throws JSONException {
    Analytics.optStringOrNull(json, "addressLine1");
    Analytics.optStringOrNull(json, "addressLine2");
    Analytics.optStringOrNull(json, "city");
    Analytics.optStringOrNull(json, "date");
    Analytics.optStringOrNull(json, "orderId");
    setRedemptionId(Analytics.optStringOrNull(json, "redemptionId"));
    Analytics.optStringOrNull(json, "state");
    Analytics.optStringOrNull(json, "status");
    Analytics.optStringOrNull(json, "zipcode");

    // From here on, json is the nested reward, so the redemptionId read must stay above this line.
    // A missing "reward" object makes getJSONObject throw JSONException.
    json = json.getJSONObject("reward");

    setId(Analytics.optStringOrNull(json, "id"));
    setDescription(Analytics.optStringOrNull(json, "description"));
    setMerchantId(Analytics.optStringOrNull(json, "merchantID"));
    setMerchantName(Analytics.optStringOrNull(json, "merchantName"));
    setTitle(Analytics.optStringOrNull(json, "title"));
    setType(Analytics.optStringOrNull(json, "type"));
    String value = Analytics.optStringOrNull(json, "value");
    if (value == null) {
      throw new JSONException("No value for value");
    }
    // A null value throws JSONException above. Any other text goes through Float.valueOf, so
    // "12.5" gives 12.5f, and non-numeric text throws NumberFormatException instead.
    setValue(Float.valueOf(value));
    // optInt yields 0 when the key is missing or not a number, so these counts do not fail the
    // parse.
    setPointsValue(json.optInt("pointsValue"));
    setImageUri(Analytics.optStringOrNull(json, "imageUri"));
    setViews(json.optInt("views"));
    setRedemptions(json.optInt("redemptions"));
    setPurchases(json.optInt("purchases"));
    setStatus(Analytics.optStringOrNull(json, "status"));
  }

  public void setStatus(java.lang.String status) {}

}
