/*
 * Binds scheduled transfer rows in a history list. Each item is cast to
 * Transaction.TransactionData, and its account, payee, status, start date, amount, frequency and
 * memo are formatted into a ScheduledItemViewHolder. Labels come from ResourceProvider and dates
 * and amounts from DateFormats and MoneyFormats, and each row shows its options button.
 */
package app.norvozo.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import account.api.Payee;
import account.api.Transaction;
import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;
import bank.payments.schedule.FrequencyOption;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.List;

public class TransferAdapter extends HistoryAdapter {

    public TransferAdapter(List<?> items) {
        super(items);
        // Every row gets the transfer view type, whatever the item.
        forcedViewType = ViewType.TRANSFER;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        ScheduledItemViewHolder scheduledHolder = (ScheduledItemViewHolder) holder;

        String fromLabel = ResourceProvider.instance.getText(R.string.alias_scheduletransfer_fromaccountdisplay_txt);
        String toLabel = ResourceProvider.instance.getText(R.string.alias_scheduletransfer_toaccountdisplay_txt);
        // Items must be Transaction.TransactionData, and payee, fromAccount and frequency must be
        // non-null, because they are used without checks.
        Transaction.TransactionData transferData = (Transaction.TransactionData) item;
        Payee payee = transferData.payee;

        // The title joins the from-label, account name, to-label and payee address with spaces; a
        // null account name is replaced by the account-not-available text, while a null address is
        // appended as the text "null" by string concatenation.
        String title = fromLabel + " "
                + (transferData.account.getName() != null
                        ? transferData.account.getName()
                        : ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_label_account_na_txt))
                + " " + toLabel + " " + payee.getAddress();
        scheduledHolder.titleView.setText(title);
        // description is cast to String, so any other type there throws ClassCastException, while
        // null passes through.
        scheduledHolder.setStatus((String) transferData.description);
        scheduledHolder.setDescription(DateFormats.formatMedium(transferData.startDate));
        scheduledHolder.setAmount(MoneyFormats.formatAmount(transferData.amount));

        FrequencyOption freq = transferData.frequencyOption;
        String freqString;
        // The recurrence text and icon appear only when the frequency is not one-time and the
        // transfer is recurring, giving the recurrence label, a space and freq.itemName. Otherwise
        // the icon is hidden and the status info is set to an empty string, which clears old
        // values from a reused holder.
        if (!freq.oneTime && transferData.recurring) {
            scheduledHolder.setAutoRenewIconVisible(true);
            StringBuilder freqBuilder = new StringBuilder();
            freqBuilder.append(ResourceProvider.instance.getText(R.string.alias_history_item_label_recurrence_txt));
            freqBuilder.append(" ");
            freqString = freqBuilder.append(freq.itemName).toString();
        } else {
            scheduledHolder.setAutoRenewIconVisible(false);
            freqString = "";
        }

        scheduledHolder.setStatusInfo(freqString);
        scheduledHolder.setMemo(transferData.getMemo());
        scheduledHolder.setOptionsButtonVisible(true);
    }
}
