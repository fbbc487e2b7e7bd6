/*
 * Builds one delivery-channel button for a LinearLayout row, showing the channel's label and icon
 * from a per-channel style table and exposing the channel it was built for.
 */
package app.alerts.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alerts.AlertChannel;
import app.alias.ResourceProvider;
import app.alerts.ui.DeliveryTypeStyle;

public class DeliveryConfigButton extends RelativeLayout {

    public final AlertChannel deliveryType;

    public DeliveryConfigButton(Context context, AlertChannel deliveryType, boolean configured, boolean available) {
        super(context);
        // Inflating with this as the root attaches the layout's views to this button, so the
        // lookups below go through the returned view.
        View buttonView = LayoutInflater.from(context).inflate(R.layout.delivery_config_button, this);

        TextView labelView = (TextView) buttonView.findViewById(R.id.config_label);
        ImageView imageView = (ImageView) buttonView.findViewById(R.id.config_image);
        this.deliveryType = deliveryType;

        // Expects the style table to hold an entry for every channel passed in.
        DeliveryTypeStyle style = DeliveryTypeStyle.STYLES.get(deliveryType);
        // Zero width with weight 1.0 makes the buttons in one row share its width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(0, 0, 0, 0);
        setLayoutParams(params);

        labelView.setText(style.label);
        labelView.setTextColor(ResourceProvider.instance.getColor(R.string.alias_alerts_mainscreen_configure_alerts_text_under_button_color_txt));
        labelView.setAllCaps(true);

        // The full icon shows only when the channel is both configured and available; if either is
        // false, the dimmed icon is used.
        imageView.setImageDrawable((configured && available) ? style.icon : style.dimmedIcon);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public AlertChannel getDeliveryType () {
        return deliveryType;
    }
}
