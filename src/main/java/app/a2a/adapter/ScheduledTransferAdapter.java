/*
 * Binds scheduled account-to-account transfers into rows of the history list, using the TRANSFER
 * view type for every item. For each row it looks up the transfer's frequency in the app-wide
 * banner's delivery options to choose the auto-renew icon and status text. It then builds a "from
 * … to …" title with placeholder text for missing accounts, and sets the note, date and formatted
 * money value.
 */
package app.a2a.adapter;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;
import app.payments.model.transfer.TransferRequest;
import bank.payments.schedule.FrequencyOption;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.List;

public class ScheduledTransferAdapter extends HistoryAdapter {

    public ScheduledTransferAdapter(List dataList) {
        super(dataList);
        forcedViewType = ViewType.TRANSFER;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object object) {
        TransferRequest transfer = (TransferRequest) object;
        // Items must be TransferRequest and holders ScheduledItemViewHolder, or these casts throw
        // ClassCastException.
        ScheduledItemViewHolder itemHolder = (ScheduledItemViewHolder) holder;
        // An unknown frequency yields null here and is shown like a one-time transfer.
        FrequencyOption frequencyOption = App.instance.getListener()
                .banner.value
                .findDeliveryOption(transfer.frequency);
        // Only a known recurring frequency shows the renew icon and its name; both are reset
        // otherwise, since recycled holders may still carry them from an earlier row.
        if (frequencyOption != null && !frequencyOption.oneTime) {
            itemHolder.setAutoRenewIconVisible(true);
            itemHolder.setStatusInfo(frequencyOption.itemName);
        } else {
            itemHolder.setAutoRenewIconVisible(false);
            itemHolder.setStatusInfo(null);
        }

        String fromAccountTag = ResourceProvider.instance.getText(R.string.alias_scheduletransfer_fromaccountdisplay_txt);
        // TextUtils.isEmpty treats null and "" alike, so either shows the missing-account text
        // instead of a blank.
        String fromAccountRef = TextUtils.isEmpty(transfer.reference) ? ResourceProvider.instance.getText(R.string.alias_a2a_account_missing_txt) : transfer.reference;

        String toAccountTag = ResourceProvider.instance.getText(R.string.alias_scheduletransfer_toaccountdisplay_txt);
        String toAccountRef = TextUtils.isEmpty(transfer.destinationAccount) ? ResourceProvider.instance.getText(R.string.alias_a2a_account_missing_txt) : transfer.destinationAccount;

        // With tags "From" and "To", reference "111" and an empty destination, the title is "From
        // 111 To " followed by the missing-account text.
        String title = fromAccountTag + " " + fromAccountRef + " " + toAccountTag + " " + toAccountRef;
        itemHolder.titleView.setText(title);

        itemHolder.setDescription(transfer.note);

        // The date of the last update wins; a transfer never updated shows its start date instead.
        String date = DateFormats.formatMedium(transfer.updatedDate == null ? transfer.startDate : transfer.updatedDate);

        itemHolder.setDate(date);

        itemHolder.setAmount(MoneyFormats.formatAmount(transfer.fee));

        itemHolder.setOptionsButtonVisible(true);

    }
}
