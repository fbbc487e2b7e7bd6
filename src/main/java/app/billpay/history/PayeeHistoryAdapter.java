/*
 * Binds one bank-account row of a payee history list into a HistoryItemViewHolder. The account
 * name becomes the title, an account-number label plus the account's description becomes the
 * description line, and a type label plus the routing number becomes the memo, with the options
 * button shown.
 */
package app.billpay.history;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.HistoryItemViewHolder;
import app.bank.core.model.billpay.BankAccount;

import java.util.List;

public class PayeeHistoryAdapter extends HistoryAdapter<BankAccount> {

    public PayeeHistoryAdapter(List items) {
        super(items);
        // Assigned after super(items), so it replaces any value the base constructor left in
        // forcedViewType.
        this.forcedViewType = ViewType.PAYEE;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder v, BankAccount acct) {
        // An item that is not a BankAccount or a holder that is not a HistoryItemViewHolder throws
        // ClassCastException.
        HistoryItemViewHolder vh = (HistoryItemViewHolder) v;
        vh.titleView.setText(acct.getName());
        StringBuilder desc = new StringBuilder();
        desc.append(ResourceProvider.instance.getText(R.string.alias_billpay_payee_history_accountnumber_label_txt)).append(" ");
        desc.append(acct.description);
        vh.setDescription(desc.toString());
        vh.setMemo(ResourceProvider.instance.getText(R.string.alias_billpay_payee_history_type_label_txt) + " " + acct.getRoutingNumber());
        vh.setOptionsButtonVisible(true);
    }

}
