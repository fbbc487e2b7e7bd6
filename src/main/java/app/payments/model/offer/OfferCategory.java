package app.payments.model.offer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Offer category, with name and a list of items.
 */
public class OfferCategory implements Serializable {
    public String name;
    /**
     * Key-value details of this category; null until assigned.
     */
    public ArrayList<OfferItem> items;

}
