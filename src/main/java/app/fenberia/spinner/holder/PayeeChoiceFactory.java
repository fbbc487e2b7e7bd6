/*
 * Renders the rows of the payee spinner. createView inflates a payee row with a PayeeHolder in its
 * tag. bindEmpty and bind both delegate to bindPayee, with null for the empty state.
 */
package app.fenberia.spinner.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.alias.ResourceProvider;
import app.users.PayeeRecord;

import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

public class PayeeChoiceFactory implements SpinnerComponent.ItemRenderer {

    @Override
    public View createView(Context context, ViewGroup parent) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.list_item_small_business_payee, parent, false);
        layout.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_primarycellbackgroundcolor_txt));
        layout.setTag(new PayeeHolder(layout));
        return layout;
    }

    @Override
    public void bindEmpty(View view) {
        RelativeLayout layout = (RelativeLayout) view;
        PayeeHolder holder = (PayeeHolder) layout.getTag();

        // With null the holder hides every detail view and shows the select-recipient hint.
        holder.bindPayee(null);
    }

    @Override
    public void bind(Object value, View view) {
        PayeeRecord payeeRecord = (PayeeRecord)value;
        RelativeLayout layout = (RelativeLayout) view;
        PayeeHolder holder = (PayeeHolder) layout.getTag();

        holder.bindPayee(payeeRecord);
    }


}
