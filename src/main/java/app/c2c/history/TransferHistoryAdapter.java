/*
 * Shows transfer transactions as rows of a history list, each forced to the transfer view type.
 * Binding builds a title from two localized templates, the masked account number of the item's
 * category and the display name of its account. It then fills in the description, a medium-format
 * date and a formatted amount, and shows the options button. Unlike the payee adapter, it keeps
 * the items in the order given.
 */
package app.c2c.history;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;
import app.cards2.Transaction;
import app.payments.parser.PaymentJsonParser;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.List;

public class TransferHistoryAdapter extends HistoryAdapter
{
    public TransferHistoryAdapter(final List<Transaction.TransactionImpl> items)
    {
        super(items);

        // Every row uses the TRANSFER view type whatever the item is.
        forcedViewType = ViewType.TRANSFER;
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final Object item)
    {
        final ScheduledItemViewHolder itemView =
                (ScheduledItemViewHolder) holder;
        final String transferFromTemplate =
                ResourceProvider.instance
                                .getText(R
                                                 .string
                                                 .alias_scheduletransfer_fromaccountdisplay_txt);
        final String transferToTemplate =
                ResourceProvider.instance
                                .getText(R
                                                 .string
                                                 .alias_scheduletransfer_toaccountdisplay_txt);
        // Single spaces join the four parts: with templates "From" and "to" and an account named
        // "Savings", the title reads "From <masked number> to Savings", where the number is masked
        // by PaymentJsonParser.maskAccountNumber.
        final String title = new StringBuilder().append(transferFromTemplate)
                                           .append(" ")
                                           .append(PaymentJsonParser.maskAccountNumber(((Transaction.TransactionImpl) item).category.getAccountNumber()))
                                           .append(" ")
                                           .append(transferToTemplate)
                                           .append(" ")
                                           .append(((Transaction.TransactionImpl) item).account.getDisplayName())
                                           .toString();

        itemView.titleView.setText(title);
        // Each field is read from the item cast to Transaction.TransactionImpl; any other item
        // type throws ClassCastException.
        itemView.setDescription(((Transaction.TransactionImpl) item).description);
        itemView.setDate(DateFormats.formatMedium(((Transaction.TransactionImpl) item).date));
        itemView.setAmount(MoneyFormats.formatAmount(((Transaction.TransactionImpl) item).amount));
        itemView.setOptionsButtonVisible(true);
    }
}
