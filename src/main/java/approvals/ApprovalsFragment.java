/*
 * Lists approval items from the app listener's cached approvals in a single history tab, with
 * filtering, sorting and decisions on each item. refresh sets a default status filter on first
 * use, writes a summary of the active filter parts into summaryView, and reloads the adapter
 * through getSortedItems. getSortedItems filters and sorts a fresh copy of the cache. The filter
 * field is shared by refresh, getSortedItems, the filter dialog and the saved instance state; the
 * dialog edits a copy and sends it back through onActivityResult. Row taps open a details screen,
 * and the options menu can send approve or decline decisions as requests.
 */
package approvals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dortevik.App;
import com.dortevik.app.approval.activity.ApprovalDetailsActivity;
import com.dortevik.pioneer.R;

import app.res.Analytics;
import app.net.TitledScreen;
import app.alias.ResourceProvider;
import app.api.request.ApprovablesRequest;
import app.api.request.UpdateApprovable;
import billpay.model.Transaction;
import e.g.f.l.filter.TransactionFilter;
import approvals.adapter.ApprovalAdapter;
import app.filter.FilterDialog;
import app.history.BaseHistoryFragment;
import app.history.model.HistorySection;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The approvals screen.
 */
public class ApprovalsFragment extends BaseHistoryFragment implements TitledScreen {
    public static final String TAG = ApprovalsFragment.class.getCanonicalName();

    public ApprovalAdapter adapter;
    /**
     * Replaced, not edited in place, when the dialog returns a result, and saved with the instance
     * state.
     */
    public TransactionFilter filter;
    /**
     * Kept so that onSaveInstanceState can record whether the dialog is visible.
     */
    public FilterDialog filterDialog;
    /**
     * Supplied by hideSummaryView. refresh writes to it, so that call has to come before any
     * refresh.
     */
    public TextView summaryView;

    @Override
    public void initPages() {
        adapter = new ApprovalAdapter(new ArrayList<Transaction>());
        // A row tap logs an analytics event and opens the details screen with request code 103.
        adapter.clickListener = (items, position) -> {
            Analytics.getReporter().logLevel(1745);

            Intent intent = new Intent(getActivity(), ApprovalDetailsActivity.class);
            intent.putExtra("com.dortevik.extra.ITEM", items.get(position));

            startActivityForResult(intent, 103);
        };
        adapter.optionsListener = (popupMenu, items, position) -> {
            // Get the transaction associated with this action icon
            Transaction item = items.get(position);

            popupMenu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(item2 -> {
                        Analytics.getReporter().logLevel(1745);

                        // The user wants details to be displayed. Open the approvals details activity.
                        Intent intent = new Intent(getActivity(), ApprovalDetailsActivity.class);
                        intent.putExtra("com.dortevik.extra.ITEM", item);

                        startActivityForResult(intent, 103);
                        return true;
                    });

            // With two or more attributes, the first one's value labels an approve entry. For
            // example, attributes [A, B] give the entries Details, A (approve) and B (isApprove
            // false).
            if (item.attributes.size() >= 2) {
                popupMenu.getMenu().add(item.attributes.get(0).value).setOnMenuItemClickListener(item22 -> {
                    Analytics.getReporter().logLevel(1746);
                    submitDecision(item, true);
                    return true;
                });
            }
            // With at least one attribute, the last one's value labels the entry that sends
            // isApprove false. With a single attribute, that is the only decision offered.
            if (item.attributes.size() >= 1) {
                popupMenu.getMenu().add(item
                        .attributes
                        .get(item.attributes.size() - 1)
                        .value)
                        .setOnMenuItemClickListener(item2 -> {
                            Analytics.getReporter().logLevel(1747);
                            submitDecision(item, false);
                            return true;
                        });
            }

            popupMenu.show();
        };
    }

    @Override
    public void initTabs() {
        // One untitled tab. Pull-to-refresh sends a new approvals request instead of only
        // re-reading the cache.
        HistorySection section = new HistorySection<>("", adapter);
        section.refreshListener = this::fetchApprovals;
        pages.add(section); // Only approvals
    }

