package app.account.activity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor does not set date; ActivityFeed fills it from the enclosing group's
 * activityDate.
 */
public class Activity implements Serializable {

    /**
     * Date of the activity.
     */
   public java.lang.String date;

    /**
     * Icon of the activity.
     */
    public java.lang.String icon;

    /**
     * Title of the activity.
     */
    public java.lang.String title;

    /**
     * Points of the activity.
     */
    public int points;

    /**
     * Leaves every field null or zero until assigned.
     */
    public Activity() {
    }

    /*
     * Creates an activity from a JSON object.
     * @param json JSON object with information of the activity.
     *
     * @throws JSONException
     */
    public Activity(JSONObject json) throws JSONException {
        // Unstored keys are still required: getString and getInt throw JSONException when a key is
        // missing, so every listed key must be present for the activity to parse.
        json.getString("fiid");
        json.getString("pointEventId");
        json.getString("type");
        json.getString("subtype");
        this.icon                   = json.getString("icon");
        this.title                  = json.getString("title");
        json.getString("merchantID");
        this.points                 = json.getInt("points");
        json.getInt("missedPoints");
        json.getInt("bonusPoints");
        json.getInt("missedBonusPoints");
        json.getInt("transactionAmount");
        json.getInt("multiplier");
        json.getString("category");
        json.getString("couponImageURL");
        json.getString("couponTargetURL");
    }

    /**
     * Gets the icon of the activity.
     * @return Icon of the activity.
     */
    public String getIcon() {
        return this.icon;
    }

    /**
     * Gets the points of the activity.
     * @return Points of the activity.
     */
    public int getPoints() {
        return this.points;
    }

    /**
     * Gets the title of the activity.
     * @return Title of the activity.
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Gets the date of the activity.
     * @return Date of the activity.
     */
    public String getDate() {
        // Null after either constructor until setDate is called.
        return this.date;
    }

    /**
     * Sets the date of the activity.
     * @param date Date of the activity.
     */
    public void setDate(String date) {
        this.date = date;
    }

}
