/*
 * Wraps a string-keyed response map with an integer status code, a message kept in the map under
 * "message", and an Android Bundle that is created on first request. The map constructor checks
 * the map's "code" value against a fixed set of accepted codes. The copy constructor shares the
 * source's map and bundle rather than copying them.
 */
package api.response;

import android.os.Bundle;

import app.core.AppGlobals;

import app.payments.error.PaymentException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BaseResponse
{
	public final Map<String, String> data;
	public final Set<String> successCodes = new HashSet<String>(Arrays.asList(new String[]{"200", "201", "202", "203", "209", "211"}));
	public int code;
	public final boolean strict;
	public Bundle bundle;

	/**
	 * Only exactly 200 counts as success. Other accepted codes, such as 202, leave this false.
	 */
	public boolean isSuccess() {
		return code == 200;
	}

	public String getValue(String key) { return data.get(key); }

	public String getMessage() { return data.get("message"); }

	public void setMessage(String message) {
		data.put("message", message);
	}

	public Bundle getBundle()
	{
		if (bundle==null) {
			bundle = new Bundle();
		}
		return bundle;
	};

	public BaseResponse(BaseResponse other) {
		this.data = other.data;
		this.code = other.code;
		// Calling getBundle on the source creates its bundle if it has none, so both responses end
		// up holding the same Bundle.
		this.bundle = other.getBundle();
		strict = other.strict;
	}

	public BaseResponse() {
		data = new HashMap<>();
		strict = false;
	}

	public BaseResponse(Map<String, String> data, boolean strict)
	{
		try {
			this.data = data;
			this.strict = strict;
			// A missing, null or unlisted code goes to the else branch. For example, "202" gives
			// code 202 and "500" gives 201.
			if (successCodes.contains(data.get("code")))
			{
				code = Integer.parseInt(data.get("code"));
			}
			else {
				code = 201;
				// An unknown code becomes an error only once config is ready. The message, with
				// the full map appended, is then written into the caller's own map and a
				// PaymentException is thrown. Before that point the response quietly carries 201.
				if (AppGlobals.config.ready) {
				String error = "Unknown code: "+data.get("code")+".\n\nPlease make sure this code is valid. Default value has been set to error code '201'.";
				setMessage(error + "\n\nComplete response:\n" + data.toString());
				throw new PaymentException(error, this);
				}
			}
		} catch (Throwable t) {
			// Every throwable leaves unwrapped, including one raised by a null map.
			throw sneakyThrow(t);
		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
