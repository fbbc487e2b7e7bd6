/*
 * Binds one Payment into a ScheduledItemViewHolder for a transfer history list. The app-wide
 * achEnabled permission picks deliver-by or send-by wording, and the pending flag picks pending or
 * history wording. In deliver-by mode the main date line shows the delivery date and the secondary
 * line shows the send date; send-by mode swaps them. Amount, status and the options button are set
 * the same way in all four cases.
 */
package app.billpay.history;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;
import app.bank.core.model.billpay.Payment;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.List;

public class TransferHistoryAdapter extends HistoryAdapter<Payment> {

    public TransferHistoryAdapter(List items) {
        super(items);
        this.forcedViewType = ViewType.TRANSFER;

    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder v, Payment xfer) {
        // A holder of any other type throws ClassCastException here.
        ScheduledItemViewHolder vh = (ScheduledItemViewHolder) v;

        vh.setDescription(xfer.accountDescription);
        vh.titleView.setText(xfer.getDisplayName());

        // Both dates are formatted up front because every branch below shows both, one on each
        // line.
        String sentDate = DateFormats.formatMedium(xfer.sendDate);
        String deliverDate = DateFormats.formatMedium(xfer.deliverDate);

        String dateInfo;

        // The permission is read on every bind, so a change to it shows once rows are rebound. For
        // example, with achEnabled true and pending false, the date line is the history delivery
        // label, a space and the delivery date, and dateInfo is the history sent label, a space
        // and the send date.
        if (App.instance.getListener().preferences.value.permissions.achEnabled) {
            if (xfer.pending) {
                vh.setDate(ResourceProvider.instance.getText(R.string.alias_billpay_payment_deliver_by_pending_deliverydate_label_txt) + " " + deliverDate);
                dateInfo = ResourceProvider.instance.getText(R.string.alias_billpay_payment_deliver_by_pending_sentdate_label_txt) + " " + sentDate;
            } else {
                vh.setDate(ResourceProvider.instance.getText(R.string.alias_billpay_payment_deliver_by_history_deliverydate_label_txt) + " " + deliverDate);
                dateInfo = ResourceProvider.instance.getText(R.string.alias_billpay_payment_deliver_by_history_sentdate_label_txt) + " " + sentDate;
            }
        } else //send-by
        {
            if (xfer.pending) {
                vh.setDate(ResourceProvider.instance.getText(R.string.alias_billpay_payment_send_by_pending_sentdate_label_txt) + " " + sentDate);
                dateInfo = ResourceProvider.instance.getText(R.string.alias_billpay_payment_send_by_pending_deliverydate_label_txt) + " " + deliverDate;
            } else {
                vh.setDate(ResourceProvider.instance.getText(R.string.alias_billpay_payment_send_by_history_sentdate_label_txt) + " " + sentDate);
                dateInfo = ResourceProvider.instance.getText(R.string.alias_billpay_payment_send_by_history_deliverydate_label_txt) + " " + deliverDate;
            }
        }

        vh.setDateInfo(dateInfo);
        vh.setAmount(MoneyFormats.formatAmount(xfer.amount));

        // The status line shows the payment's status, or is hidden when it has none.
        if (xfer.status != null) {
            vh.setStatusInfo(xfer.status);
        } else {
            vh.setStatusInfo(null);
        }

        vh.setOptionsButtonVisible(true);
    }
}
