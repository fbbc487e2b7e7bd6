/*
 * Fills an ArrayAdapter with the enabled alert categories once, at construction. Each item is
 * rendered through an AlertTypeRow view that binds its own contents from the item.
 */
package app.alerts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dortevik.app.alerts.view.AlertTypeRow;
import com.dortevik.pioneer.R;

import app.alerts.ui.AlertCategory;
import app.alerts.AlertType;

import java.io.Serializable;

/**
 * List adapter for {@link AlertType} items
 */
public class AlertTypeAdapter extends ArrayAdapter<AlertType>  implements Serializable {

    public AlertTypeAdapter(Context context) {

        // Resource id 0 is passed because getView inflates its own row layout and never uses the
        // ArrayAdapter default view.
        super(context, 0);

        for (AlertType a : AlertCategory.getEnabledCategories()) {
          this.add(a);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reused views are cast directly, so the root of alerts_configure_alerts_list_item must be
        // an AlertTypeRow.
        AlertTypeRow view = (AlertTypeRow) convertView;
        if (null == convertView) {

            view = (AlertTypeRow) LayoutInflater.from(this.getContext()).
                    inflate(R.layout.alerts_configure_alerts_list_item, null);
        }

        // Setting view contents...
        view.bindAlertType(this.getItem(position));
        return view;
    }
}
