/*
 * Builds a Biller from one JSON category object. The id, longname and more_info strings fill the
 * base fields. Then a sublist object becomes Named subcategories, or failing that an amounts
 * string is split into a list. valid_months is required and is copied as zero-based ints.
 */
package app.payments.model.payment2;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryParser
{

	public static Biller parseCategory(JSONObject p_value) throws JSONException
	{
		final Biller.BillerImpl result = new Biller.BillerImpl();
		// getString throws JSONException when id, longname or more_info is missing, so all three
		// are required.
		result.itemId = new Identifier(p_value.getString("id"));
		result.itemName = p_value.getString("longname");
		result.moreInfo = p_value.getString("more_info");
		// sublist wins; when it is present, any amounts member is ignored and amounts stays null.
		if(p_value.has("sublist"))
		{
			final JSONObject sublist = p_value.getJSONObject("sublist");
			final List<Named> subcategories = new ArrayList<>(sublist.length());
			// Each member name becomes a subcategory id and its string value the display name.
			for(final String key : new JsonKeyIterable(sublist))
			{
				final Named.NamedImpl named = new Named.NamedImpl();
				named.itemId = new Identifier(key);
				named.itemName = sublist.getString(key);
				subcategories.add(named);
			}
			result.subcategories = subcategories;
		}
		else if(p_value.has("amounts"))
		{
			// The separator is exactly a comma and a space: "10, 20" gives [10, 20], but "10,20"
			// stays one element.
			result.amounts = Arrays.asList(p_value.getString("amounts").split(", "));
		}
		final JSONArray validMonths = p_value.getJSONArray("valid_months");
		final List<Integer> monthList = new ArrayList<>(validMonths.length());
		// months arrive 1-based and are stored 0-based
		for(int i = 0, l = validMonths.length(); i < l; ++i)
		{
			// For example, a month value of 12 is stored as 11.
			monthList.add(validMonths.getInt(i) - 1);
		}
		result.validMonths = monthList;
		return result;
	}
}
