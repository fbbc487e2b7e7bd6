package app.payments;

import e.g.f.l.ids.Identifier;

import bank.payments.schedule.Named;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An option giving directions on what to do with a payment that lands on a non-business day.
 */
public class NonBusinessDayOption implements Serializable, Named {
    public final Identifier id;
    public final String name;

    /**
     * Both "deliveryoption_id" and "deliveryoptionName" are required; a missing one throws
     * JSONException.
     */
    public NonBusinessDayOption(final JSONObject element) throws JSONException {
        this.id = new Identifier(element.getString("deliveryoption_id"));
        this.name = element.getString("deliveryoptionName");
    }

    @Override
    public Identifier getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Returns the name, so the option shows as its name wherever it is turned into text.
        return this.name;
    }
}
