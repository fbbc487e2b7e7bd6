/*
 * Filters an adapter's transaction list by a text query, matching it against each transaction's
 * medium-format date, description and formatted amount. The adapter's setItems hands the filter a
 * new source list and reruns it with the last stored constraint. The platform Filter runs
 * performFiltering off the main thread and then publishResults on it, which pushes the result into
 * the adapter and clears its filtering flag.
 */
package app.account.transactions.filter;

import android.text.TextUtils;
import android.widget.Filter;

import app.account.transactions.ui.TransactionListAdapter;
import account.statement.Transaction;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.ArrayList;
import java.util.List;

public class TransactionFilter extends Filter {

    /**
     * Source list for every filter pass; setItems replaces it before each run.
     */
    public List<Transaction> items;
    public final TransactionListAdapter adapter;

    public TransactionFilter(TransactionListAdapter adapter) {
        this.items = adapter.items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.adapter = adapter;
    }

    /**
     * Last query seen by performFiltering, kept so setItems can repeat the same search on new
     * data.
     */
    public CharSequence constraint;

    @Override
    public void publishResults(CharSequence constraint, FilterResults filterResults) {
        List items = (List<?>) filterResults.values;
        // updateItems turns a null value into an empty list, so a pass that produced no list shows
        // no rows.
        adapter.updateItems(items); // Update the adapter with the filtered items
        // Lowers the flag that setItems raised before starting this pass.
        adapter.filtering = false;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        this.constraint = constraint;

        FilterResults filterResults = new FilterResults();
        List newItems = new ArrayList();

        // An empty or null query returns the source list itself, not a copy; if the source is
        // null, values stays null and count stays 0.
        if (TextUtils.isEmpty(constraint)) {
            // With no constraint, all items pass
            synchronized (this) {
                if (items != null) {
                    filterResults.values = items;
                    filterResults.count = items.size();
                }
            }
        } else {
            // Only the query, date and description are lowercased, so "Coffee" becomes "coffee"
            // and matches the description "Morning Coffee"; the formatted amount is compared as it
            // is.
            String lowerCaseConstraint = constraint.toString().toLowerCase();
            // Loop through all items and only return ones matching date, description or amount
            for (Object item : items) {
                // Elements that are not transactions never appear in a filtered result.
                if (item instanceof Transaction) {
                    Transaction model = (Transaction) item;
                    String date = model.getDate() == null ? "" : DateFormats.formatMedium(model.getDate().getTime())
                                                                                                .toLowerCase();
                    String description = model.getDescription() == null ? "" : model.getDescription().toLowerCase();
                    String amount = model.getAmount2() == null ? "" : MoneyFormats.formatAmount(model.getAmount2());
                    if (date.contains(lowerCaseConstraint) || description.contains(lowerCaseConstraint) || amount.contains(lowerCaseConstraint)) {
                        newItems.add(model);
                    }
                }
            }
            filterResults.count = newItems.size();
            filterResults.values = newItems;
        }
        return filterResults;
    }

}
