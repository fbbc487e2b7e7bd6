package com.dortevik.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * A ListPreference that writes its entry arrays directly into the superclass fields and
 * does not accept {@link #a(CharSequence)}.
 */
public class SummaryUpdatingListPreference extends ListPreference {

	/**
	 * Stores the array straight in x9 without calling the superclass method.
	 */
	@Override
	public void a(final CharSequence[] entries) {
		// Set the superclass field directly
		this.x9 = entries;
	}
	/**
	 * Stores the array straight in y9 without calling the superclass method.
	 */
	@Override
	public void b(final CharSequence[] entryValues) {
		// Set the superclass field directly
		this.y9 = entryValues;
	}

	/**
	 * Not supported; always throws.
	 *
	 * @param summary Ignored
	 */
	@Override
	public void a(final CharSequence summary) {
		// Any call that sets a summary through this method fails.
		throw new UnsupportedOperationException();
	}

	@Override
	public void f(final String value) {
		super.f(value);
	}

	@Override
	public void g(final int index) {
		super.g(index);
	}

	public SummaryUpdatingListPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

}
