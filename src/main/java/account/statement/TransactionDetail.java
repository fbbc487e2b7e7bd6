/*
 * Holds one label/value pair from a transaction's details. When DateFormats can parse the value,
 * it is shown as a medium-format date; otherwise the raw text is kept. The fallback depends on the
 * parse failing with JSONException.
 */
package account.statement;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

import text.format.DateFormats;

public class TransactionDetail implements Serializable
{
	
	@SneakyThrows
	public TransactionDetail(JSONObject input)
	{
		label = input.getString("label");
		String value = input.getString("value");
		try 
		{
			this.value = DateFormats.formatMedium(DateFormats.parseDate(value));
		}
		catch (JSONException je)
		{
			// Not a date: keep the raw value
			this.value = value;
		}
	}
	

	public String label;
	public String value;

	public String getLabel() {
		return label;
	}
	public String getValue() {
		return value;
	}
}
