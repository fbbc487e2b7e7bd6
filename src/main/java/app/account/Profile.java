package app.account;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a user's profile.
 */
public class Profile implements Serializable {

    /**
     * First name of the user.
     */
    public String  firstName;

    /**
     * Last name of the user.
     */
    public String  lastName;

    /**
     * Email of the user. Can be "null" if not specified by the user.
     */
    public String  email;

    /**
     * Mobile phone of the user. Can be "null" if not specified
     * by the user.
     */
    public String  mobilePhone;

    /**
     * Last four digits of the SSN of the user. Can be "null" if not specified
     * by the user.
     */
    public String  last4Ssn;

    /**
     * Creates a profile from a JSON object.
     * @param json JSON object with information of the profile.
     * @throws JSONException
     */
    public Profile(JSONObject json) throws JSONException {
        // These four keys are read only to require them: a missing one makes getString throw
        // JSONException and no profile is built.
        json.getString("termsconditionsURL");
        json.getString("privacyURL");
        json.getString("helpPhone");
        json.getString("helpEmail");
        // Every name and contact key is required too; the getters treat the text "null" as an
        // empty value.
        this.firstName      = json.getString("firstname");
        this.lastName       = json.getString("lastname");
        this.email          = json.getString("email");
        this.mobilePhone    = json.getString("mobilePhone");
        this.last4Ssn       = json.getString("last4ssn");
    }

    /**
     * Gets the email of the user.
     * @return Email of the user.
     */
    public String getEmail() {
        // The comparison ignores case, so "NULL" and "Null" also give an empty string; the field
        // itself is left unchanged.
        return this.email.equalsIgnoreCase("null") ? "" : this.email;
    }

    /**
     * Gets the last four digits of the SSN of the user.
     * @return The last four digits of the SSN of the user.
     */
    public String getLast4Ssn() {
        return this.last4Ssn.equalsIgnoreCase("null") ? "" : this.last4Ssn;
    }

    /**
     * Gets the mobile phone number of the user.
     * @return Mobile phone number of the user.
     */
    public String getMobilePhone() {
        return this.mobilePhone.equalsIgnoreCase("null") ? "" : this.mobilePhone;
    }

    /**
     * Gets the first name of the user.
     * @return First name of the user.
     */
    public String getFirstName() {
        return this.firstName.equalsIgnoreCase("null") ? "" : this.firstName;
    }

    /**
     * Gets the last name of the user.
     * @return Last name of the user.
     */
    public String getLastName() {
        return this.lastName.equalsIgnoreCase("null") ? "" : this.lastName;
    }

}
