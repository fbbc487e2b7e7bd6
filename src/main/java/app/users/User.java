package app.users;

import java.io.Serializable;

/**
 * A mobile user of the business, as listed by the mobileusers call.
 */
public class User implements Serializable {

    public String id;
    public String firstName;
    public String lastName;
    public String email;
    public boolean locked;
    public int failedAttempts;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
