/*
 * Shows payees as rows of a history list. The constructor forces every row to the payee view type.
 * Each bind fills a history item holder with the payee's name, a labelled account number, a
 * labelled payment method and a pay action.
 */
package app.billpay.list;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import billpay.payment.Payee;
import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.HistoryItemViewHolder;

import java.util.List;

public class PayeeHistoryAdapter extends HistoryAdapter<Payee> {

    public PayeeHistoryAdapter(List items) {
        super(items);
        forcedViewType = ViewType.PAYEE;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, final Payee payee) {
        // The cast assumes the holder built for the PAYEE view type is a HistoryItemViewHolder;
        // any other holder class throws ClassCastException here.
        HistoryItemViewHolder holder = (HistoryItemViewHolder) viewHolder;

        holder.titleView.setText(payee.getName());
        // Each label is joined to its value with a single space, giving the label text, a space,
        // then the account number.
        holder.setDescription(ResourceProvider.instance.getText(R.string.alias_billpay_payee_history_accountnumber_label_txt) + " " + payee.getAccountNumber());
        holder.setStatusInfo(ResourceProvider.instance.getText(R.string.alias_billpay_payee_history_type_label_txt) + " " + payee.getPaymentMethod());
        holder.setOptionsButtonVisible(true);
        holder.setActionText(ResourceProvider.instance.getText(R.string.alias_history_item_action_pay_txt));
    }

}
