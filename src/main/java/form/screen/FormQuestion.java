/*
 * Parses one form question from JSON into its type, text, flags, choices and image keys.
 * QuestionType.fromString maps the type string, then choicesarray is converted by type. Dates
 * become Calendars and booleans stay booleans; any other type keeps its non-empty strings and
 * becomes a DROPDOWN when there is more than one choice. Each instance gets a random UUID as its
 * tag.
 */
package form.screen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.format.DateFormats;

public class FormQuestion implements Serializable
{
	public FormQuestion(JSONObject input) throws JSONException
	{
		id = input.getString("question_id");
		// isNull is also true for an absent key, so a missing or null type means STRING, as does
		// any unrecognised string.
		questionType = input.isNull("question_type") ? QuestionType.STRING : QuestionType.fromString(input.getString("question_type"));
		text = input.getString("question_txt");
		hint = (input.isNull("hinttext")) ? null : input.getString("hinttext");
		// editable and passwordformat are required keys; any value but "Y" gives false.
		editable = input.getString("editable").equals("Y");
		passwordFormat = input.getString("passwordformat").equals("Y");

		choices = new ArrayList<Object>();

		JSONArray choicesArray = input.getJSONArray("choicesarray");
		// For DATE and BOOLEAN every element is converted, so a null or unparsable entry throws
		// rather than being skipped.
		switch (questionType)
		{
		case DATE:
			for (int i = 0; i < choicesArray.length(); ++i)
			{
				choices.add(DateFormats.toCalendar(DateFormats.parseDate(choicesArray.getString(i))));
			}
			break;
		case BOOLEAN:
			for (int i = 0; i < choicesArray.length(); ++i)
			{
				choices.add(choicesArray.getBoolean(i));
			}
			break;
		default:
			// The count includes null and empty entries that are dropped below. For example,
			// INTEGER with choices ["1","2"] becomes DROPDOWN, while a single choice keeps its
			// original type.
			if (choicesArray.length() > 1)
			{
				questionType = QuestionType.DROPDOWN;
			}
			for (int i = 0; i < choicesArray.length(); ++i)
			{
				if (!(choicesArray.isNull(i) || choicesArray.getString(i).isEmpty()))
				{
					choices.add(choicesArray.getString(i));
				}
			}
			break;
		}
		// Absent or null off/on image keys become an empty string, whereas an absent action key
		// becomes null.
		offImageKey = input.isNull("offimagekey") ? "" : input.optString("offimagekey");
		onImageKey = input.isNull("onimagekey") ? "" : input.optString("onimagekey");
		actionImageKey = input.isNull("actionimagekey") ? null : input.getString("actionimagekey");
		boolean actionable = !input.isNull("actionable") && input.getString("actionable").equals("Y");
		// optional defaults to true when absent or null; noanswer defaults to false.
		optional = input.isNull("optional") || input.getString("optional").equals("Y");
		noAnswer = !input.isNull("noanswer") && input.getString("noanswer").equals("Y");
		Justification justification = input.isNull("justification") ? Justification.LEFT : Justification.fromCode(input.getString("justification"));
		defaultValue = input.isNull("defaultvalue") ? null : input.getString("defaultvalue");
		// A new random UUID per construction gives different tags even to questions parsed from
		// identical JSON.
		uuid = UUID.randomUUID().toString();
	}

	public static enum Justification
	{
		LEFT, CENTER, RIGHT;

		/**
		 * Only "L" and "R" are matched explicitly; every other code gives CENTER.
		 */
		public static Justification fromCode(String code)
		{
			if (code.equals("L"))
				return LEFT;
			else if (code.equals("R"))
				return RIGHT;
			else
				return CENTER;
		}
	}

	public static enum QuestionType
	{
		STRING, DATE, INTEGER, DECIMAL, BOOLEAN, IMAGE, DLIMAGE, PDF417, HTML, URL, ERRORSTRING, STRINGAREA, PDFVERIFY, DROPDOWN;

		/**
		 * Matching is case-sensitive. "ssn" and "phone" map to INTEGER, and "frontcheckimage" and
		 * "backcheckimage" map to IMAGE. DROPDOWN is never returned here, and any unmatched string
		 * yields STRING.
		 */
		public static QuestionType fromString(String input)
		{
			if (input.equals("date"))
			{
				return DATE;
			}
			else if (input.equals("integer"))
			{
				return INTEGER;
			}
			else if (input.equals("decimal"))
			{
				return DECIMAL;
			}
			else if (input.equals("boolean"))
			{
				return BOOLEAN;
			}
			else if (input.equals("image"))
			{
				return IMAGE;
			}
			else if (input.equals("pdf417"))
			{
				return PDF417;
			}
			else if (input.equals("html"))
			{
				return HTML;
			}
			else if (input.equals("url"))
			{
				return URL;
			}
			else if (input.equals("ssn"))
			{
				return INTEGER;
			}
			else if (input.equals("errorstring"))
			{
				return ERRORSTRING;
			}
			else if (input.equals("phone"))
			{
				return INTEGER;
			}
			else if (input.equals("stringarea"))
			{
				return STRINGAREA;
			}
			else if (input.equals("dlimage"))
			{
				return DLIMAGE;
			}
			else if (input.equals("frontcheckimage"))
			{
				return IMAGE;
			}
			else if (input.equals("backcheckimage"))
			{
				return IMAGE;
			}
			else if (input.equals("pdfverify"))
			{
				return PDFVERIFY;
			}
			else
			{
				return STRING;
			}
		}
	}
	
	public String getActionImageKey()
	{
		return actionImageKey;
	}
	public List<Object> getChoices()
	{
		return choices;
	}
	public String getDefaultValue()
	{
		return defaultValue;
	}
	public String getHint()
	{
		return hint;
	}
	public String getTag()
	{
		return uuid;
	}
	public String getOffImageKey()
	{
		return offImageKey;
	}
	public String getOnImageKey()
	{
		return onImageKey;
	}
	public String getId()
	{
		return id;
	}
	public QuestionType getType()
	{
		return questionType;
	}
	public String getText()
	{
		return text;
	}
	public boolean isEditable()
	{
		return editable;
	}
	public boolean isNoAnswer()
	{
		return noAnswer;
	}
	public boolean isOptional()
	{
		return optional;
	}
	public boolean isPasswordFormat()
	{
		return passwordFormat;
	}

	public final boolean passwordFormat;
	public final boolean optional;
	public final boolean editable;
	public final boolean noAnswer;
	public final String onImageKey;
	public final String offImageKey;
	public final String actionImageKey;
	public final String id;
	/**
	 * Not final, because the constructor may replace the parsed type with DROPDOWN.
	 */
	public QuestionType questionType;
	public final String text;
	public final String hint;
	public final List<Object> choices;
	public final String defaultValue;

	public final String uuid;
}