    public void refresh() {
        // This reads approvals.value directly, so the cached value must already be present.
        List<Transaction> allTransactions = App.instance.getListener().approvals.value.transactions;

        // Reset filter on start up
        if (filter == null) {
            // The first default filter is status-based, with the approvals' payeeId as its only
            // status.
            filter = new TransactionFilter();
            filter.byStatus = true;
            filter.statuses.add(App.instance.getListener().approvals.value.payeeId);
            int count = 0;
            for (Transaction ta : allTransactions) {
                if (filter.matches(ta)) {
                    count++;
                }
            }
            // If no cached item passes that test, status filtering is switched off so that it
            // cannot empty the list by itself. For example, 4 items with 0 matches leave byStatus
            // false, and 1 match keeps it on.
            if (count <= 0) {
                filter.byStatus = false;
            }
        }

        // Update the summary view.
        if (filter.byAmount || filter.byDate || filter.byStatus || filter.byType) {
            StringBuilder textBuilder = new StringBuilder(ResourceProvider.instance.getText(R.string.alias_filter_summary_prefix_txt)).append(": ");
            if (filter.byAmount) {
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_filter_summary_amount_txt, textBuilder, ", ");
            }
            if (filter.byDate) {
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_filter_summary_date_txt, textBuilder, ", ");
            }
            if (filter.byStatus) {
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_filter_summary_status_txt, textBuilder, ", ");
            }
            if (filter.byType) {
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_filter_summary_type_txt, textBuilder, ", ");
            }
            // Drops the last two characters, the length of the ", " separator given to each
            // append. This branch runs only when at least one flag is set.
            textBuilder.setLength(textBuilder.length() - 2);
            summaryView.setText(textBuilder);
        } else {
            // With no active filter part, the summary shows only the prefix and an ellipsis.
            summaryView.setText(ResourceProvider.instance.getText(R.string.alias_filter_summary_prefix_txt) + ": ...");
        }

        // Set the adapter items
        List<Transaction> sorted = getSortedItems(false, false);
        adapter.setItems(sorted);
    }

    public void fetchApprovals() {
        // Each call sends a new request; nothing here checks whether one is already in flight.
        getCallManager().loadRequest(false, new ApprovablesRequest(), false);
    }

    /**
     * Applies the current filter first, then sorts the matches. Before refresh() or a restored
     * state has set the filter, every entry matches. Returns a new list and leaves the cached list
     * in its original order.
     */
    public final List<Transaction> getSortedItems(boolean isAmount, boolean isAscending) {
        List<Transaction> allTransactions = App.instance.getListener().approvals.value.transactions;
        List<Transaction> sorted = new ArrayList<>();

        for (Transaction ta : allTransactions) {
            if (filter == null || filter.matches(ta)) {
                sorted.add(ta);
            }
        }

        Comparator<Transaction> comparator;

        // The ascending comparators put items that have a value before items without one. The
        // descending ones return the opposite, so items lacking an amount or date lead the list.
        // For example, amounts 10, null, 30 sort descending to null, 30, 10 and ascending to 10,
        // 30, null.
        if (isAmount) {
            if (isAscending) {
                comparator = (left, right) -> {
                    if (left.extraAmount != null && right.extraAmount != null) {
                        return left.extraAmount.compareTo(right.extraAmount);
                    }
                    if (left.extraAmount != null) {
                        return -1;
                    }
                    if (right.extraAmount != null) {
                        return 1;
                    }
                    return 0;
                };
            } else {
                comparator = (left, right) -> {
                    if (left.extraAmount != null && right.extraAmount != null) {
                        return right.extraAmount.compareTo(left.extraAmount);
                    }
                    if (left.extraAmount != null) {
                        return 1;
                    }
                    if (right.extraAmount != null) {
                        return -1;
                    }
                    return 0;
                };
            }
        } else {
            // Applies the same null placement rules as the amount comparators, using the date
            // instead.
            if (isAscending) {
                comparator = (left, right) -> {
                    if (left.date != null && right.date != null) {
                        return left.date.compareTo(right.date);
                    }
                    if (left.date != null) {
                        return -1;
                    }
                    if (right.date != null) {
                        return 1;
                    }
                    return 0;
                };
            } else {
                comparator = (left, right) -> {
                    if (left.date != null && right.date != null) {
                        return right.date.compareTo(left.date);
                    }
                    if (left.date != null) {
                        return 1;
                    }
                    if (right.date != null) {
                        return -1;
                    }
                    return 0;
                };
            }
        }

        // Collections.sort is stable, so items that compare equal, including any two with no
        // value, keep the cache's order.
        Collections.sort(sorted, comparator);

        return sorted;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stale cache is fetched again. Otherwise the list is rebuilt only when the adapter is
        // empty, so a resume keeps the sort the user picked.
        if (App.instance.getListener().approvals.stale) {
            fetchApprovals();
        } else if (adapter.isEmpty()) {
            refresh();
        }
    }

    @Override
    public String getTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitleapprovals_txt);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle resultData) {
        super.onResult(requestCode, resultCode, resultData);

        // Code 1 results rebuild the list on success. Code 2 results (a decision) report a message
        // and, on success, fetch the list again, as onResume does for the stale cache. Both read
        // resultData, so it must be present for these codes.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 200:

                        // Update the page.
                        refresh();

                        break;

                    case 201:

                        showErrorDialog(resultData.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;

            case 2:
                switch (resultCode) {
                    case 200:

                        // Display the message in a snackbar.
                        showSnackbar(resultData.getString(Intent.EXTRA_TEXT));
                        fetchApprovals();

                        break;

                    case 201:

                        showErrorDialog(resultData.getString(Intent.EXTRA_TEXT), false);

                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the decision for one item: isApprove true comes from the first-attribute menu entry
     * and false from the last.
     */
    public final void submitDecision(Transaction payee, boolean isApprove) {
        getCallManager().loadRequest(false, new UpdateApprovable(payee, isApprove), false);
    }

    @Override
    public void hideSortButton(ImageButton sortButton, PopupMenu pm) {
        // Add the menu items
        pm.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_sort_by_date_descending_button_txt)).setOnMenuItemClickListener(item -> {
            // Each sort entry re-reads the cache and applies the current filter. The four entries
            // are date descending, date ascending, amount descending and amount ascending.
            List<Transaction> sorted = getSortedItems(false, false);
            adapter.setItems(sorted);
            return true;
        });
        pm.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_sort_by_date_ascending_button_txt)).setOnMenuItemClickListener(item -> {
            List<Transaction> sorted = getSortedItems(false, true);
            adapter.setItems(sorted);
            return true;
        });
        pm.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_sort_by_amount_descending_button_txt)).setOnMenuItemClickListener(item -> {
            List<Transaction> sorted = getSortedItems(true, false);
            adapter.setItems(sorted);
            return true;
        });
        pm.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_sort_by_amount_ascending_button_txt)).setOnMenuItemClickListener(item -> {
            List<Transaction> sorted = getSortedItems(true, true);
            adapter.setItems(sorted);
            return true;
        });
    }

    @Override
    public void hideSummaryView(TextView summaryView) {
        // Kept for refresh, which rewrites this text whenever the list is rebuilt.
        this.summaryView = summaryView;
        this.summaryView.setText(ResourceProvider.instance.getText(R.string.alias_filter_summary_prefix_txt) + ": ...");
    }

    public void showFilterDialog() {
        // Looking the dialog up by tag first stops a second one from opening when one is already
        // attached, as after a restore.
        filterDialog = (FilterDialog) getFragmentManager().findFragmentByTag("filter_dialog");

        if (filterDialog == null) {
            filterDialog = new FilterDialog();
            // The dialog works on a copy, so the live filter changes only when a result comes
            // back. With no filter yet, it starts from a new default filter.
            TransactionFilter cloned = filter != null ? filter.copy() : new TransactionFilter();
            Bundle args = new Bundle();
            args.putSerializable("com.dortevik.extra.FILTER", cloned);
            filterDialog.setArguments(args);
            filterDialog.show(getFragmentManager(), "filter_dialog");
            // Request code 1 on the target routes the dialog's result to onActivityResult, where
            // resultCode 1 carries the new filter.
            filterDialog.setTargetFragment(this, 1);
        }
    }

    @Override
    public void hideFilterButton(ImageButton filterButton) {
        // A tap logs an analytics event and opens the filter dialog.
        filterButton.setOnClickListener(v -> {
            Analytics.getReporter().logLevel(1742);
            showFilterDialog();
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                // Only resultCode 1 applies the filter; other results for code 1 are dropped and
                // do not reach the superclass.
                if (resultCode == 1) {
                    filter = (TransactionFilter) data.getSerializableExtra("com.dortevik.extra.FILTER");
                    refresh();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The filter is saved even when it is null, and onViewStateRestored ignores a null entry.
        outState.putSerializable("com.dortevik.extra.FILTER", filter);
        // The visibility flag is written only after showFilterDialog has run, so a missing flag
        // reads as false on restore.
        if (filterDialog != null) {
            outState.putBoolean("com.dortevik.extra.IS_FILTER_SHOWING", filterDialog.isVisible());
        }
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A null saved filter leaves the current field alone, so refresh can still build the
            // default filter.
            if (savedInstanceState.getSerializable("com.dortevik.extra.FILTER") != null) {
                filter = (TransactionFilter) savedInstanceState.getSerializable("com.dortevik.extra.FILTER");
            }
            if (savedInstanceState.getBoolean("com.dortevik.extra.IS_FILTER_SHOWING", false)) {
                // Reopens the dialog if it was visible. showFilterDialog opens no second dialog
                // when the fragment manager has already restored one under its tag.
                showFilterDialog();
            }
        }
    }
}
