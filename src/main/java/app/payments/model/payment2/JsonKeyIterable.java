/*
 * Wraps a JSONObject so a for-each loop can walk its member names, as CategoryParser does.
 */
package app.payments.model.payment2;

import java.util.Iterator;

import org.json.JSONObject;

public final class JsonKeyIterable implements Iterable<String>
{
	@Override public Iterator<String> iterator()
	{
		return this.json.keys();
	}

	public final JSONObject json;

	public JsonKeyIterable(JSONObject p_json)
	{
		this.json = p_json;
	}
}
