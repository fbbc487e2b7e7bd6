/*
 * Shows one payment-method spinner row as either a select-method hint or the chosen option's name,
 * toggling which of the two text views is visible.
 */
package app.fenberia.spinner.holder;

import android.view.View;
import android.widget.TextView;

import app.alias.ResourceProvider;
import app.users.PaymentOption;

import com.dortevik.pioneer.R;

import java.io.Serializable;
import app.util.StringUtils;

public class PaymentMethodHolder implements Serializable {

    public final TextView textView;
    public final TextView emptyView;

    public PaymentMethodHolder(View view) {
        textView = view.findViewById(R.id.text);
        emptyView = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_dashboard_transferssubmittedatcolor_txt, textView, view, R.id.empty_message);
    }

    public void bindMethod(PaymentOption paymentOption){
        // Without an option only emptyView is visible, holding the select-method hint.
        if(paymentOption == null) {
            textView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            emptyView.setText(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_select_method_hint_txt));
        } else {
            textView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // The option's name is shown as it stands, with no label added.
            textView.setText(paymentOption.name);

        }
    }

}
