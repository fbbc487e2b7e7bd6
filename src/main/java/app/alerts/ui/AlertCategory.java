package app.alerts.ui;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.alerts.AlertChannel;
import app.alerts.AlertType;
import errors.EnumCaseError;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * An {@code AlertCategory} provides UI details about an {@link AlertType}
 * like the label, the valid delivery types, etc.
 * <p>
 * It derives these details based on ResourceProvider values, so these
 * objects may become stale if ResourceProvider strings change
 */
public class AlertCategory {

	/**
	 * Holds one entry for every AlertType. It is built once at class load and cannot be modified.
	 */
	public static final Map<AlertType, AlertCategory> CATEGORIES;
	/**
	 * The set of enabled delivery types for this alert type.
	 */
	public final        Set<AlertChannel>             deliveryTypes;
	/**
	 * The label for this alert type.
	 */
	public final        CharSequence                  label;
	/**
	 * The title for this alert type.
	 */
	public final        CharSequence                  title;

	/**
	 * Constructs an instance.
	 */
	public AlertCategory(final CharSequence label, final CharSequence title,
	                     final Set<AlertChannel> deliveryTypes) {

		this.deliveryTypes = deliveryTypes;
		this.label = label;
		this.title = title;
	}

	/**
	 * Returns the category associated with the specified alert type.
	 */
	public static AlertCategory forCategory(final AlertType alertType) {

		// Never null for a non-null type, because the static block either maps every AlertType or
		// throws.
		final AlertCategory category = CATEGORIES.get(alertType);

		return category;
	}

	/**
	 * Returns the delivery types enabled for at least one alert type.
	 */
	public static Set<AlertChannel> getAllDeliveryTypes() {

		// Returns a new mutable set on each call. EnumSet iterates in declaration order, so the
		// delivery option buttons appear in that order.
		final Set<AlertChannel> set = EnumSet.noneOf(AlertChannel.class);

		for (final AlertCategory category : CATEGORIES.values())
			set.addAll(category.deliveryTypes);

		return set;
	}

	/**
	 * Returns the delivery types enabled by the specified boolean resources.
	 */
	public static Set<AlertChannel> readDeliveryTypes(final ResourceProvider instance,
	                                                  final int emailRes,
	                                                  final int smsRes,
	                                                  final int pushRes) {

		final Set<AlertChannel> deliveryTypes = EnumSet.noneOf(AlertChannel.class);

		// A channel is added only when its resource reads true. False is passed as the fallback
		// value.
		if (instance.getBoolean(emailRes, false))
			deliveryTypes.add(AlertChannel.EMAIL);

		if (instance.getBoolean(smsRes, false))
			deliveryTypes.add(AlertChannel.SMS);

		if (instance.getBoolean(pushRes, false))
			deliveryTypes.add(AlertChannel.PUSH);

		// Unmodifiable, so a category's public deliveryTypes cannot be changed through the field.
		return Collections.unmodifiableSet(deliveryTypes);
	}

	/**
	 * Returns the categories with at least one enabled delivery type.
	 */
	public static Set<AlertType> getEnabledCategories() {

		final Set<AlertType> enabledCategories = EnumSet.noneOf(AlertType.class);

		for (final Map.Entry<AlertType, AlertCategory> entry : CATEGORIES.entrySet()) {

			// A category whose channels are all disabled is left out.
			final boolean enabled = !entry.getValue().deliveryTypes.isEmpty();

			if (enabled) {
				enabledCategories.add(entry.getKey());
			}
		}

		return enabledCategories;
	}

	/**
	 * Returns true if this alert category allows specified delivery type.
	 */
	public boolean hasDeliveryType(AlertChannel deliveryType) {
		return deliveryTypes.contains(deliveryType);
	}

	/**
	 * Builds the immutable map of alert types to categories.
	 */
	static {

		final Map<AlertType, AlertCategory> map =
			new EnumMap<AlertType, AlertCategory>(AlertType.class);

		final ResourceProvider instance = ResourceProvider.instance;

		for (final AlertType alertType : AlertType.values()) {

			final int labelRes;
			final int titleRes;
			final int emailRes;
			final int smsRes;
			final int pushRes;

			switch (alertType) {
				case SECURITY:
					labelRes = R.string.alias_alerts_typelabel_security;
					titleRes = R.string.alias_alerts_security_screen_title_txt;
					emailRes = R.string.alias_alerts_security_is_email_enabled_bol;
					smsRes = R.string.alias_alerts_security_is_sms_enabled_bol;
					pushRes = R.string.alias_alerts_security_is_push_enabled_bol;
					break;
				case ACCOUNT:
					labelRes = R.string.alias_alerts_typelabel_accounts;
					titleRes = R.string.alias_alerts_account_screen_title_txt;
					emailRes = R.string.alias_alerts_account_is_email_enabled_bol;
					smsRes = R.string.alias_alerts_account_is_sms_enabled_bol;
					pushRes = R.string.alias_alerts_account_is_push_enabled_bol;
					break;
				case BILLPAY:
					labelRes = R.string.alias_alerts_typelabel_billpay;
					titleRes = R.string.alias_alerts_billpay_screen_title_txt;
					emailRes = R.string.alias_alerts_billpay_is_email_enabled_bol;
					smsRes = R.string.alias_alerts_billpay_is_sms_enabled_bol;
					pushRes = R.string.alias_alerts_billpay_is_push_enabled_bol;
					break;
				case CARD:
					labelRes = R.string.alias_alerts_typelabel_cards;
					titleRes = R.string.alias_alerts_cards_screen_title_txt;
					emailRes = R.string.alias_alerts_cards_is_email_enabled_bol;
					smsRes = R.string.alias_alerts_cards_is_sms_enabled_bol;
					pushRes = R.string.alias_alerts_cards_is_push_notification_alerts_enabled;
					break;
				default:
					// Adding an AlertType without a case here makes class initialization fail, so
					// CATEGORIES is never partly filled.
					throw new EnumCaseError(alertType);
			}

			// Get the valid delivery types from ResourceProvider
			final Set<AlertChannel> validDeliveryTypes = readDeliveryTypes(instance, emailRes, smsRes, pushRes);

			final CharSequence nickname = instance.getText(labelRes);
			final CharSequence title = instance.getText(titleRes);

			final AlertCategory category = new AlertCategory(nickname, title, validDeliveryTypes);

			map.put(alertType, category);
		}

		CATEGORIES = Collections.unmodifiableMap(map);
	}
}
