/*
 * Binds scheduled transfer rows by writing each Invoice into a ScheduledItemViewHolder. Title and
 * description come from the invoice and its optional transfer, and the amount comes from
 * amountDue. The icon and recurrence text depend on the overdue flag, and a session permission
 * decides which of the two dates leads.
 */
package payee.history.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;
import app.util.StringUtils;
import bank.payments.model.Invoice;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.List;

public class TransferHistoryAdapter extends HistoryAdapter {

    public TransferHistoryAdapter(final List items) {
        super(items);
        forcedViewType = ViewType.TRANSFER;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object modelObject) {

        // Items must be Invoice objects and holders must be ScheduledItemViewHolder, or these
        // casts throw ClassCastException.
        final Invoice invoice = (Invoice) modelObject;
        final ScheduledItemViewHolder viewHolder = (ScheduledItemViewHolder) holder;


        // Title
        final String title = invoice.transfer != null ? invoice.category + " " + invoice.transfer.note : invoice.category;
        // Without a transfer the title is the category alone; with one it is the category, a space
        // and the transfer note.
        viewHolder.titleView.setText(title);

        // Description
        viewHolder.setDescription(invoice.description);

        // Amount
        viewHolder.setAmount(MoneyFormats.formatAmount(invoice.amountDue));

        // AutoRenew /  Status Info
        if (invoice.overdue) {
            // Overdue invoices show the auto-renew icon. Recurrence text is added only when the
            // transfer's first schedule has a scheduled payment, and is cleared otherwise.
            viewHolder.setAutoRenewIconVisible(true);
            if (invoice.transfer != null && invoice.transfer.hasSchedules() && invoice.transfer.schedules.get(0).scheduledPayment != null) {
                final StringBuilder statusInfoBuilder = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_history_item_label_recurrence_txt, statusInfoBuilder, " ");
                statusInfoBuilder.append(invoice.transfer.schedules.get(0).scheduledPayment.frequency.itemName);
                viewHolder.setStatusInfo(statusInfoBuilder.toString());
            } else {
                viewHolder.setStatusInfo(null);
            }
        } else {
            // Both views are reset for non-overdue rows so that a recycled holder keeps no earlier
            // icon or text.
            viewHolder.setAutoRenewIconVisible(false);
            viewHolder.setStatusInfo(null);
        }

        // Dates: delivery date first when configured, otherwise send date first
        if (App.instance.getListener().session.value.permissions.allowed) {
            // With the permission allowed, the main line is the delivery label plus paidDate and
            // the secondary line is the send label plus dueDate; without it the two swap.
            StringBuilder stringBuilder = new StringBuilder();
            StringUtils.appendText(ResourceProvider.instance, R.string.alias_payee_billpay_delivery_date_label_txt, stringBuilder, " ");
            stringBuilder.append(DateFormats.formatMedium(invoice.paidDate));
            viewHolder.setDate(stringBuilder.toString());

            // Send Date
            if (invoice.dueDate != null) {
                // A fresh builder is used for each line. The secondary line is set to null when
                // its date is missing, so no stale text remains.
                stringBuilder = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_payee_billpay_send_date_label_txt, stringBuilder, " ");
                stringBuilder.append(DateFormats.formatMedium(invoice.dueDate));
                viewHolder.setDateInfo(stringBuilder.toString());
            } else {
                viewHolder.setDateInfo(null);
            }

        } else {
            StringBuilder stringBuilder = new StringBuilder();
            StringUtils.appendText(ResourceProvider.instance, R.string.alias_payee_billpay_send_date_label_txt, stringBuilder, " ");
            stringBuilder.append(DateFormats.formatMedium(invoice.dueDate));
            viewHolder.setDate(stringBuilder.toString());

            // Delivery Date
            if (invoice.paidDate != null) {
                // Mirror of the allowed branch: the delivery date becomes the secondary line and
                // shows only when paidDate is set.
                stringBuilder = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_payee_billpay_delivery_date_label_txt, stringBuilder, " ");
                stringBuilder.append(DateFormats.formatMedium(invoice.paidDate));
                viewHolder.setDateInfo(stringBuilder.toString());
            } else {
                viewHolder.setDateInfo(null);
            }
        }


        // Options menu
        viewHolder.setOptionsButtonVisible(true);

    }
}
