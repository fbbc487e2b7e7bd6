/*
 * Serializable postal address: two street lines, city, state and postal code.
 */
package app.payments.model.offer;

import java.io.Serializable;

public class ContactMedia implements Serializable{
    public String line1;
    public String line2;
    public String city;
    public String state;
    public String postalCode;

}
