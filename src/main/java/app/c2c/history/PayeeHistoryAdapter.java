/*
 * Shows payee accounts in a history list, sorted once by display name, ignoring case, when the
 * adapter is built. Every row is forced to the payee view type. Each row is bound with the
 * account's name, a visible options button and the localized pay action text.
 */
package app.c2c.history;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.HistoryItemViewHolder;
import app.cards2.Account;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PayeeHistoryAdapter extends HistoryAdapter
{
    /**
     * Compares display names with String.CASE_INSENSITIVE_ORDER, so "alice", "Bob" and "carol"
     * sort in that order whatever their case.
     */
    public static final Comparator<Account> payeeNameComparator = (p1, p2) ->
            String.CASE_INSENSITIVE_ORDER.compare(p1.getDisplayName(),
                                                  p2.getDisplayName());

    public PayeeHistoryAdapter(final List<Account> accounts)
    {
        super(accounts);

        forcedViewType = ViewType.PAYEE;

        // Sorts the base class's items in place, once, at construction; the rows keep this order
        // unless something later reorders that list.
        Collections.sort(items, payeeNameComparator);
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final Object item)
    {
        // Both casts expect every item to be an Account and every holder to be a
        // HistoryItemViewHolder; any other type throws ClassCastException.
        final Account payee = (Account) item;
        final HistoryItemViewHolder itemView = (HistoryItemViewHolder) holder;

        itemView.titleView.setText(payee.getDisplayName());
        itemView.setOptionsButtonVisible(true);
        itemView.setActionText(ResourceProvider.instance
                                               .getText(R.string
                                                                .alias_history_item_action_pay_txt));
    }
}
