/*
 * Shows one payee spinner row in one of three states: a select-recipient hint for null, a
 * create-payee prompt for the AddRecipientOption entry, or the payee's details. The details are
 * name, payment methods, routing number, account line and reference number. The hint and prompt
 * reuse emptyView, and each state sets the visibility of all six views so a reused row shows
 * nothing from its previous state.
 */
package app.fenberia.spinner.holder;

import android.view.View;
import android.widget.TextView;

import app.alias.ResourceProvider;
import app.users.PayeeRecord;

import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayment;
import com.dortevik.pioneer.R;

import java.io.Serializable;
import app.util.StringUtils;

public class PayeeHolder implements Serializable {

    public final TextView nameView;
    public final TextView methodsView;
    public final TextView routingView;
    public final TextView accountView;
    public final TextView referenceView;
    public final TextView emptyView;

    public PayeeHolder(View view) {
        nameView = view.findViewById(R.id.payee_name);
        // Each call receives the view found on the line before, so these assignments must stay in
        // this order.
        methodsView = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_dashboard_transferssubmittedatcolor_txt, nameView, view, R.id.payee_payment_methods);
        routingView = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_dashboard_transferssubmittedatcolor_txt, methodsView, view, R.id.routing_number);
        accountView = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_dashboard_transferssubmittedatcolor_txt, routingView, view, R.id.acct_number);
        referenceView = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_dashboard_transferssubmittedatcolor_txt, accountView, view, R.id.reference_id);
        emptyView = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_dashboard_transferssubmittedatcolor_txt, referenceView, view, R.id.empty_message);
    }

    public void bindPayee(PayeeRecord payeeRecord){
        // No selection: only the hint is visible.
        if(payeeRecord == null) {
            emptyView.setVisibility(View.VISIBLE);

            emptyView.setText(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_select_recipient_hint_txt));

            nameView.setVisibility(View.GONE);
            methodsView.setVisibility(View.GONE);
            routingView.setVisibility(View.GONE);
            accountView.setVisibility(View.GONE);
            referenceView.setVisibility(View.GONE);
        } else {
            // AddRecipientOption is a PayeeRecord subtype used as a list entry, so it is tested
            // before any payee fields are read and shows the create-payee text instead.
            if(payeeRecord instanceof FenbeRiaCreatePayment.AddRecipientOption) {
                emptyView.setVisibility(View.VISIBLE);

                emptyView.setText(ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlec2c_createpayee_txt));

                nameView.setVisibility(View.GONE);
                methodsView.setVisibility(View.GONE);
                routingView.setVisibility(View.GONE);
                accountView.setVisibility(View.GONE);
                referenceView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);

                nameView.setVisibility(View.VISIBLE);
                methodsView.setVisibility(View.VISIBLE);
                routingView.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.VISIBLE);
                referenceView.setVisibility(View.VISIBLE);

                nameView.setText(payeeRecord.name);

                // The text starts as the method label and a space. If no branch below matches, for
                // example a foreign payee without wire or a payee with no flags, only that label
                // is shown. The list binder hides the memo in those cases.
                String paymentText = ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_method_spinner_label_txt) + " ";
                StringBuilder stringBuilder;
                // Foreign wins over the ach flag here too, and a foreign wire payee shows the
                // foreign method text rather than the wire text.
                if (payeeRecord.foreign){
                    if(payeeRecord.wire) {
                        stringBuilder = StringUtils.newBuilder(paymentText);
                        stringBuilder.append(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_method_foreign_txt));
                        paymentText = stringBuilder.toString();
                    }
                } else if (payeeRecord.ach && payeeRecord.wire) {
                    stringBuilder = StringUtils.newBuilder(paymentText);
                    // Both flags give the label, the ACH text, " & ", then the wire text.
                    StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_create_payment_method_ach_txt, stringBuilder, " & ");
                    stringBuilder.append(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_method_wire_txt));
                    paymentText = stringBuilder.toString();

                } else if (payeeRecord.ach) {
                    stringBuilder = StringUtils.newBuilder(paymentText);
                    stringBuilder.append(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_method_ach_txt));
                    paymentText = stringBuilder.toString();
                } else if (payeeRecord.wire) {
                    stringBuilder = StringUtils.newBuilder(paymentText);
                    stringBuilder.append(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_method_wire_txt));
                    paymentText = stringBuilder.toString();
                }
                methodsView.setText(paymentText);

                StringBuilder routingText = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_payee_list_routingnumber_decor_txt, routingText, " ");
                // The routing, account and reference lines each end with a trailing space appended
                // after the value.
                routingView.setText(routingText.append(payeeRecord.routingNumber).append(" ").toString());
                StringBuilder accountText = new StringBuilder();
                // The account line is the account type, a space, the account decor, then the
                // account number.
                accountText.append(payeeRecord.accountType);
                accountText.append(" ");
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_payee_list_account_decor_txt, accountText, " ");
                accountView.setText(accountText.append(payeeRecord.accountNumber).append(" ").toString());
                StringBuilder referenceText = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_payee_list_referencenumber_decor_txt, referenceText, " ");
                referenceView.setText(referenceText.append(payeeRecord.referenceId).append(" ").toString());

            }

        }
    }

}
