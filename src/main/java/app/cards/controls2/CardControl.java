/*
 * Describes one card control, with its id, event code, display key, read-only flag and a typed
 * value, all decoded from a JSON object by the nested converter. The converter reads the common
 * fields, then uses the "type" string to pick a value converter and passes it the same JSON
 * object, so each value type reads its own fields beside the common ones. Group and boolean-amount
 * values decode their nested "controls" through this converter again, so the control tree is
 * converted recursively, depth first.
 */
package app.cards.controls2;

import e.g.f.l.ids.Identifier;
import app.value.convert.Converter;
import app.value.convert.JsonObjectConverter;
import app.util.StringUtils;
import lombok.SneakyThrows;

import java.io.Serializable;

import org.json.JSONObject;

public final class CardControl<T extends CardControl.CardControlValue> implements Serializable {

    public final Identifier id;

    public final boolean readOnly;

    public final int eventType;

    public final String displayTextKey;

    public final T value;

    public CardControl(Identifier id, int eventType, String displayTextKey, boolean readOnly, T value) {
        this.id = id;
        this.eventType = eventType;
        this.displayTextKey = displayTextKey;
        this.readOnly = readOnly;
        this.value = value;
    }

    /**
     * Marker for the value types a control can carry; extending Serializable keeps a whole control
     * tree serializable.
     */
    public interface CardControlValue extends Serializable { }

    public static final class CardControlConverter implements JsonObjectConverter {

        @Override
        @SneakyThrows
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Object convert(Object pSource){
            JSONObject data = (JSONObject) pSource;

            // The id, event code and display key are required and throw from the JSON getters when
            // absent; "read_only" alone defaults to false.
            Identifier id = new Identifier(data.getString("id"));

            int eventType = data.getInt("reba_eventype_code");

            String displayTextKey = data.getString("display_text_key");

            boolean readOnly = data.optBoolean("read_only", false);

            String type;
            CardControlValue value;
            {
                type = data.getString("type");

                // The "type" field picks the converter for the control's value.
                Converter valueConverter;
                {
                    // The string switch first maps the type to a small index, with -1 meaning no
                    // match, and the second switch maps that index to a converter; for example
                    // "booleanamount" gives 3 and then the boolean-amount converter.
                    byte typeIndex = -1;

                    switch (type) {
                        case "amount":
                            typeIndex = 2;
                            break;

                        case "boolean":
                            typeIndex = 1;
                            break;

                        case "booleanamount":
                            typeIndex = 3;
                            break;

                        case "group":
                            typeIndex = 0;
                            break;
                    }

                    if (typeIndex != -1) {
                        switch (typeIndex) {
                            case 0:
                                valueConverter = new CardGroupControl.CardGroupControlConverter();
                                break;

                            case 1:
                                valueConverter = new CardBooleanControl.CardBooleanControlConverter();
                                break;

                            case 2:
                                valueConverter = new CardAmountControl.CardAmountControlConverter();
                                break;

                            case 3:
                                valueConverter = new CardBooleanAmountControl.CardBooleanAmountControlConverter();
                                break;

                            default:
                                throw new IllegalArgumentException(StringUtils.concat("encountered unknown card control type - ", type));
                        }
                    } else {
                        // Any type outside the four known strings, including a different case such
                        // as "Amount", ends here with an exception naming the type.
                        throw new IllegalArgumentException(StringUtils.concat("encountered unknown card control type - ", type));
                    }
                }

                // The value converter gets the whole control object, not a sub-object.
                value = (CardControlValue) valueConverter.convert(data);
            }

            return new CardControl<>(id, eventType, displayTextKey, readOnly, value);
        }

    }

}
