/*
 * Request configuration that turns a form's answers and identifiers into string parameters, built
 * through the nested Builder. getParams puts the answers map, serialized as one JSON string, under
 * "answer". It adds type, button_id and session only when they are non-null. Afterwards it calls
 * remove() on every ParcelableKey answer, so getParams changes the answers it reads.
 */
package form.screen;

import app.service.request.config.RequestConfig;
import app.value.ParcelableKey;
import app.value.ObjectKey;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class AnswerPayload implements RequestConfig
{
	public final Map<?, ?> answers;
	public final String type;
	public final String buttonId;
	public final String session;
	public final int version;
	
	public AnswerPayload(AnswerPayload.Builder builder)
	{
		answers = builder.answers;
		type = builder.type;
		buttonId = builder.buttonId;
		session = builder.session;
		version = builder.version;
	}

	@Override
	@SneakyThrows
	public Map<String, String> getParams()
	{
		Map<String, String> paramsToAdd = new HashMap<String, String>();
		if (answers != null)
		{
			try
			{
				JSONObject params = new JSONObject();
				for (Map.Entry<?, ?> e : answers.entrySet())
				{
					// Keys and values are stringified with toString(), so a null key or value
					// throws NullPointerException here.
					params.put(e.getKey().toString(), e.getValue().toString());
				}
				paramsToAdd.put("answer", params.toString());
			}
			finally
			{
				// This runs whether or not serialization threw, so each ParcelableKey answer has remove()
				// called once getParams has run.
				for (Object answer : answers.values())
				{
					// The test is for ParcelableKey but the cast is to ObjectKey, so such answers
					// must also be ObjectKey instances.
					if (answer instanceof ParcelableKey)
					{
						((ObjectKey) answer).remove();
					}
				}
			}
		}

		if (type != null)
		{
			paramsToAdd.put("type", type);
		}

		if (buttonId != null)
		{
			paramsToAdd.put("button_id", buttonId);
		}

		if (session != null)
		{
			paramsToAdd.put("session", session);
		}

		return paramsToAdd;
	}

	@Override
	public int getTimeout()
	{
		// The builder's version value is what is reported as the timeout.
		return version;
	}

	/**
	 * Fluent setters return this; unset fields stay null, and version defaults to 0.
	 */
	public static class Builder
	{
		public Map<?, ?> answers;
		public String type;
		public String buttonId;
		public String session;
		public int version;
		
		public Builder() { }
		public Builder answers(Map<?, ?> answers) { this.answers = answers; return this; }
		public Builder type(String type) { this.type = type; return this; }
		public Builder buttonId(String buttonId) { this.buttonId = buttonId; return this; }
		public Builder session(String session) { this.session = session; return this; }
		public Builder version(int version) { this.version = version; return this; }
		public AnswerPayload build()
		{
			return new AnswerPayload(this);
		}

	}
}
