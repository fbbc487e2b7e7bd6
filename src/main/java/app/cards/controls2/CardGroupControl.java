/*
 * Groups a list of child controls with a list of extra text lines, both decoded from one JSON
 * object by the nested converter. Children go through CardControl's converter, so each child may
 * itself be a group and the decoding recurses. Both lists are wrapped read-only before the group
 * is built, and both arrays must be present or the JSON getter throws.
 */
package app.cards.controls2;

import app.value.convert.Converter;
import app.value.convert.IdentityConverter;
import app.value.convert.JsonListConverter;
import app.value.convert.JsonListConverter.JsonElementReader;
import app.value.convert.JsonListConverter.JsonElementReader.JsonObjectReader;
import app.value.convert.JsonListConverter.JsonElementReader.JsonStringReader;
import app.value.convert.JsonObjectConverter;
import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CardGroupControl implements CardControl.CardControlValue {

    public final List<CardControl<?>> controls;

    public final List<String> additionalText;

    public CardGroupControl(List<CardControl<?>> controls, List<String> additionalText) {
        this.controls = controls;
        this.additionalText = additionalText;
    }

    public static final class CardGroupControlConverter implements JsonObjectConverter {

        @Override
        @SneakyThrows
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Object convert(Object pSource) {
            JSONObject data = (JSONObject) pSource;

            List<CardControl<?>> controls;
            {
                CardControl.CardControlConverter elementConverter = new CardControl.CardControlConverter();

                JsonObjectReader elementReader = JsonObjectReader.getInstance();

                // The array's entries are decoded with an object reader and the control converter,
                // the same pairing CardInfo uses in its explicit loop.
                controls = new JsonListConverter<>(elementReader, elementConverter).convert(data.getJSONArray("controls"));

                // The wrapper stops callers from adding or removing children; the list is not
                // copied.
                controls = Collections.unmodifiableList(controls);
            }

            List<String> additionalText;
            {
                JsonElementReader elementReader = JsonStringReader.getInstance();

                Converter elementConverter = IdentityConverter.getInstance();

                JSONArray array = data.getJSONArray("additonal_text");

                int length = array.length();

                // Presizing to the array length avoids regrowth, and the raw list type lets the
                // read values be added without casts.
                List value = new ArrayList<>(length);

                for (int i = 0; i < length; i++) {
                    // Each element read by the string reader is added as read, in array order.
                    Object temp = elementReader.read(array, i);

                    elementConverter.convert(temp);

                    value.add(temp);
                }

                additionalText = Collections.unmodifiableList(value);
            }

            return new CardGroupControl(controls, additionalText);
        }

    }

}
