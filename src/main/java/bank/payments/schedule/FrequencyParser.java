/*
 * Turns JSON frequency entries into frequency options, reading the id and the display name from
 * the two keys given at construction. An option is flagged one-time when its id equals the OneTime
 * identifier.
 */
package bank.payments.schedule;

import e.g.f.l.ids.Identifier;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FrequencyParser
{
	public static final Identifier oneTimeType = new Identifier("OneTime");
	public final String typeKey;
	public final String valueKey;

	public FrequencyOption.FrequencyOptionBuilder parseOption(JSONObject json) throws JSONException
	{
		NamedItem.NamedItemBuilder itemBuilder = new NamedItem.NamedItemBuilder();
		// getString throws JSONException when either key is missing, which aborts the whole list
		// in parseOptions.
		itemBuilder.itemId = new Identifier(json.getString(typeKey));
		itemBuilder.itemName = json.getString(valueKey);
		FrequencyOption.FrequencyOptionBuilder builder = new FrequencyOption.FrequencyOptionBuilder(itemBuilder);
		builder.oneTime = itemBuilder.itemId.equals(oneTimeType);
		return builder;
	}

	public List<FrequencyOption> parseOptions(JSONArray json) throws JSONException
	{
		List<FrequencyOption> list = new ArrayList<>();
		// A null array yields an empty list, never null. Entries keep their array order.
		if (json != null) {
			for (int i = 0; i < json.length(); i++) {
				FrequencyOption.FrequencyOptionBuilder builder = parseOption(json.getJSONObject(i));
				list.add(new FrequencyOption(builder));
			}
		}
		return list;
	}

	public FrequencyParser(String typeKey, String valueKey)
	{
		this.typeKey = typeKey;
		this.valueKey = valueKey;
	}
}
