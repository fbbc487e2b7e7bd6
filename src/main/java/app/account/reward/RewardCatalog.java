package app.account.reward;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds three independent reward groups; each list is non-null after construction and empty when
 * its key is absent.
 */
public class RewardCatalog implements Serializable {

  /**
   * List of merchant rewards.
   */
  public final List<Reward> merchant;


  /**
   * List of national rewards.
   */
  public final List<Reward> national;

  /**
   * List of charity rewards.
   */
  public final List<Reward> charity;

  /**
   * Creates a catalog of rewards from a JSON object.
   * @param json JSON object with information of the rewards.
   * @throws JSONException
   */
  public RewardCatalog(JSONObject json) throws JSONException {
    // A missing key gives an empty list, but a present key whose value is not an array throws
    // JSONException.
    if (!json.has("merchant")) {
      this.merchant = new ArrayList<Reward>(0);
    }
    else {
      JSONArray merchantArray = json.getJSONArray("merchant");
      this.merchant = new ArrayList<Reward>(merchantArray.length());
      // Any reward lacking a required key throws and aborts the whole catalog, not just its group.
      // For example, two merchant entries and no other keys give sizes 2, 0 and 0.
      for (int i = 0; i < merchantArray.length(); i++) {
        this.merchant.add(new Reward(merchantArray.getJSONObject(i)));
      }
    }
    if (!json.has("national")) {
      this.national = new ArrayList<Reward>(0);
    }
    else {
      JSONArray nationalArray = json.getJSONArray("national");
      this.national = new ArrayList<Reward>(nationalArray.length());
      for (int i = 0; i < nationalArray.length(); i++) {
        this.national.add(new Reward(nationalArray.getJSONObject(i)));
      }
    }
    if (!json.has("charity")) {
      this.charity = new ArrayList<Reward>(0);
    }
    else {
      JSONArray charityArray = json.getJSONArray("charity");
      this.charity = new ArrayList<Reward>(charityArray.length());
      for (int i = 0; i < charityArray.length(); i++) {
        this.charity.add(new Reward(charityArray.getJSONObject(i)));
      }
    }
  }

  /**
   * Gets the list of charity rewards.
   * @return List of charity rewards.
   */
  public List<Reward> getCharity() {
    return this.charity;
  }

  /**
   * Gets the list of merchant rewards.
   * @return List of merchant rewards.
   */
  public List<Reward> getMerchant() {
    return this.merchant;
  }

  /**
   * Gets the list of national rewards.
   * @return List of national rewards.
   */
  public List<Reward> getNational() {
    return this.national;
  }

}
