/*
 * Renders the rows of the originating-id spinner. createView inflates a choice row with an
 * OriginatingIdHolder in its tag, and both bind methods hand their value to that holder. The
 * layout has a background color from the shared alias.
 */
package app.fenberia.spinner.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.alias.ResourceProvider;
import app.users.OriginatingId;

import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

public class OriginatingIdChoiceFactory implements SpinnerComponent.ItemRenderer {

    @Override
    public View createView(Context context, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_item_medium_choices, parent, false);
        layout.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_primarycellbackgroundcolor_txt));
        layout.setTag(new OriginatingIdHolder(layout));
        return layout;
    }

    @Override
    public void bindEmpty(View view) {
        LinearLayout layout = (LinearLayout) view;
        OriginatingIdHolder holder = (OriginatingIdHolder) layout.getTag();

        // Passing null makes the holder show the select-originating-id hint in place of a value.
        holder.bindValue(null);
    }

    @Override
    public void bind(Object value, View view) {

        OriginatingId originatingId = (OriginatingId)value;
        LinearLayout layout = (LinearLayout) view;
        OriginatingIdHolder holder = (OriginatingIdHolder) layout.getTag();

        holder.bindValue(originatingId);
    }

}
