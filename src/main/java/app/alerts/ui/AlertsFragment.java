package app.alerts.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;
import com.dortevik.app.alerts.activity.AlertsDisplayActivity;
import com.dortevik.app.alerts.activity.ConfigureEmailActivity;
import com.dortevik.app.alerts.activity.ConfigurePushActivity;
import com.dortevik.app.alerts.activity.ConfigureSmsActivity;
import com.dortevik.pioneer.R;

import androidx.core.app.NotificationManagerCompat;

import app.alias.ResourceProvider;
import app.alerts.AlertChannel;
import app.alerts.AlertRecipient;
import app.alerts.AlertType;
import app.alerts.adapter.AlertTypeAdapter;
import app.alerts.widget.DeliveryConfigButton;
import app.api.request.AlertsContactInfoRequest;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import app.ui.base.CallManagerFragment;
import errors.EnumCaseError;

import java.util.Set;

/**
 * Fragment that controls the global alert preferences
 */

public class AlertsFragment extends CallManagerFragment {

	/**
	 * The TAG constant
	 */
	public static final String TAG = AlertsFragment.class.getCanonicalName();

	/**
	 * The adapter for the list of alert types.
	 */
	public AlertTypeAdapter adapter;

	/**
	 * The user's delivery configuration.
	 */
	public AlertRecipient deliveryConfiguration;

	/**
	 * The primary value for the delivery option selected by the user.
	 */
	public String primaryValue;

	/**
	 * The secondary value for the delivery option selected by the user.
	 */
	public String secondaryValue;

	/**
	 * The layout containing views corresponding to the
	 * user-configured delivery options.
	 */
	public LinearLayout deliveryOptionsLayout;

	/**
	 * This relies on onCreate having set deliveryConfiguration. The retained instance keeps it
	 * across configuration changes, while the views and adapter are rebuilt here for the current activity.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		final View root = inflater.inflate(R.layout.alerts_fragment, container, false);

		final ResourceProvider instance = ResourceProvider.instance;
		Analytics.setupSimpleActionBar((BaseActivity) getActivity(), instance.getText(R.string.alias_alerts_main_screen_title_txt));

		// Configure the delivery options group
		final ViewGroup deliveryOptionsGroup = (ViewGroup) root.findViewById(R.id.alerts_delivery_options_group);
		deliveryOptionsGroup.setBackgroundColor(instance.getColor(R.string.alias_alerts_mainscreen_delivery_options_group_background_color_txt));

		final TextView label = (TextView) deliveryOptionsGroup.findViewById(R.id.alerts_delivery_options_label);
		label.setText(instance.getText(R.string.alias_alerts_delivery_options_configuration_label_txt));
		label.setTextColor(instance.getColor(R.string.alias_alerts_mainscreen_delivery_options_label_text_color_txt));

		final TextView instructions = (TextView) deliveryOptionsGroup.findViewById(R.id.alerts_delivery_options_instructions);
		instructions.setText(instance.getText(R.string.alias_alerts_delivery_options_instructions_label_txt));
		instructions.setTextColor(instance.getColor(R.string.alias_alerts_mainscreen_delivery_options_label_text_color_txt));

		deliveryOptionsLayout = (LinearLayout) deliveryOptionsGroup.findViewById(R.id.alerts_delivery_options);
		deliveryOptionsLayout.setBackgroundColor(instance.getColor(R.string.alias_alerts_mainscreen_delivery_options_group_background_color_txt));

		// populate the delivery options with buttons
		populateDeliveryOptions(deliveryOptionsLayout);

		// Configure the alerts list
		final TextView listLabel = (TextView) root.findViewById(R.id.configure_alerts_list_label);
		listLabel.setText(instance.getText(R.string.alias_alerts_types_list_label_txt));
		listLabel.setTextColor(instance.getColor(R.string.alias_alerts_mainscreen_configure_alerts_label_text_color_txt));

		final ListView configureAlertsList = (ListView) root.findViewById(R.id.alerts_configure_alerts_list);

		// Set the divider
		final Drawable divider = new ColorDrawable(instance.getColor(R.string.alias_global_cellseparatorcolor_txt));
		configureAlertsList.setDivider(divider);
		configureAlertsList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));

		// Bind the list to the adapter
		this.adapter = new AlertTypeAdapter(getActivity());
		configureAlertsList.setAdapter(adapter);
		configureAlertsList.requestFocus();

		configureAlertsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The adapter's items are AlertType values.
				final AlertType type = (AlertType) parent.getItemAtPosition(position);

				Class<?> activityType = null;

				switch (type) {

					// Cards, bill pay and account alerts use the
					// AlertGroupsDisplayActivity
					case CARD:
						Analytics.getReporter().logLevel(2266);
						activityType = AlertGroupsDisplayActivity.class;
						break;
					case BILLPAY:
						Analytics.getReporter().logLevel(2233);
						activityType = AlertGroupsDisplayActivity.class;
						break;
					case ACCOUNT:
						Analytics.getReporter().logLevel(2232);
						activityType = AlertGroupsDisplayActivity.class;
						break;

					// Security alerts use the AlertsDisplayActivity
					case SECURITY:
						Analytics.getReporter().logLevel(2231);
						activityType = AlertsDisplayActivity.class;
						break;

					default:
						// A new AlertType needs a case here, or tapping it throws.
						throw new EnumCaseError(type);
				}

				final AlertCategory category = AlertCategory.forCategory(type);

				// Each channel flag is true only when the user has set up that channel and the
				// category allows it.
				final Intent intent =
					new Intent(getActivity(), activityType)
						.putExtra("com.dortevik.extra.ALERT_TYPE", type)
						.putExtra("com.dortevik.extra.ALERT_CONFIG", deliveryConfiguration)
						.putExtra("com.dortevik.extra.IS_EMAIL_ENABLED", deliveryConfiguration.hasAddress() && category.hasDeliveryType(AlertChannel.EMAIL))
						.putExtra("com.dortevik.extra.IS_SMS_ENABLED", deliveryConfiguration.isActive() && category.hasDeliveryType(AlertChannel.SMS))
						.putExtra("com.dortevik.extra.IS_PUSH_ENABLED", deliveryConfiguration.selected && category.hasDeliveryType(AlertChannel.PUSH));

				startActivity(intent);
			}
		});

		// fetch the contact info if none has been loaded yet
		final String address = deliveryConfiguration.primaryAddress;
		final String configuredLabel = deliveryConfiguration.label;
		// The request is made only when both primaryAddress and label are null. A configuration
		// with either value counts as loaded and skips the request.
		final boolean invalidated = address == null && configuredLabel == null;
		if (invalidated) {
			fetchDeliveryConfiguration();
		}

		return root;
	}

	/**
	 * Calls out to the server requesting the alerts information.
	 */
	public final void fetchDeliveryConfiguration() {
		getCallManager().loadRequest(false, new AlertsContactInfoRequest(), false);
	}

