/*
 * Shows bill payments as scheduled-item rows in a history list, with every row forced to the
 * transfer view type. Each bind fills the holder with the payee display name, the formatted
 * amount, the send and delivery dates, the memo and any recurrence info. Whether the payment is
 * pending decides which label goes in front of each date. Fields with no data are set to null
 * rather than skipped.
 */
package app.billpay.list;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import billpay.payment.BillPayment;
import app.alias.ResourceProvider;
import text.format.DateFormats;
import text.format.MoneyFormats;
import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;

import java.util.List;

public class TransferHistoryAdapter extends HistoryAdapter<BillPayment> {

    // Constructors

    public TransferHistoryAdapter(List items) {
        super(items);
        forcedViewType = ViewType.TRANSFER;
    }

    // Methods

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, final BillPayment payment) {
        // The cast assumes the holder built for the TRANSFER view type is a
        // ScheduledItemViewHolder; any other holder class throws ClassCastException here.
        ScheduledItemViewHolder holder = (ScheduledItemViewHolder) viewHolder;

        if (payment.isRecurring())
            holder.setAutoRenewIconVisible(true);
        else
            holder.setAutoRenewIconVisible(false);

        // Set merchant name
        holder.titleView.setText(payment.getPayeeDisplayName());

        // Set amount
        holder.setAmount(MoneyFormats.formatAmount(payment.getAmount()));

        // Set send date
        if (payment.getSendDate() != null) {

            // Pending payments get the pending send-date label and others the history label. Both
            // use the medium date format, so only the label text differs.
            if (payment.isPending()) {
                holder.setDate(ResourceProvider.instance.getText(R.string.alias_billpay_payment_pending_sentdate_label_txt) + " " +
                        DateFormats.formatMedium(payment.getSendDate()));
            } else {
                holder.setDate(ResourceProvider.instance.getText(R.string.alias_billpay_payment_history_sentdate_label_txt) + " " +
                        DateFormats.formatMedium(payment.getSendDate()));
            }

        } else {
            // Setting null clears the field, so a recycled holder does not keep the date from a
            // payment bound to it earlier.
            holder.setDate(null);
        }

        // Set deliver by date
        if (payment.getEstimatedDeliveryDate() != null) {

            // The delivery date follows the same rule as the send date: the pending label for
            // pending payments, the history label otherwise.
            if (payment.isPending()) {
                holder.setDateInfo(ResourceProvider.instance.getText(R.string.alias_billpay_payment_pending_deliverydate_label_txt) + " " +
                        DateFormats.formatMedium(payment.getEstimatedDeliveryDate()));
            } else {
                holder.setDateInfo(ResourceProvider.instance.getText(R.string.alias_billpay_payment_history_deliverydate_label_txt) + " " +
                        DateFormats.formatMedium(payment.getEstimatedDeliveryDate()));
            }
        } else {
            holder.setDateInfo(null);
        }

        holder.setMemo(payment.getMemo());

        // Handle recurring payments
        if (payment.isRecurring()) {
            holder.setAutoRenewIconVisible(true);
            // A recurring payment without a schedule shows no status line, so frequency is only
            // read when a schedule exists.
            if (payment.getRecurringSchedule() != null) {
                holder.setStatusInfo(ResourceProvider.instance.getText(R.string.alias_history_item_label_recurrence_txt) + " "
                        + payment.getRecurringSchedule().frequency.itemName);
            } else {
                holder.setStatusInfo(null);
            }
        } else {
            holder.setAutoRenewIconVisible(false);
            holder.setStatusInfo(null);
        }

        // The options button is shown for every payment, whatever its state.
        holder.setOptionsButtonVisible(true);
    }

}
