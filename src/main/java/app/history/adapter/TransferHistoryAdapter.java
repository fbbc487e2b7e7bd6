package app.history.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;
import app.payments.Payee;
import app.payments.Payment;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.List;
import app.util.StringUtils;

/**
 * TransferHistoryAdapter is an extension of HistoryAdapter for Payment
 * objects shown as transfers.
 *
 * Transfer layouts contain a title, description, icon indicator, and auto
 * renew. The transfer will have a duration/start date and an end date.
 *
 */
public class TransferHistoryAdapter extends HistoryAdapter{

    /**
     * Constructor method creates an instance of the TransferHistoryAdapter
     * type.
     *
     * @param historyItems A list of Payment objects for binding.
     */
    public TransferHistoryAdapter(List historyItems) {
        super(historyItems);
        // The casts in bindViewHolder assume every item is a Payment and every holder a
        // ScheduledItemViewHolder.
        this.forcedViewType = ViewType.TRANSFER;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        Payment payment = (Payment)data;
        ScheduledItemViewHolder scheduledItemViewHolder = (ScheduledItemViewHolder) holder;

        // Title - Transfer layouts show 'name accountNumberDisplay'.
        String titleText;
        // payment.payee must be non-null. The title is built only from the payee object, never
        // from payment.payeeName.
        Payee payee = payment.payee;
        titleText = payee.name  + " " + payee.accountNumberDisplay;

        scheduledItemViewHolder.titleView.setText(titleText);

        // Description - The delivery option of the payment.
        String deliveryText = payment.deliveryOption;

        scheduledItemViewHolder.setDescription(deliveryText);

        // Payment Amount
        String amountString = MoneyFormats.formatAmount(payment.amount);

        scheduledItemViewHolder.setAmount(amountString);

        // Payment schedule (autorenew) - Determines visibility and icon for
        // autorenewal indicator and the working text if applicable. Based
        // off of schedule object availability.
        if (payment.isEditable()) {
            scheduledItemViewHolder.setAutoRenewIconVisible(true);
            if (payment.schedule != null) {
                // Assumes a schedule always carries a frequency.
                String frequency = payment.schedule.frequency.itemName;

                StringBuilder statusTextBuilder = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_history_item_label_recurrence_txt, statusTextBuilder, " ");
                statusTextBuilder.append(frequency);
                String statusString = statusTextBuilder.toString();

                scheduledItemViewHolder.setStatusInfo(statusString);
            } else {
                scheduledItemViewHolder.setStatusInfo(null);
            }
        } else {
            // Both are reset so a recycled holder does not keep another payment's icon or text.
            scheduledItemViewHolder.setAutoRenewIconVisible(false);
            scheduledItemViewHolder.setStatusInfo(null);
        }

        // Image icon - Visible only when payeeName is available.
        if (payment.payeeName != null) {
            scheduledItemViewHolder.setImageIconVisible(true);
        } else {
            scheduledItemViewHolder.setImageIconVisible(false);
        }

        // Date/Date Info Labels - The setting decides whether the send date
        // or the delivered by date is shown first.
        if (App.instance.getListener().menu.value.isSendOnDate()) {

            StringBuilder dateTextBuilder = new StringBuilder();
            StringUtils.appendText(ResourceProvider.instance, R.string.alias_allied_billpay_payment_send_date_label_txt, dateTextBuilder, " ");
            // This branch dereferences startDate and lastDate, so both must be non-null when the
            // send date comes first.
            dateTextBuilder.append(DateFormats.formatMedium(payment.startDate.getTime()));
            String dateText = dateTextBuilder.toString();
            scheduledItemViewHolder.setDate(dateText);

            StringBuilder dateInfoTextBuilder = new StringBuilder();
            StringUtils.appendText(ResourceProvider.instance, R.string.alias_allied_billpay_payment_delivered_by_date_label_txt, dateInfoTextBuilder, " ");
            dateInfoTextBuilder.append(DateFormats.formatMedium(payment.lastDate.getTime()));
            String dateInfoText = dateInfoTextBuilder.toString();
            scheduledItemViewHolder.setDateInfo(dateInfoText);
        } else {
            StringBuilder dateTextBuilder = new StringBuilder();
            StringUtils.appendText(ResourceProvider.instance, R.string.alias_allied_billpay_payment_delivered_by_date_label_txt, dateTextBuilder, " ");
            // This branch dereferences startDate and endDate instead, so both must be non-null
            // when the setting is off.
            dateTextBuilder.append(DateFormats.formatMedium(payment.startDate.getTime()));
            String dateText = dateTextBuilder.toString();
            scheduledItemViewHolder.setDate(dateText);

            StringBuilder dateInfoTextBuilder = new StringBuilder();
            StringUtils.appendText(ResourceProvider.instance, R.string.alias_allied_billpay_payment_send_date_label_txt, dateInfoTextBuilder, " ");
            dateInfoTextBuilder.append(DateFormats.formatMedium(payment.endDate.getTime()));
            String dateInfoText = dateInfoTextBuilder.toString();
            scheduledItemViewHolder.setDateInfo(dateInfoText);
        }

        scheduledItemViewHolder.setOptionsButtonVisible(true);
    }
}
