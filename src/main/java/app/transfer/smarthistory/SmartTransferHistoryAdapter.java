/*
 * Binds smart transfer history rows, where each item is a TransactionModel shown in a
 * ScheduledItemViewHolder, with forcedViewType set to TRANSFER. The title and description come
 * from format resources filled with the source and destination names, using the locale from
 * Analytics.getLocale().
 */
package app.transfer.smarthistory;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.bills.transaction.TransactionModel;
import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;
import app.res.Analytics;
import text.format.MoneyFormats;

import java.util.List;

public class SmartTransferHistoryAdapter extends HistoryAdapter {

    public SmartTransferHistoryAdapter(List transactions) {
        super(transactions);
        forcedViewType = ViewType.TRANSFER;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {

        TransactionModel transfer = (TransactionModel) item;
        ScheduledItemViewHolder holderObj = (ScheduledItemViewHolder) holder;
        // Fallbacks: the source starts as the status string and the destination as the message,
        // and each is replaced by its account's name when that account is present.
        String from = transfer.getStatus(), to = transfer.getMessage();
        if (transfer.fromAccount != null) {
            from = transfer.fromAccount.getName();
        }
        if (transfer.toAccount != null) {
            to = transfer.toAccount.getName();
        }

        String title = ResourceProvider.instance.getText(
                R.string.alias_smarttransfers_history_item_title);
        holderObj.titleView
                .setText(String.format(Analytics.getLocale(), title, from));

        String description = ResourceProvider.instance.getText(
                R.string.alias_smarttransfers_history_item_description);
        holderObj.setDescription(String.format(Analytics.getLocale(), description, to));
        // schedule and owner are read without null checks, so a model missing either throws a
        // NullPointerException here.
        holderObj.setMemo(transfer.schedule.name);
        holderObj.setStatusInfo(transfer.owner.name);
        holderObj.setAmount(MoneyFormats.formatAmount(transfer.amount));
        holderObj.setOptionsButtonVisible(true);
    }
}
