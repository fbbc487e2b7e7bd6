/*
 * Fills a scheduled-item row for each P2pPayment: a title naming the payee and source account, the
 * formatted amount, a medium date, the description, and the status as memo. The constructor pins
 * every row to the TRANSFER view type.
 */
package app.history.transfer;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;
import app.res.Analytics;
import bank.payments.p2p.P2pPayment;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.List;

/**
 * Adapter used by RecyclerViews that display {@link P2pPayment payments}.
 */
public class TransferHistoryAdapter extends HistoryAdapter {

    /**
     * Constructor
     *
     * @param items data list
     */
    public TransferHistoryAdapter(List items) {
        super(items);

        // Setting the inherited forcedViewType after super() makes every row share this single
        // view type.
        forcedViewType = HistoryAdapter.ViewType.TRANSFER;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The list must hold only P2pPayment objects, or this cast throws.
        P2pPayment payment = (P2pPayment) item;
        // The holder must be a ScheduledItemViewHolder, or this cast throws.
        ScheduledItemViewHolder itemHolder = (ScheduledItemViewHolder) holder;

        // Title
        String title = String.format(Analytics.getLocale(), "Pay %s from %s", payment.getPayeeName(), payment.getFromAccount());
        itemHolder.titleView.setText(title);

        // Amount
        itemHolder.setAmount(MoneyFormats.formatAmount(payment.getAmount()));

        // Date
        String date = payment.getDate() != null ? DateFormats.formatMedium(payment.getDate()) : null;
        // A missing date is passed on as null instead of being sent to the formatter.
        itemHolder.setDate(date);

        // Description
        itemHolder.setDescription((CharSequence) payment.getDescription());

        // Memo
        itemHolder.setMemo(payment.getStatus());

        // Options button
        itemHolder.setOptionsButtonVisible(true);
    }

}
