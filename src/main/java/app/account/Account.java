package app.account;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a user's account.
 */
public class Account implements Serializable {

    public  boolean     registered;
    public  boolean     verified;

    public  String      token;
    public  String      stamp;
    public  String      email;

    public  int         points;

    public static Account instance;

    /**
     * @return The instance of the account.
     */
    public static Account getInstance() {
        // Created on the first call and shared afterwards; no JSON is needed to create it.
        if (instance == null) {
            instance = new Account();
        }
        return instance;
    }

    /**
     * Updates information in the object account, from a JSON object.
     * @param json JSON object with the information of the account.
     * @return This account, after it has been updated.
     * @throws JSONException
     */
    public Account updateFrom(JSONObject json) throws JSONException {
        // All four keys are required. A missing one throws JSONException after the fields before
        // it are already overwritten. The token and stamp fields are never touched here.
        this.registered = json.getBoolean("registered");
        this.verified   = json.getBoolean("verified");
        this.email      = json.getString("email");
        this.points     = json.getInt("points");
        return this;
    }

}
