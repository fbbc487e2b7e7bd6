package app.history.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.HistoryItemViewHolder;
import app.payments.Payee;
import bank.payments.schedule.FrequencySchedule;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.List;
import app.util.StringUtils;

/**
 * PayeeHistoryAdapter is an extension of HistoryAdapter for Payee objects.
 *
 * Payee layouts contain a title, description, and schedule information which
 * includes an autorenew indicator and recurrence frequency.
 *
 */
public class PayeeHistoryAdapter extends HistoryAdapter {

    /**
     * Constructor method creates an instance of the PayeeHistoryAdapter
     * type.
     *
     * @param historyItems A list of Payee objects for binding.
     */
    public PayeeHistoryAdapter(List historyItems) {
        super(historyItems);
        // The casts in bindViewHolder assume every item in this list is a Payee and every holder a
        // HistoryItemViewHolder; any other type throws ClassCastException there.
        this.forcedViewType = ViewType.PAYEE;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        Payee payee = (Payee)data;
        HistoryItemViewHolder historyItemViewHolder = (HistoryItemViewHolder) holder;

        // Title - Payee layouts show 'name - displayName accountNumberDisplay',
        // or 'name accountNumberDisplay' when there is no display name.
        String titleString;
        // A null or empty display name drops the " - " part, so name "Gas", display name "Home"
        // and account display "x1234" give "Gas - Home x1234", and an empty display name gives
        // "Gas x1234".
        if (payee.displayName != null && !payee.displayName.equals("")) {
            titleString = payee.name + " - " + payee.displayName;
        } else {
            titleString = payee.name;
        }
        // Appended in both branches, so the account display always ends the title.
        titleString += " " + payee.accountNumberDisplay;
        historyItemViewHolder.titleView.setText(titleString);

        // Description - Previous payment if enabled and applicable, formatted as
        // 'Last Paid <amount> on <date>'
        if (App.instance.getListener().menu.value.isLastPaymentDisplay()
                && payee.getLastPaymentAmount() != null && payee.getLastPaymentDate() != null) {

            String lastPaidText = ResourceProvider.instance.getText(R.string.alias_history_item_label_last_paid_txt);
            String onText = ResourceProvider.instance.getText(R.string.alias_history_item_label_on_txt);


            StringBuilder descriptionTextBuilder = StringUtils.newBuilder(lastPaidText).append(" ");
            descriptionTextBuilder
                    .append(MoneyFormats.formatAmount(payee.getLastPaymentAmount()))
                    .append(" ")
                    .append(onText)
                    .append(" ")
                    .append(DateFormats.formatMedium(payee.getLastPaymentDate()));

            String descriptionString = descriptionTextBuilder.toString();
            historyItemViewHolder.setDescription(descriptionString);
        } else {
            // Cleared explicitly because RecyclerView reuses holders, and text from an earlier
            // payee would otherwise stay on this row.
            historyItemViewHolder.setDescription(null);
        }



        // The autorenew icon follows hasSchedule alone, so a schedule without a frequency schedule
        // still shows the icon, only with no recurrence text.
        if (payee.hasSchedule()) {
            historyItemViewHolder.setAutoRenewIconVisible(true);
            FrequencySchedule freqSchedule = payee.schedule.occurrence;
            if (null != freqSchedule) {
                // Assumes a frequency schedule always carries a frequency.
                String frequency = freqSchedule.frequency.itemName;

                StringBuilder statusTextBuilder = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_history_item_label_recurrence_txt, statusTextBuilder, " ");
                statusTextBuilder.append(frequency);
                String statusString = statusTextBuilder.toString();
                historyItemViewHolder.setStatusInfo(statusString);
            } else {
                historyItemViewHolder.setStatusInfo(null);
            }
        } else {
            // Both are reset so a recycled holder does not keep the icon or text of a scheduled
            // payee.
            historyItemViewHolder.setAutoRenewIconVisible(false);
            historyItemViewHolder.setStatusInfo(null);
        }
        historyItemViewHolder.setOptionsButtonVisible(true);
        // Set on every bind, so every payee row offers the pay action.
        historyItemViewHolder.setActionText(ResourceProvider.instance.getText(R.string.alias_history_item_action_pay_txt));
    }
}
