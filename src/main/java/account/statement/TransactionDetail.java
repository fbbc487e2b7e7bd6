package account.statement;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

import text.format.DateFormats;

public class TransactionDetail implements Serializable
{
	
	/**
	 * The value is shown as a medium date when it parses as one, and kept verbatim otherwise.
	 */
	@SneakyThrows
	public TransactionDetail(JSONObject input)
	{
		label = input.getString("label");
		String value = input.getString("value");
		// parseDate throws its JSONException unchecked, so the catch names Exception.
		try 
		{
			this.value = DateFormats.formatMedium(DateFormats.parseDate(value));
		}
		catch (Exception je)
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
