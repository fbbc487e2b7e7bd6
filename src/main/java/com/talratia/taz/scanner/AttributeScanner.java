/*
 * Builds a JSON object of named attributes and hands it to a result callback. collect stores the
 * callback and then runs the subclass's onStart, and stop runs onStop. flush passes the current
 * attributes object to the stored callback, so collect must run before it. Subclasses fill the
 * object through the typed putAttribute overloads and call reset to begin a fresh object.
 */
package com.talratia.taz.scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AttributeScanner implements com.talratia.taz.scanner.Scanner {

	public JSONObject attributes = new JSONObject();

	public ResultCallback callback;

	@Override
	public final void collect(final ResultCallback callback) {
		this.callback = callback;
		onStart();
	}

	public void putAttribute(final String key, final double value) {
		putAttribute(key, Double.valueOf(value));
	}

	public void putAttribute(final String key, final int value) {
		putAttribute(key, Integer.valueOf(value));
	}

	public void putAttribute(final String key, final String value) {
		putAttribute(key, (Object) value);
	}

	public void putAttribute(final String key, final JSONArray value) {
		putAttribute(key, (Object) value);
	}

	public void putAttribute(final String key, final JSONObject value) {
		putAttribute(key, (Object) value);
	}

	public void putAttribute(final String key, final boolean value) {
		putAttribute(key, Boolean.valueOf(value));
	}

	/**
	 * Entries that JSONObject rejects, such as a NaN double, are skipped without any error.
	 */
	private void putAttribute(final String key, final Object value) {
		try {
			attributes.put(key, value);
		} catch (final JSONException e) {
		}
	}

	@Override
	public String getName() {
		return this.getClass().getName();
	}

	@Override
	public final void stop() {
		onStop();
	}

	public abstract void onStart();

	public abstract void onStop();

	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Assigns a new object instead of clearing the old one, so an object already passed to the
	 * callback is not changed by a later scan.
	 */
	public void reset() {
		attributes = new JSONObject();
	}

	public final void flush() {
		callback.onResult(attributes);
	}

}
