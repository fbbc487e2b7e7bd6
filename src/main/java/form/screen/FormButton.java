/*
 * Parses one form button from JSON: its id, label, template id and whether it skips validation.
 * Every key is required, so a missing one throws JSONException. skip_validation counts as true
 * only for "Y".
 */
package form.screen;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FormButton implements Serializable
{
	public FormButton(JSONObject input) throws JSONException
	{
		id = input.getString("button_id");
		text = input.getString("button_txt");
		input.getString("button_image");
		skipValidation = input.getString("skip_validation").equals("Y");
		templateId = input.getInt("button_template_id");
	}

	public final boolean skipValidation;
	public final String text;
	public final String id;
	public final int templateId;

	public int getTemplateId()
	{
		return templateId;
	}
	
	public String getText()
	{
		return text;
	}

	public boolean isSkipValidation()
	{
		return skipValidation;
	}

	public String getId()
	{
		return id;
	}
}
