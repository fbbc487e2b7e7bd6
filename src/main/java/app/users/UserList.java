/*
 * Turns a JSON array of user objects into User instances in array order, copying id, names, email,
 * lock state and failed-login count.
 */
package app.users;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a list of users.
 */
public class UserList implements Serializable {

    public List<User> users;

    /**
     * The list is filled locally and assigned only at the end, so if any element fails to parse,
     * the constructor throws and no UserList is produced.
     */
    public UserList(final JSONArray json) throws JSONException {
        List<User> users = new ArrayList<User>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonUser = json.getJSONObject(i);
            User user = new User();
            // isNull is true both for an absent key and for a JSON null, so either case leaves the
            // field null instead of throwing.
            user.id = jsonUser.isNull("id") ? null : jsonUser.getString("id");
            if (!jsonUser.isNull("organization_id")) {
                jsonUser.getString("organization_id");
            }
            if (!jsonUser.isNull("login")) {
                jsonUser.getString("login");
            }
            user.firstName = jsonUser.isNull("firstname") ? null : jsonUser.getString("firstname");
            user.lastName = jsonUser.isNull("lastname") ? null : jsonUser.getString("lastname");
            if (!jsonUser.isNull("phone")) {
                jsonUser.getString("phone");
            }
            user.email = jsonUser.isNull("email") ? null : jsonUser.getString("email");
            if (!jsonUser.isNull("street1")) {
                jsonUser.getString("street1");
            }
            if (!jsonUser.isNull("street2")) {
                jsonUser.getString("street2");
            }
            if (!jsonUser.isNull("city")) {
                jsonUser.getString("city");
            }
            if (!jsonUser.isNull("state")) {
                jsonUser.getString("state");
            }
            if (!jsonUser.isNull("zip_code")) {
                jsonUser.getString("zip_code");
            }
            if (!jsonUser.isNull("business_id")) {
                jsonUser.getString("business_id");
            }
            // Absent or null values fall back to defaults: {"is_locked": null} gives locked false,
            // and a missing "invalid_number_of_logins" gives failedAttempts 0.
            user.locked = jsonUser.isNull("is_locked") ? false : jsonUser.getBoolean("is_locked");
            user.failedAttempts = jsonUser.isNull("invalid_number_of_logins") ? 0 : jsonUser.getInt("invalid_number_of_logins");
            users.add(user);
        }
        this.users = users;
    }

    /**
     * Leaves users null.
     */
    public UserList() {
    }
}
