/*
 * Binds scheduled transfer rows, where each item is a TransactionBuilder shown in a
 * ScheduledItemViewHolder, and the constructor sets forcedViewType to TRANSFER. bindViewHolder
 * casts both the item and the holder without checking, so any other type throws
 * ClassCastException. Every field of the holder is set on each bind, either to a value or to an
 * explicit empty value, because RecyclerView reuses holders across rows.
 */
package app.transfer.history;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.util.StringUtils;
import app.alias.ResourceProvider;
import app.bills.schedule.TransactionBuilder;
import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;
import app.payments.parser.PaymentJsonParser;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.Date;
import java.util.List;

public class ScheduledTransferAdapter extends HistoryAdapter {

    public ScheduledTransferAdapter(List transactions) {
        super(transactions);
        forcedViewType = ViewType.TRANSFER;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {

        TransactionBuilder transfer = (TransactionBuilder) item;
        ScheduledItemViewHolder holderObj = (ScheduledItemViewHolder) holder;
        CharSequence from = PaymentJsonParser.describeAccountShort(transfer.fromAccount);
        CharSequence to = PaymentJsonParser.describeAccountShort(transfer.toAccount);

        ResourceProvider resProvider= ResourceProvider.instance;

        StringBuilder descriptionBuilder = new StringBuilder();
        // The parts are joined with single spaces: with labels "From" and "To" and short names A
        // and B, the text reads "From A To B".
        descriptionBuilder.append(resProvider.getText(R.string.alias_scheduletransfer_fromaccountdisplay_txt))
                .append(" ")
                .append(from).append(" ")
                .append(resProvider.getText(R.string.alias_scheduletransfer_toaccountdisplay_txt))
                .append(" ")
                .append(to);

        holderObj.setDescription(descriptionBuilder);
        holderObj.setAmount(MoneyFormats.formatAmount(transfer.amount));

        holderObj.titleView.setText(transfer.description);
        // The transfer's status is shown in the memo slot.
        holderObj.setMemo(transfer.status);
        if (transfer.recurring) {
            holderObj.setAutoRenewIconVisible(true);
            StringBuilder recurrence = new StringBuilder();
            // The recurrence label resource is appended with a space separator, followed by the
            // frequency's item name.
            StringUtils.appendText(resProvider,R.string.alias_history_item_label_recurrence_txt, recurrence, " ");
            recurrence.append(transfer.recurrence.frequency.itemName);
            holderObj.setStatusInfo(recurrence.toString());
        }else{
            holderObj.setAutoRenewIconVisible(false);
            // Non-recurring rows clear both the icon and the status text, so a reused holder does
            // not keep a previous row's recurrence.
            holderObj.setStatusInfo(null);
        }
        // The date is written when a start date exists and cleared otherwise.
        if (transfer.startDate != null) {
            Date start = transfer.startDate;
            holderObj.setDate(DateFormats.formatMedium(start));

        }else{
            // An empty string is used rather than leaving the date untouched, so a reused holder
            // shows no stale date.
            holderObj.setDate("");
        }

        holderObj.setOptionsButtonVisible(true);
    }
}
