/*
 * Renders the rows of the payment-method spinner. createView inflates a choice row with a
 * PaymentMethodHolder in its tag. Both bind methods delegate to the holder, and null stands for no
 * selection. No background color is set on these rows.
 */
package app.fenberia.spinner.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.users.PaymentOption;

import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

public class PaymentMethodChoiceFactory implements SpinnerComponent.ItemRenderer {

    public PaymentMethodChoiceFactory() {
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_item_medium_choices, parent, false);
        layout.setTag(new PaymentMethodHolder(layout));
        return layout;
    }

    @Override
    public void bindEmpty(View view) {
        LinearLayout layout = (LinearLayout) view;
        PaymentMethodHolder holder = (PaymentMethodHolder) layout.getTag();

        // Null makes the holder show the select-method hint.
        holder.bindMethod(null);
    }

    @Override
    public void bind(Object value, View view) {
        PaymentOption paymentOption = (PaymentOption)value;
        LinearLayout layout = (LinearLayout) view;
        PaymentMethodHolder holder = (PaymentMethodHolder) layout.getTag();

        holder.bindMethod(paymentOption);
    }

}
