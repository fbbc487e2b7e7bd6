/*
 * Wraps one JSON image entry and keeps only its data string; the name is fetched through Analytics
 * but not stored.
 */
package account.statement;

import app.res.Analytics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem implements Serializable
{
	
	public ImageItem(JSONObject input) throws JSONException
	{
		Analytics.getString(input, "image_name");
		data = input.getString("image_data");
	}
	
	public String data;

	public String getData()
	{
		return data;
	}
	

}
