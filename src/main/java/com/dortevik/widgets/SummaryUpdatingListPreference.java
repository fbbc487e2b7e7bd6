package com.dortevik.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * A ListPreference that hands its entry arrays straight to the superclass and
 * does not accept {@link #setSummary(CharSequence)}.
 */
public class SummaryUpdatingListPreference extends ListPreference {

	/**
	 * Stores the array in the superclass.
	 */
	@Override
	public void setEntries(final CharSequence[] entries) {
		super.setEntries(entries);
	}
	/**
	 * Stores the array in the superclass.
	 */
	@Override
	public void setEntryValues(final CharSequence[] entryValues) {
		super.setEntryValues(entryValues);
	}

	/**
	 * Not supported; always throws.
	 *
	 * @param summary Ignored
	 */
	@Override
	public void setSummary(final CharSequence summary) {
		// Any call that sets a summary through this method fails.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setValue(final String value) {
		super.setValue(value);
	}

	@Override
	public void setValueIndex(final int index) {
		super.setValueIndex(index);
	}

	public SummaryUpdatingListPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

}