	/**
	 * Populates the specified layout with buttons representing the user's
	 * delivery options.
	 */
	public final void populateDeliveryOptions(LinearLayout layout) {

		// Cleared first so repeated calls after results rebuild the row instead of adding
		// duplicates.
		layout.removeAllViews();

		// the first spacer
		{
			final Space spacer = new Space(getActivity());
			// Zero-size spacers with weight 0.25 start the row and follow each button. Three
			// buttons give four equal gaps.
			spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0.25f));
			layout.addView(spacer);
		}

		// A button appears only for channels enabled by at least one category.
		final Set<AlertChannel> uniqueDeliveryTypes = AlertCategory.getAllDeliveryTypes();

		for (final AlertChannel alertChannel : uniqueDeliveryTypes) {

			final DeliveryConfigButton v;

			switch (alertChannel) {
				case EMAIL:

					// Email and SMS buttons are always valid. Push is valid and configured only
					// when selected is true.
					final boolean emailConfigured = deliveryConfiguration.hasAddress();

					v = createDeliveryOptionView(alertChannel, true, emailConfigured);
					break;
				case SMS:

					final boolean smsConfigured = deliveryConfiguration.isActive();

					v = createDeliveryOptionView(alertChannel, true, smsConfigured);
					break;

				case PUSH:

					final boolean pushEnabled = deliveryConfiguration.selected;

					v = createDeliveryOptionView(alertChannel, pushEnabled, pushEnabled);
					break;
				default:

					throw new EnumCaseError(alertChannel);
			}

			// add the DeliveryConfigButton to layout
			layout.addView(v, layout.getChildCount());
			v.setFocusable(true);
			{
				// add a spacer to layout
				final Space spacer = new Space(getActivity());
				spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0.25f));
				layout.addView(spacer);
			}
		}
	}

	/**
	 * Constructs a new DeliveryConfigButton representing the specified delivery type.
	 * 
	 * @param alertChannel the delivery type represented by this button
	 * @param valid whether the delivery type is available
	 * @param configured whether the delivery type is configured
	 * @return the new button
	 */
	public final DeliveryConfigButton createDeliveryOptionView(final AlertChannel alertChannel,
															   final boolean valid,
															   final boolean configured) {

		// Set up the delivery type option buttons
		final DeliveryConfigButton button = new DeliveryConfigButton(getActivity(), alertChannel, valid, configured);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final DeliveryConfigButton button = (DeliveryConfigButton) v;
				final AlertChannel deliveryType = button.getDeliveryType();

				final Class<?> activityType;
				final Bundle extras = new Bundle();

				switch (deliveryType) {
					case PUSH:
						activityType = ConfigurePushActivity.class;

						// Both fields are cleared so values from an earlier email or SMS click are
						// not sent to the push screen.
						primaryValue = null;
						secondaryValue = null;
						break;
					case EMAIL:
						activityType = ConfigureEmailActivity.class;
						primaryValue = deliveryConfiguration.primaryAddress;
						secondaryValue = deliveryConfiguration.fallbackAddress;
						break;
					case SMS:
						activityType = ConfigureSmsActivity.class;
						primaryValue = deliveryConfiguration.label;
						secondaryValue = deliveryConfiguration.displayText;

						extras.putBoolean(ConfigureSmsActivity.primaryActivatedKey,
							deliveryConfiguration.blocked);

						extras.putBoolean(ConfigureSmsActivity.secondaryActivatedKey,
							deliveryConfiguration.preferred);
						break;
					default:
						throw new IllegalArgumentException("cannot handle alert delivery type: " + deliveryType);
				}

				// launch configure activity for result
				extras.putString("com.dortevik.extra.DELIVERY_OPTION_PRIMARY_VALUE", primaryValue);
				extras.putString("com.dortevik.extra.DELIVERY_OPTION_SECONDARY_VALUE", secondaryValue);
				extras.putSerializable("com.dortevik.extra.DELIVERY_OPTION", button.getDeliveryType());
				// This is the inverse of selected, so it is true whenever push is currently off.
				extras.putBoolean("com.dortevik.extra.SET_PUSH_ALERT_OFF", !deliveryConfiguration.selected);

				final Intent intent = new Intent(getActivity(), activityType).putExtras(extras);
				// 104 must match the check in onActivityResult.
				startActivityForResult(intent, 104);
			}
		});

		return button;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Other request codes are passed to the superclass unchanged.
		if (requestCode != 104) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		if (resultCode == Activity.RESULT_OK) {

			// A result without this extra defaults to true and triggers a fresh request.
			final boolean loadFromSami = data.getBooleanExtra("com.dortevik.extra.LOAD_FROM_SAMI", true);

			if (loadFromSami) {
				fetchDeliveryConfiguration();
			}

			// The buttons are rebuilt right away from the current configuration. A fetch started
			// above rebuilds them again in onResult.
			populateDeliveryOptions(deliveryOptionsLayout);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Starts empty. The retained instance keeps this object when the activity is recreated,
		// and the adapter is rebuilt in onCreateView.
		deliveryConfiguration = new AlertRecipient();

		setRetainInstance(true);

		this.adapter = new AlertTypeAdapter(getActivity());
	}

	@Override
	public void onResult(final int requestCode, final int resultCode, final Bundle result) {

		super.onResult(requestCode, resultCode, result);

		switch (requestCode) {
			// alerts contact info request
			case 1:

				switch (resultCode) {
					// success
					case 200:
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
						final boolean pushDisabledByUser = prefs.getBoolean("com.dortevik.extra.SET_PUSH_ALERT_OFF", false);

						final String key = "com.dortevik.intent.extra.alerts.DELIVERY_CONFIGURATION";
						// The server result replaces the whole configuration. Its selected value
						// is then overwritten from the preference and the device.
						deliveryConfiguration = (AlertRecipient) result.getSerializable(key);

						// the device is only asked when the user has not turned push off
						boolean pushEnabledOnDevice = false;
						// If the user turned push off, selected stays false whatever the device
						// reports.
						if (!pushDisabledByUser) {
							final Activity activity = getActivity();
							final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
							pushEnabledOnDevice = notificationManager.areNotificationsEnabled();
						}

						deliveryConfiguration.selected = pushEnabledOnDevice;

						populateDeliveryOptions(deliveryOptionsLayout);
						break;
					// service failure
					case 201:
						// Only 200 and 201 are handled. Any other result code leaves the
						// configuration and buttons unchanged.
						showErrorDialog(result.getString(Intent.EXTRA_TEXT), true);
						break;
				}
				break;
		}
	}
}
