package app.account.offer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a list of offers.
 */
public class OfferList implements Serializable {

    /**
     * List of offers in the offer list.
     */
    public final List<Offer> offers;

    /**
     * Creates a list of offers from a JSON object.
     * @param json JSON object with information of the offers.
     * @throws JSONException
     */
    public OfferList(JSONObject json) throws JSONException {
        // A missing key gives an empty list, never null.
        if (!json.has("offers")) {
            offers = new ArrayList<Offer>(0);
        }
        else {
            JSONArray  array  = json.getJSONArray("offers");
            offers = new ArrayList<Offer>(array.length());
            // One malformed offer throws JSONException and fails the whole list rather than being
            // skipped.
            for (int i = 0; i < array.length(); i++) {
                offers.add(new Offer(array.getJSONObject(i)));
            }
        }
    }

    /**
     * Gets the list of offers.
     * @return List of offers.
     */
    public List<Offer> getOffers() {
        // Returns the field itself, so changes to it are seen by every holder of this list.
        return this.offers;
    }

}
