/*
 * Serializable mailing-address fields; toString gives "name, city, state postalCode", leaving out
 * line1.
 */
package bank.payments.address;

import java.io.Serializable;

public final class PostalAddress implements Serializable {
    public String name;
    public String line1;
    public String city;
    public String state;
    public String postalCode;

    @Override
    public String toString() {
        return name + ", " + city + ", " + state + " " + postalCode;
    }

}
