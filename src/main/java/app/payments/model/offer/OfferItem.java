/*
 * Serializable key and value string pair listed within an OfferCategory.
 */
package app.payments.model.offer;

import java.io.Serializable;

public class OfferItem implements Serializable{


        public String key;
        public String value;
    }
