/*
 * Same wrapper as JsonKeyIterable: iterates a JSONObject's member names through keys() in a
 * for-each loop.
 */
package app.payments.model.payment2;

import java.util.Iterator;

import org.json.JSONObject;

public final class JsonNameIterable implements Iterable<String>
{
	@Override public Iterator<String> iterator()
	{
		return this.json.keys();
	}

	public final JSONObject json;

	public JsonNameIterable(JSONObject p_json)
	{
		this.json = p_json;
	}
}
