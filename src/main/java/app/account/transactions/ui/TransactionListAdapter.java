package app.account.transactions.ui;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.PopupMenu;

import com.dortevik.pioneer.R;

import app.accountdetails.transactions.AccountDetailsFragment;
import app.account.transactions.filter.TransactionFilter;
import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.list.ItemListAdapter;
import account.statement.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Transaction List Adapter provides the views for each transaction of an account pane
 */
public class TransactionListAdapter extends ItemListAdapter implements Filterable {
    /**
     * Owning fragment. It supplies the activity for popup menus and the mark-attended bar that
     * shows while selections are pending.
     */
    public AccountDetailsFragment host;
    /**
     * True from setItems until the filter publishes its results; read through isFiltering.
     */
    public boolean filtering;

    /**
     * This map keeps track of attended/not-attended values for each transaction in the adapter, keyed by transaction id.
     */
    public HashMap<String, Boolean> selectedTransactions;

    /**
     * Instantiates a new Transaction list adapter
     */
    public TransactionListAdapter() {
        // Goes through setItems so the list starts empty and the filter is created bound to this
        // adapter.
        setItems(null);
        selectedTransactions = new HashMap<>();
    }

    /**
     * Flips the reviewed flag, which the menu presents as show/hide extra detail, then redraws
     * every row.
     */
    public void toggleDetail(Transaction transaction, View item) {
        transaction.setReviewed(!transaction.isReviewed());
        notifyDataSetChanged();
    }

    /**
     * Builds the per-row menu, anchored to the holder's anchor view. Which entries appear depends
     * on reviewed state, feature flags, pending state and image state.
     */
    public void showItemMenu(TransactionViewHolder holder, Transaction transaction, View item) {
        PopupMenu popup = new PopupMenu(host.getActivity(), holder.anchorView);
        if (transaction.isReviewed()) { // Add option to hide extra detail in transaction list item.
            popup.getMenu().add(ResourceProvider.instance.getText(R.string.alias_accountpane_hide_detail_txt)).setOnMenuItemClickListener(item1 -> {
                transaction.setReviewed(!transaction.isReviewed());
                notifyDataSetChanged();
                return true;
            });
        } else { // Add option to show extra detail in transaction list item.
            popup.getMenu().add(ResourceProvider.instance.getText(R.string.alias_accountpane_show_detail_txt)).setOnMenuItemClickListener(item12 -> {
                transaction.setReviewed(!transaction.isReviewed());
                notifyDataSetChanged();
                return true;
            });
        }

        // If Transaction Image feature is enabled, add option to attach an image or review the attached one.
        if (ResourceProvider.instance.getBoolean(R.string.alias_accountdetails_is_transaction_images_enabled_bol, false) && !transaction.isPending()) {
            MenuItem menuItem;
            if (transaction.hasImage()) { // If the user has already attached an image, give them the option to review.
                menuItem = popup.getMenu().add(ResourceProvider.instance.getString(R.string.alias_accountpane_review_attached_image_txt));
                menuItem.setOnMenuItemClickListener(menuItem1 -> {
                    Analytics.getReporter().logLevel(2116);
                    host.viewAttachedImage(transaction);
                    return true;
                });
            } else { // Give the user the option to attach an image if they haven't already.
                menuItem = popup.getMenu().add(ResourceProvider.instance.getString(R.string.alias_accountpane_attach_image_txt));
                menuItem.setOnMenuItemClickListener(menuItem12 -> {
                    Analytics.getReporter().logLevel(2115);
                    host.showAttachImageDialog(transaction);
                    return true;
                });
            }
        }

        // If check images are enabled and the transaction has a check image, add a 'Review Check Image' option to the menu
        if (ResourceProvider.instance.getBoolean(R.string.alias_is_checkimage_enabled, false) && transaction.hasCheckImage()) {
            MenuItem menuitem_checkimage = popup.getMenu().add(ResourceProvider.instance.getText(R.string.alias_accountpane_review_check_image_txt));
            menuitem_checkimage.setOnMenuItemClickListener(menuItem -> {
                Analytics.getReporter().logLevel(1229);
                host.openCheckImage(transaction);
                return true;
            });
        }

        popup.show();
    }

    /**
     * The map holds only transactions whose checkbox differs from their stored attended value.
     * Checking back to the stored value removes the entry instead of storing it, so an empty map
     * means no pending changes. The bar stays visible while any entry remains.
     */
    public void onCheckChanged(int position, TransactionViewHolder holder, View v) {
        Transaction currentTransaction = (Transaction) (items == null ? null : items.get(position));
        boolean value = holder.markAttended.isChecked();
        if (value == currentTransaction.isAttended()) {
            selectedTransactions.remove(currentTransaction.getId());
        } else {
            selectedTransactions.put(currentTransaction.getId(), value);
        }
        if (selectedTransactions.size() > 0) {
            host.markAttendedHelper.showBar(host.searchView, host.markAttendedLayout);
        } else {
            host.hideMarkAttendedBar();
            // After the last pending change is undone and the bar hides, focus stays on the
            // checkbox.
            if (!holder.markAttended.hasFocus()) {
                holder.markAttended.requestFocus();
            }
        }
    }

    @Override
    public void setItems(List items) {
        // Empty input clears the visible list at once; filtering still runs afterwards.
        if (items == null || items.size() == 0) {
            this.items = new ArrayList<>();
            notifyDataSetChanged();
        }

        // Items are published asynchronously. The filter reapplies the last constraint to the new
        // list and calls updateItems when done, so the list keeps matching the current search.
        filtering = true;
        TransactionFilter filter = getFilter();
        filter.items = items;
        filter.filter(filter.constraint);
    }

    /**
     * Called by the filter with its results. Null becomes an empty list.
     */
    public void updateItems(List items) {
        this.items = items == null ? new ArrayList<Transaction>() : items;
        notifyDataSetChanged();
    }

    /**
     * Builds the row of one transaction: the mark-attended box reports to onCheckChanged, the
     * options button opens the item menu and a tap on the row shows or hides its details.
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        final TransactionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_transaction, parent, false);
            holder = new TransactionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TransactionViewHolder) convertView.getTag();
        }
        final Transaction transaction = (Transaction) items.get(position);
        final String accountNumber = host.selectedAccount == null ? null : host.selectedAccount.getAccountNumber();
        holder.bind(transaction, position, accountNumber, selectedTransactions.get(transaction.getId()));
        holder.markAttended.setOnClickListener(v -> onCheckChanged(position, holder, v));
        if (holder.optionsButton != null) {
            holder.optionsButton.setOnClickListener(v -> showItemMenu(holder, transaction, v));
        }
        holder.root.setOnClickListener(v -> toggleDetail(transaction, v));
        return convertView;
    }

    public boolean isFiltering() {
        return filtering;
    }

    public TransactionFilter transactionFilter;

    @Override
    public TransactionFilter getFilter() {
        // Created once and reused, so the last constraint carries over between setItems calls.
        if (transactionFilter == null) {
            transactionFilter = new TransactionFilter(this);
        }
        return transactionFilter;
    }
}
