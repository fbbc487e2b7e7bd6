/*
 * Serializable contact whose string form puts a nickname or last name before the display name.
 */
package app.payments.model.transfer;

import android.text.TextUtils;

import java.io.Serializable;

public class Contact implements Serializable {

    public String id;
    public String firstName;
    public String lastName;
    public String nickname;
    public String displayName;
    public String email;
    public boolean favorite;

    public Contact() {}

    @Override
    public String toString() {
        // A null or empty displayName gives "". Otherwise nickname wins over lastName, so nickname
        // "Bo", lastName "Lee" and displayName "Robert" give "Bo Robert", and without a nickname
        // "Lee Robert".
        if(TextUtils.isEmpty(displayName)) {
            return "";
        }
        String name = "";
        name += nickname != null && !nickname.isEmpty() ? nickname + " ":
                lastName != null && !lastName.isEmpty() ? lastName + " " : "";
        name += displayName;
        return name;
    }
}
