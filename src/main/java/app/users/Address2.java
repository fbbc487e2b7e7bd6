package app.users;

import java.io.Serializable;

/**
 * Street and postal code only.
 */
public class Address2 implements Serializable {
    public String street;
    public String postalCode;
}
