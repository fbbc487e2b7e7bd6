/*
 * Turns a JSON array of delivery option objects into FrequencyOption values, flagging the one
 * whose id is OneTime.
 */
package app.payments.model.transfer.delivery;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.NamedItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryOptionParser {

    public static final Identifier ONE_TIME_TYPE= new Identifier("OneTime");

    public static List<FrequencyOption> parseDeliveryOptions(JSONArray list) throws JSONException {
        List<FrequencyOption> deliveryOptions = new ArrayList<>();
        for(int i = 0; i < list.length(); i++) {
            // getJSONObject and getString throw JSONException when an element is not an object or
            // a key is missing, which aborts the whole parse; an empty array yields an empty list.
            JSONObject object = list.getJSONObject(i);
            NamedItem.NamedItemBuilder namedBuilder = new NamedItem.NamedItemBuilder();
            namedBuilder.itemId = new Identifier(object.getString("deliveryoption_id"));
            namedBuilder.itemName = object.getString("deliveryoptionName");

            FrequencyOption.FrequencyOptionBuilder builder = new FrequencyOption.FrequencyOptionBuilder(namedBuilder);
            // Compares the wrapped id with ONE_TIME_TYPE using equals, so an object with
            // deliveryoption_id "OneTime" gets true and every other id gets false.
            builder.oneTime = namedBuilder.itemId.equals(ONE_TIME_TYPE);

            deliveryOptions.add(new FrequencyOption(builder));

        }
        return deliveryOptions;
    }
}
