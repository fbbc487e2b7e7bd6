package app.account.reward;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Reward implements Serializable {

  /**
   * Identifier of the reward.
   */
  public java.lang.String id;

  /**
   * Type of the reward.
   */
  public java.lang.String type;

  /**
   * Points of the reward.
   */
  public int pointsValue;

  /**
   * Title of the reward.
   */
  public java.lang.String title;

  /**
   * Image of the reward.
   */
  public java.lang.String imageUri;

  /**
   * Creates a reward from a JSON object.
   * @param json JSON object with information of the reward.
   * @throws JSONException
   */
  public Reward(JSONObject json) throws JSONException {
    // Every listed key is required, and value must parse as a float or Float.valueOf throws
    // NumberFormatException. Value, description, merchant and status keys are only checked, not
    // kept.
    this.id          = json.getString("id");
    this.type        = json.getString("type");
    Float.valueOf(json.getString("value"));
    json.getString("description");
    // getInt throws JSONException when pointsValue is missing or not a number.
    this.pointsValue = json.getInt("pointsValue");
    this.title       = json.getString("title");
    this.imageUri    = json.getString("imageUri");
    json.getString("merchantID");
    json.getString("merchantName");
    json.getString("status");
  }

  public String getId() {
    return this.id;
  }

  /**
   * Gets the image of the reward.
   * @return Image of the reward.
   */
  public String getImageUri() {
    return this.imageUri;
  }


  public void setValue(float value) {}


  public void setPointsValue(int pointsValue) {
    this.pointsValue = pointsValue;
  }


  public void setDescription(java.lang.String description) {

  }



  public int getPointsValue() {
    return this.pointsValue;
  }


  public void setPurchases(int purchases) {

  }


  public void setId(java.lang.String id) {
    this.id = id;
  }


  /**
   * Gets the title of the reward.
   * @return Title of the reward.
   */
  public String getTitle() {
    return this.title;
  }


  public void setImageUri(java.lang.String imageUri) {
    this.imageUri = imageUri;
  }

  public void setRedemptions(int redemptions) {

  }

  public void setMerchantId(java.lang.String merchantId) {

  }

  public void setViews(int views) {

  }

  public void setMerchantName(java.lang.String merchantName) {

  }

  public void setRedemptionId(java.lang.String redemptionId) {

  }

  public void setTitle(java.lang.String title) {
    this.title = title;
  }


  /**
   * Gets the type of the reward.
   * @return Type of the reward.
   */
  public String getType() {
    return this.type;
  }

  public void setType(java.lang.String type) {
    this.type = type;
  }

  /**
   * Leaves all fields null or zero; subclasses start from here and fill fields through the
   * setters.
   */
  public Reward() {

  }

}
