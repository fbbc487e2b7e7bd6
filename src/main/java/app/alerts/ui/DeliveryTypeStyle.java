package app.alerts.ui;

import android.graphics.drawable.Drawable;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.alerts.AlertChannel;
import errors.EnumCaseError;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * A {@code DeliveryTypeStyle} provides UI details about a delivery type
 * like the label, icon
 * and the icon when the delivery type is inactive.
 * <p>
 * It derives these details based on ResourceProvider values
 */
public class DeliveryTypeStyle {

	/**
	 * Holds one entry for every AlertChannel and cannot be modified after class initialization.
	 */
	public static final Map<AlertChannel, DeliveryTypeStyle> STYLES;
	public final        CharSequence                          label;
	public final        Drawable                              icon;
	public final        Drawable                              dimmedIcon;

	/**
	 * Constructs an instance.
	 */
	public DeliveryTypeStyle(final CharSequence nickname, final Drawable icon, final Drawable dimmedIcon) {

		this.label = nickname;
		this.icon = icon;
		this.dimmedIcon = dimmedIcon;
	}

	/**
	 * Builds the immutable map of delivery types to style details.
	 * <p>
	 * The dimmed icon is a copy of the icon at half its alpha.
	 */
	static {

		final Map<AlertChannel, DeliveryTypeStyle> map =
			new EnumMap<AlertChannel, DeliveryTypeStyle>(AlertChannel.class);

		final ResourceProvider instance = ResourceProvider.instance;

		for (final AlertChannel alertChannel : AlertChannel.values()) {

			final int labelRes;
			final int iconRes;

			switch (alertChannel) {
				case EMAIL:
					labelRes = R.string.alias_alerts_configure_email_label_txt;
					iconRes = R.string.alias_alerts_configure_email_button_enabled_img;
					break;
				case SMS:
					labelRes = R.string.alias_alerts_configure_sms_label_txt;
					iconRes = R.string.alias_alerts_configure_sms_button_enabled_img;
					break;
				case PUSH:
					labelRes = R.string.alias_alerts_configure_push_label_txt;
					iconRes = R.string.alias_alerts_configure_push_button_enabled_img;
					break;
				default:
					// Adding an AlertChannel without a case here makes class initialization fail.
					throw new EnumCaseError(alertChannel);
			}

			final Drawable icon = instance.getDrawable(iconRes);

			// The icon is mutated so the dimmed copy has its own state, and setting its alpha
			// leaves the original icon unchanged.
			final Drawable constant = icon.getConstantState()
				.newDrawable()
				.mutate();
			// An icon at alpha 255 gives a dimmed copy at 127.
			constant.setAlpha(icon.getAlpha() / 2);

			final CharSequence label = instance.getText(labelRes);
			final DeliveryTypeStyle style = new DeliveryTypeStyle(label, icon, constant);

			map.put(alertChannel, style);
		}

		STYLES = Collections.unmodifiableMap(map);
	}
}
