/*
 * Describes one payment card, with its identity, number, holders, expiry, image, two flags and its
 * list of controls, decoded from a JSON object by the nested converter. The converter reads every
 * field as required, so a missing key or a wrongly typed value throws from the JSON getters.
 * Holders are read as strings and controls go through CardControl's converter, which recurses into
 * grouped controls. Both lists are stored as read-only wrappers.
 */
package app.cards.controls2;

import e.g.f.l.ids.Identifier;
import app.value.convert.IdentityConverter;
import app.value.convert.JsonListConverter.JsonElementReader.JsonObjectReader;
import app.value.convert.JsonListConverter.JsonElementReader.JsonStringReader;
import app.value.convert.JsonObjectConverter;
import lombok.SneakyThrows;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CardInfo implements Serializable {

    public final Identifier id;

    public final String number;

    public final String numberEnding;

    public final List<String> cardHolders;

    public final String expiration;

    public final String image;

    public final boolean enabled;

    public final boolean readOnly;

    public final List<CardControl<?>> controls;

    public CardInfo(Identifier id, String number, String numberEnding, List<String> cardHolders, String expiration, String image, boolean enabled, boolean readOnly, List<CardControl<?>> controls) {
        this.id = id;
        this.number = number;
        this.numberEnding = numberEnding;
        this.cardHolders = cardHolders;
        this.expiration = expiration;
        this.image = image;
        this.enabled = enabled;
        this.readOnly = readOnly;
        this.controls = controls;
    }

    public static final class CardInfoConverter implements JsonObjectConverter {

        @Override
        @SneakyThrows
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Object convert(Object pSource) {
            JSONObject data = (JSONObject) pSource;

            Identifier id = new Identifier(data.getString("card_id"));

            String number = data.getString("card_number");

            String numberEnding = data.getString("card_number_ending");

            List<String> cardHolders;
            {
                // Reads each "card_holders" entry as a string and keeps array order; an empty
                // array gives an empty list.
                JsonStringReader elementReader = JsonStringReader.getInstance();

                IdentityConverter elementConverter = IdentityConverter.getInstance();

                JSONArray array = data.getJSONArray("card_holders");

                int length = array.length();

                // The raw list lets the loop add Object values, and its capacity is the array
                // length because each entry adds exactly one item.
                List value = new ArrayList<>(length);

                for (int i = 0; i < length; i++) {
                    Object temp = elementReader.read(array, i);

                    elementConverter.convert(temp);

                    value.add(temp);
                }

                cardHolders = Collections.unmodifiableList(value);
            }

            String expiration = data.getString("card_expiration");

            String image = data.getString("card_image");

            // A control's "read_only" defaults to false, but both card flags here must be present.
            boolean enabled = data.getBoolean("enabled");

            boolean readOnly = data.getBoolean("read_only");

            List<CardControl<?>> controls;
            {
                JsonObjectReader elementReader = JsonObjectReader.getInstance();

                CardControl.CardControlConverter elementConverter = new CardControl.CardControlConverter();

                JSONArray array = data.getJSONArray("controls");

                int length = array.length();

                List value = new ArrayList<>(length);

                // Each entry is read as an object and replaced by the converted control before it
                // is added, so the list holds CardControl instances in array order.
                for (int i = 0; i < length; i++) {
                    Object temp = elementReader.read(array, i);

                    temp = elementConverter.convert(temp);

                    value.add(temp);
                }

                // A read-only view over the list just built, which nothing else references.
                controls = Collections.unmodifiableList(value);
            }

            return new CardInfo(id, number, numberEnding, cardHolders, expiration, image, enabled, readOnly, controls);
        }

    }

}
