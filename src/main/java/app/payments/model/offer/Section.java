package app.payments.model.offer;

import java.io.Serializable;

/**
 * Catalog section which groups offers.
 */
public class Section implements Serializable{

    public String name;
    public String description;
    /**
     * Offers grouped under this section; active is stored here but not checked.
     */
    public Offer[] offers;
    public boolean active;


}
