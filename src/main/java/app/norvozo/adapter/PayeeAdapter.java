/*
 * Binds payee rows in a history list: each item is cast to Payee, and its address, account number
 * and account fill a HistoryItemViewHolder with the options button shown.
 */
package app.norvozo.adapter;

import androidx.recyclerview.widget.RecyclerView;

import account.api.Payee;
import app.history.HistoryAdapter;
import app.history.holders.HistoryItemViewHolder;

import java.util.List;

public class PayeeAdapter extends HistoryAdapter {

    public PayeeAdapter(List<?> items) {
        super(items);
        // Every row gets the payee view type, whatever the item.
        forcedViewType = ViewType.PAYEE;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        Payee payee = (Payee) item;
        HistoryItemViewHolder historyHolder = (HistoryItemViewHolder) holder;

        /**
         * Set the title text view
         */
        String payeeTitle = payee.getAddress();
        historyHolder.titleView.setText(payeeTitle);

        /**
         * Set the description view
         */
        String payeeDescription = payee.getAccountNumber() + " " + (payee.getAccount() != null
                ? payee.getAccount() : " ");

        historyHolder.setDescription(payeeDescription);

        /**
         * Set the button visibility
         */
        historyHolder.setOptionsButtonVisible(true);
    }
}
