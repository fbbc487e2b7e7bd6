package app.users;

import java.io.Serializable;

/**
 * Street and postal code, or the ABA routing number and name of a wire bank.
 */
public class BankAddress implements Serializable {
    public String street;
    public String postalCode;
    public String routingNumber;
    public String name;
}
