/*
 * History list adapter that shows every row with the transfer view type and binds each element as
 * a Transaction into a ScheduledItemViewHolder. It fills the title, description, formatted amount
 * and medium date, and always shows the options button.
 */
package app.transfer.list;

import androidx.recyclerview.widget.RecyclerView;

import app.account.model.Account;
import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;
import app.payments.model.transaction.Transaction;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.List;

public class TransferListAdapter extends HistoryAdapter
{
    public TransferListAdapter(final List items)
    {
        super(items);
        this.forcedViewType = HistoryAdapter.ViewType.TRANSFER;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object elem)
    {
        // The casts require the list to hold only Transaction elements and the holders to be
        // ScheduledItemViewHolder.
        final Transaction transaction = (Transaction) elem;
        final ScheduledItemViewHolder itemHolder = (ScheduledItemViewHolder) holder;
        final Account account = transaction.account;

        // The title is the account name, a space and the memo; with no account it starts with a
        // space, for example " Rent".
        final String title = new StringBuilder().append((null == account) ? "" : account.getName()).append(" ")
                .append(transaction.memo).toString();
        itemHolder.titleView.setText(title);
        itemHolder.setDescription(transaction.getDescription());
        itemHolder.setAmount(MoneyFormats.formatAmount(transaction.amount));
        itemHolder.setDate(DateFormats.formatMedium(transaction.getDate()));
        itemHolder.setOptionsButtonVisible(true);
    }
}
