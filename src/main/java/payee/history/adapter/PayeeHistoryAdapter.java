/*
 * Binds payee history rows by casting each model object to a Transfer and writing it into a
 * HistoryItemViewHolder. The row gets a title, a last-paid description, schedule icons, recurrence
 * status, an options button and a pay action. The PAYEE view type set in the constructor goes into
 * a field of the HistoryAdapter base.
 */
package payee.history.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.HistoryItemViewHolder;
import app.util.StringUtils;
import bank.payments.model.Transfer;
import com.dortevik.pioneer.R;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.List;

public class PayeeHistoryAdapter extends HistoryAdapter {

    public PayeeHistoryAdapter(final List items) {
        super(items);

        this.forcedViewType = ViewType.PAYEE;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object modelObject) {
        // Items must be Transfer objects and holders must be HistoryItemViewHolder, or these casts
        // throw ClassCastException.
        final Transfer transfer = (Transfer) modelObject;
        final HistoryItemViewHolder viewHolder = (HistoryItemViewHolder) holder;

        // Title
        viewHolder.titleView.setText(transfer.fromAccount + " " + transfer.note);

        // Description
        if (transfer.getDate() != null && transfer.getAmount() != null) {
            // The description needs both a date and an amount. It joins the last-paid label,
            // formatted amount, on label and medium date with single spaces, and is cleared
            // otherwise.
            final String lastPaidText = ResourceProvider.instance.getText(R.string.alias_history_item_label_last_paid_txt);
            final String onText = ResourceProvider.instance.getText(R.string.alias_history_item_label_on_txt);
            final String formattedDescription = StringUtils
                    .newBuilder(lastPaidText).append(" ")
                    .append(MoneyFormats.formatAmount(transfer.getAmount()))
                    .append(" ").append(onText)
                    .append(" ").append(DateFormats.formatMedium(transfer.getDate()))
                    .toString();
            viewHolder.setDescription(formattedDescription);
        } else {
            viewHolder.setDescription(null);
        }

        // AutoRenew icon
        if (transfer.hasSchedules() && transfer.schedules.get(0).isRecurring()) {
            // Only the first schedule decides each icon. Every branch sets the state explicitly,
            // because RecyclerView reuses holders and would otherwise keep a previous row's icons.
            viewHolder.setAutoRenewIconVisible(true);
        } else {
            viewHolder.setAutoRenewIconVisible(false);
        }

        // Reminder icon
        if (transfer.hasSchedules() && transfer.schedules.get(0).isManual()) {
            viewHolder.setReminderIconVisible(true);
        } else {
            viewHolder.setReminderIconVisible(false);
        }

        // Status Info
        if (transfer.hasSchedules() && transfer.schedules.get(0).isRecurring() && transfer.schedules.get(0).scheduledPayment != null) {
            // Status text is the recurrence label, written through StringUtils.appendText with a
            // space separator, followed by the frequency item name. It needs a recurring first
            // schedule that has a scheduled payment.
            final StringBuilder statusInfoBuilder = new StringBuilder();
            StringUtils.appendText(ResourceProvider.instance, R.string.alias_history_item_label_recurrence_txt, statusInfoBuilder, " ");
            statusInfoBuilder.append(transfer.schedules.get(0).scheduledPayment.frequency.itemName);
            viewHolder.setStatusInfo(statusInfoBuilder.toString());
        } else {
            viewHolder.setStatusInfo(null);
        }


        // Options menu
        viewHolder.setOptionsButtonVisible(true);

        // Action text
        viewHolder.setActionText(ResourceProvider.instance.getText(R.string.alias_history_item_action_pay_txt));

    }
}
