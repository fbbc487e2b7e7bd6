/*
 * Holds one label/value option for filtering by transaction type; either field stays null when its
 * key is absent.
 */
package account.statement;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class TransactionTypeFilter
{
	
	@SneakyThrows
	public TransactionTypeFilter(JSONObject input)
	{
		if (input.has("value"))
		{
			value = input.getString("value");
		}
		if (input.has("label"))
		{
			label = input.getString("label");
		}
		
	}
	public String getLabel()
	{
		return label;
	}

	public String getValue()
	{
		return value;
	}

	public String label;
	public String value;
}
