/*
 * Holds the three text views of a delivery option row and colours the row once when the holder is
 * created.
 */
package calendar.ui;

import android.view.View;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.util.StringUtils;
import app.alias.ResourceProvider;

public class DeliveryOptionViewHolder {
    /* Text views */
    public final TextView nameView, costView, dateView;

    public DeliveryOptionViewHolder(View view) {
        // Colours are applied only here, since the adapter creates a holder just for newly
        // inflated rows; every id looked up must exist in the row layout.
        view.findViewById(R.id.content).setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_deliveryoptionsbackgroundcolor_col));
        nameView = view.findViewById(R.id.option_name);
        costView = view.findViewById(R.id.option_cost);
        dateView = view.findViewById(R.id.option_date);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_deliveryoptionstextcolor_col, nameView);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_deliveryoptionstextcolor_col, costView);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_deliveryoptionstextcolor_col, dateView);
    }
}
