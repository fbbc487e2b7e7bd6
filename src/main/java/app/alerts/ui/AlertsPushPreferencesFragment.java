/*
 * Builds the push-notification preference screen from an XML resource, then retitles its first
 * category and its LED color list preference with ResourceProvider text, so the labels shown come
 * from the provider and not from the XML. On creation it also clears the background of the hosting
 * activity's content view.
 */
package app.alerts.ui;

import android.os.Bundle;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.base.BaseFragment;

public class AlertsPushPreferencesFragment extends BaseFragment {

	/**
	 * This class' qualified name.
	 */
	public static final String TAG = AlertsPushPreferencesFragment.class.getCanonicalName();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		setPreferencesFromResource(R.xml.alerts_push_notifications_preferences, null);

		// Assumes the first preference on the screen is a PreferenceCategory; any other type there
		// makes this cast fail.
		final PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().getPreference(0);

		final ResourceProvider instance = ResourceProvider.instance;

		{
			final CharSequence label = instance.getText(R.string.alias_alerts_push_ledcolor_pref_title_txt);
			category.setTitle(label);
		}

		{
			final ListPreference preference = (ListPreference) category.findPreference((CharSequence) getString(R.string.preference_key_push_notification_led_color));
			final CharSequence label = instance.getText(R.string.alias_alerts_push_ledcolor_pref_dialog_title_txt);
			preference.setTitle(label);
			// The same label serves as both the list's title and its dialog title.
			preference.setDialogTitle(label);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// clears the background of the activity's content view
		final View container = getActivity().findViewById(android.R.id.content);
		container.setBackgroundDrawable(null);
	}
}
