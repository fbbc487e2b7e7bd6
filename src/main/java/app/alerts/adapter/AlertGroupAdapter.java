/*
 * Lists alert groups by name, with one colored text view per row. Each row is inflated from
 * alerts_group_item and bound through BaseListAdapter's create-then-bind getView.
 */
package app.alerts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alerts.AlertGroup;
import app.alias.ResourceProvider;

import java.util.List;

/**
 * Adapter for {@link AlertGroup} items.
 * Customize display by changing the {@code alerts_group_item} XML file.
 */
public class AlertGroupAdapter extends BaseListAdapter<AlertGroup> {

    public AlertGroupAdapter(List<AlertGroup> objects){
        super(objects);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {

        return  inflater.inflate(R.layout.alerts_group_item, parent, false);
    }

    @Override
    public void bindView(View view, AlertGroup alertGroup) {

        // The color is set on every bind because rows are reused. The name goes through toString,
        // so getName must not return null here.
        final TextView alertGroupName = view.findViewById(R.id.alertGroupItem);

        // Set colors
        final ResourceProvider tc = ResourceProvider.instance;
        alertGroupName.setTextColor(tc.getColor(R.string.alias_io_form_label_text_color_txt));
        alertGroupName.setText(alertGroup.getName().toString());

    }
}
