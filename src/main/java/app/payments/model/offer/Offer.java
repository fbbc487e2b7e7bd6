/*
 * Serializable offer with display text, min and max amounts in one currency, choices, categories,
 * a terms link, start and end dates kept as strings, and an enabled flag.
 */
package app.payments.model.offer;

import java.io.Serializable;

public class Offer implements Serializable{

    public String title;
    public String description;
    public String imageUrl;
    public String identifier;
    public double minAmount;
    public double maxAmount;
    public String currency;
    public Choice[] choices;
    public String termsUrl;
    public OfferCategory[] categories;
    public String startDate;
    public String endDate;
    public boolean enabled;
}
