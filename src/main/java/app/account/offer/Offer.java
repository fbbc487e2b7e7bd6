package app.account.offer;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Offer implements Serializable {

  /**
   * Identifier of the offer.
   */
  public java.lang.String id;

  /**
   * Title of the offer.
   */
  public java.lang.String title;

  /**
   * Title of the merchant related to the offer.
   */
  public java.lang.String merchantTitle;

  /**
   * Expiration date of the offer.
   */
  public java.lang.String expiryDate;

  /**
   * Whether the user has saved the offer or not.
   */
  public boolean saved;

  /**
   * Hash of the image of the offer.
   */
  public java.lang.String imageHash;

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getMerchantTitle() {
    return merchantTitle;
  }

  public String getExpiryDate() {
    return expiryDate;
  }

  public boolean isSaved() {
    return this.saved;
  }

  public String getImageHash() {
    return imageHash;
  }

  public void setSaved(boolean saved) {
    this.saved = saved;
  }

  /**
   * Creates an offer from a JSON object.
   * @param json JSON object with information of the offer.
   * @throws JSONException
   */
  public Offer(JSONObject json) throws JSONException {
    // Every listed key is required, including merchantId, fiid and created, which are read only so
    // that their absence throws JSONException.
    this.id             = json.getString("id");
    this.title          = json.getString("title");
    json.getString("merchantId");
    this.merchantTitle = json.getString("merchantTitle");
    this.expiryDate     = json.getString("expiryDate");
    // getBoolean throws unless the value is a boolean or the text "true" or "false" in any case.
    this.saved          = json.getBoolean("saved");
    this.imageHash      = json.getString("imageHash");
    json.getString("fiid");
    json.getString("created");
  }

  /**
   * Leaves all fields null and saved false.
   */
  public Offer() {

  }

}
