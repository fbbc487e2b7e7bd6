package app.users;

import java.io.Serializable;

/**
 * A wire bank: ABA routing number and name, with no behaviour.
 */
public class Option implements Serializable {
    public String routingNumber;
    public String name;
}
