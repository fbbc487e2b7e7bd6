/*
 * Shows scheduled transfers as one history tab, with a per-item menu for details and cancel and a
 * create button gated by an eligibility check. initPages builds the adapter and its listeners, and
 * initTabs then wraps that adapter in the tab. On every start onStart loads the data and builds
 * four cancel dialogs, each subscribed to a callback. A cancel menu item picks one of those
 * dialogs from the item and the store's flags, stores the item as the dialog payload, and shows
 * it. That dialog's callback reads the payload back and sends a delete request. Results from
 * requests and child screens then reload the list or show errors.
 */
package app.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.dortevik.App;
import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.app.transfer.standard.activity.TransferReviewActivity;
import com.dortevik.pioneer.R;

import app.account.model.Transaction;
import app.account.model.TransactionType;
import app.alias.ResourceProvider;
import app.api.request.DeleteFutureTransferRequest;
import app.api.request.TransfersRequest;
import app.bills.schedule.TransactionBuilder;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.history.BaseHistoryFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.history.HistoryAdapter;
import app.history.listeners.ItemMenuListener;
import app.history.listeners.PageCallback;
import app.history.model.HistorySection;
import app.model.store.AccountDataStore;
import app.payments.model.alerts.Alert;
import app.res.Analytics;
import app.transfer.history.ScheduledTransferAdapter;
import app.ui.image.DrawableLoader;

import java.util.ArrayList;
import java.util.List;
import app.util.StringUtils;

/**
 * Activity request codes: 1 is create and 2 is review. onResult handles codes 1 and 3. The
 * four cancel dialogs exist only after onStart.
 */
public class TransferFragment extends BaseHistoryFragment {

    /**
     * The canonical name of this class.
     */
    public static final String TAG = TransferFragment.class.getCanonicalName();

    /**
     * Created in initPages; initTabs, addPage and onResult all use it.
     */
    public ScheduledTransferAdapter transfersAdapter;
    /**
     * Each of the four dialogs is rebuilt in every onStart and shown with the tapped item as its
     * payload.
     */
    public ResultDialog oneTimeDialog;
    public ResultDialog seriesDialog;
    public ResultDialog recurringDialog;
    public ResultDialog nextInstanceDialog;

    /**
     * Initialize the history adapter and its callbacks. These include
     * click events (open item for review) and option click events
     * (review/cancel transfer).
     */
    @Override
    public void initPages() {
        // Starts empty and is filled by addPage or by a successful code-1 result.
        transfersAdapter = new ScheduledTransferAdapter(new ArrayList<TransactionBuilder>());
        transfersAdapter.clickListener = new PageCallback<TransactionBuilder>() {
            @Override
            public void onPageReady(List<TransactionBuilder> items, int position) {
                TransactionBuilder transfer = items.get(position);
                Intent intent = new Intent(getActivity(), TransferReviewActivity.class);
                intent.putExtra("com.dortevik.extra.TRANSFER", transfer);
                // Review uses code 2; onActivityResult treats codes 1 and 2 alike.
                startActivityForResult(intent, 2);
            }
        };
        transfersAdapter.optionsListener = new ItemMenuListener<TransactionBuilder>() {
            @Override
            public void showItemMenu(PopupMenu menu, final List<TransactionBuilder> items, final int position) {
                menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        TransactionBuilder transfer = items.get(position);
                        Intent intent = new Intent(getActivity(), TransferReviewActivity.class);
                        intent.putExtra("com.dortevik.extra.TRANSFER", transfer);
                        startActivityForResult(intent, 2);
                        return true;
                    }
                });
                // The cancel item appears only for pending items. A non-recurring item always
                // qualifies, while a recurring one needs the store's cartItems value to report a
                // next occurrence or a series. These checks read store-wide data, not the tapped
                // item.
                if (items.get(position).pending
                        && (!items.get(position).recurring
                        || App.instance.getListener().cartItems.value.hasNextOccurrence()
                        || App.instance.getListener().cartItems.value.hasSeries())) {
                    menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_cancel_transfer_txt)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Analytics.getReporter().logLevel(1165);
                            ResultDialog dialog;
                            // Recurring with both a next occurrence and a series gives
                            // recurringDialog. With a next occurrence only it gives
                            // nextInstanceDialog, otherwise seriesDialog. A non-recurring item
                            // gives oneTimeDialog. For example, hasNextOccurrence false and
                            // hasSeries true selects seriesDialog.
                            if (items.get(position).recurring) {
                                if (App.instance.getListener().cartItems.value.hasNextOccurrence()
                                        && App.instance.getListener().cartItems.value.hasSeries()) {
                                    dialog = recurringDialog;
                                } else if (App.instance.getListener().cartItems.value.hasNextOccurrence()) {
                                    dialog = nextInstanceDialog;
                                } else {
                                    dialog = seriesDialog;
                                }
                            } else {
                                dialog = oneTimeDialog;
                            }
                            // The payload must be set before showing, because the button callback
                            // reads it back through getPayload.
                            dialog.setPayload(items.get(position));
                            dialog.showIfNotAdded(getFragmentManager());
                            return true;
                        }
                    });
                }
                menu.show();
            }
        };
    }

    /**
     * Initialize the tabs to be shown in the screen.
     * <p/>
     * For this screen, there is one tab. This tab includes a refresh
     * listener and is added to the tab list.
     */
    @Override
    public void initTabs() {
        // Only one section exists here, titled by the literal "activity".
        HistorySection<TransactionBuilder> transfersSection = new HistorySection<>("activity",
                transfersAdapter);
        transfersSection.refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTransfers();
            }
        };
        pages.add(transfersSection);
    }

    /**
     * Retrieves the user's Scheduled Transfers from the server.
     * <p/>
     * This involves a new request, which will be executed in the request
     * controller.
     */
    public final void refreshTransfers() {
        // Unlike the smart transfer load, there is no in-flight guard, so each call sends a new
        // request.
        getCallManager().loadRequest(false, new TransfersRequest(), false);
    }

    /**
     * Cancel a transfer given a TransactionBuilder instance.
     *
     * @param transfer the transfer to be cancelled.
     */
    public final void cancelTransfer(TransactionBuilder transfer, boolean cancelEntireSchedule) {
        // The request takes the transfer's fromAccountId and whether the whole schedule is
        // cancelled.
        getCallManager().loadRequest(false,
                new DeleteFutureTransferRequest(transfer.fromAccountId, cancelEntireSchedule), false);
    }

    /**
     * Loads the transfer data, then creates the cancel confirmation dialogs
     * and registers the callbacks that cancel the selected transfer.
     */
    @Override
    public void onStart() {
        super.onStart();

        // This dispatches to a subclass override, so SmartTransferFragment also loads its tab
        // here, on every start.
        addPage(App.instance.getListener());

        // All four dialogs are created and subscribed again on every start, each under a fixed
        // tag.
        androidx.fragment.app.FragmentManager manager = getFragmentManager();

        DialogConfig oneTimeConfig = new DialogConfig();
        oneTimeConfig.cancelable = true;
        StringUtils.setDialogTexts(oneTimeConfig, R.string.alias_dashboard_usermsgtitlecanceltransfer_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt);
        oneTimeDialog = ResultDialog.create(manager, "confirm_delete_one_time",
                oneTimeConfig);

        // This dialog's callback treats POSITIVE as cancelling a single occurrence and NEUTRAL as
        // cancelling the entire schedule; NEGATIVE does nothing.
        DialogConfig recurringConfig = new DialogConfig();
        recurringConfig.cancelable = true;
        recurringConfig.setMessage(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_txt);
        recurringConfig.setPositiveText(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_specificOccurencetxt);
        recurringConfig.setNegativeText(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_dissmissDialogue_txt);
        recurringConfig.setNeutralText(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_allfuturetransfer_txt);
        recurringDialog = ResultDialog.create(manager, "confirm_delete_recurring",
                recurringConfig);

        DialogConfig seriesConfig = new DialogConfig();
        seriesConfig.cancelable = true;
        StringUtils.setDialogTexts(seriesConfig, R.string.alias_io_form_cancel_entire_series_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt);
        seriesDialog = ResultDialog.create(manager, "confirm_delete_series",
                seriesConfig);

        DialogConfig nextInstanceConfig = new DialogConfig();
        nextInstanceConfig.cancelable = true;
        StringUtils.setDialogTexts(nextInstanceConfig,
                R.string.alias_io_form_cancel_next_instance_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);
        nextInstanceDialog = ResultDialog.create(manager, "confirm_delete_next_instance",
                nextInstanceConfig);

        rx.functions.Action1<ResultDialog.ButtonType> oneTimeCallback = new rx.functions.Action1<ResultDialog.ButtonType>() {
            @Override
            public void call(ResultDialog.ButtonType buttonType) {
                // The payload is read when a button is pressed, so it is whichever item the menu
                // set most recently.
                TransactionBuilder payment = (TransactionBuilder) oneTimeDialog.getPayload();
                switch (buttonType) {
                    case POSITIVE:
                        // A one-time transfer is cancelled with the entire-schedule flag set to
                        // true.
                        cancelTransfer(payment, true);
                        break;
                }
            }
        };

        rx.functions.Action1<ResultDialog.ButtonType> recurringCallback = new rx.functions.Action1<ResultDialog.ButtonType>() {
            @Override
            public void call(ResultDialog.ButtonType buttonType) {
                TransactionBuilder payment = (TransactionBuilder) recurringDialog
                        .getPayload();
                boolean cancelEntireSchedule;
                switch (buttonType) {
                    case POSITIVE:
                        cancelEntireSchedule = false;
                        break;
                    case NEUTRAL:
                        cancelEntireSchedule = true;
                        break;
                    // Dismissing sends no request at all.
                    case NEGATIVE:
                    default:
                        return;
                }
                cancelTransfer(payment, cancelEntireSchedule);
            }
        };

        rx.functions.Action1<ResultDialog.ButtonType> seriesCallback = new rx.functions.Action1<ResultDialog.ButtonType>() {
            @Override
            public void call(ResultDialog.ButtonType buttonType) {
                TransactionBuilder payment = (TransactionBuilder) seriesDialog.getPayload();
                switch (buttonType) {
                    case POSITIVE:
                        // A series cancel sets the entire-schedule flag.
                        cancelTransfer(payment, true);
                        break;
                }
            }
        };

        rx.functions.Action1<ResultDialog.ButtonType> nextInstanceCallback = new rx.functions.Action1<ResultDialog.ButtonType>() {
            @Override
            public void call(ResultDialog.ButtonType buttonType) {
                TransactionBuilder payment = (TransactionBuilder) nextInstanceDialog.getPayload();
                switch (buttonType) {
                    case POSITIVE:
                        // A next-instance cancel keeps the schedule and drops only one occurrence.
                        cancelTransfer(payment, false);
                        break;
                }
            }
        };

        oneTimeDialog.observeButtons(this).subscribe(oneTimeCallback);

        recurringDialog.observeButtons(this).subscribe(recurringCallback);

        seriesDialog.observeButtons(this).subscribe(seriesCallback);

        nextInstanceDialog.observeButtons(this).subscribe(nextInstanceCallback);
    }

    /**
     * Get the title for the screen given its fragment position in the
     * Dashboard pager.
     */
    @Override
    public final String getTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitletransfers_txt);
    }

    /**
     * Loads the transfer data page: requests the transfers when the store's
     * data is stale, else fills an empty adapter from the store.
     *
     * @param store the data store containing a transfer list.
     */
    public void addPage(AccountDataStore store) {
        // Stale data triggers a request. Otherwise sorted rows fill the adapter only when it is
        // empty, so a repeated onStart does not reset a loaded list.
        if (store.cartItems.stale) {
            this.refreshTransfers();
        } else if (transfersAdapter.isEmpty()) {
            transfersAdapter.setItems(store.getSortedRowsForAccount());
        }
    }

    /**
     * Configures the Create Transfer button.
     *
     * @param button the button used to launch the Create Transfer screen.
     */
    @Override
    public final void setupParallaxButton(ImageButton button) {
        DrawableLoader loader = new DrawableLoader();
        loader.loadImage(button, loader.context.getString(R.string.alias_create_money_transfer_button_img));
        button.setContentDescription(ResourceProvider.instance.getText(R.string.alias_transfers_largebuttonone_accessibility_txt));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getReporter().logLevel(1164);

                TransferEligibility transfersState;

                // The flag defaults to false, so unless transfers across customers are allowed,
                // the check requires a same-type pair with different account numbers.
                if (!ResourceProvider.instance.getBoolean(
                        R.string.alias_are_transfersacrosscustomers_allowed, false)) {
                    transfersState = getTransferEligibility(true);
                } else {
                    transfersState = getTransferEligibility(false);
                }

                switch (transfersState) {
                    case TRANSFERS_UNSUPPORTED:
                        showSnackbar(
                                ResourceProvider.instance.getText(R.string.alias_scheduletransfer_erroraccounteligibility_txt));
                        break;
                    case INSUFFICIENT_ELIGIBLE_ACCOUNTS:
                        showSnackbar(
                                ResourceProvider.instance.getText(R.string.alias_scheduletransfer_errormultipleaccountsrequired_txt));
                        break;
                    case TRANSFERS_ELIGIBLE:
                        startActivityForResult(new Intent(getActivity(), TransferCreateActivity.class), 1);
                        break;
                }

            }
        });
    }

    /**
     * Calculates the eligibility for transfers. Eligibility is determined by the
     * following rules:
     * <p>
     * No transfer from or no transfer to accounts -> TRANSFERS_UNSUPPORTED
     * Only a single account that is both transfer from/to -> INSUFFICIENT_ELIGIBLE_ACCOUNTS
     * Accounts need not match in type -> TRANSFERS_ELIGIBLE
     * Transfer from/to accounts with the same type, and different account numbers -> TRANSFERS_ELIGIBLE
     * All else -> INSUFFICIENT_ELIGIBLE_ACCOUNTS
     *
     * @param isExclusiveToCustomer whether a from and a to account of the same type are required.
     * @return If customer is eligible schedule transfer.
     */
    public final TransferEligibility getTransferEligibility(boolean isExclusiveToCustomer) {
        // Worked cases. Froms [A] and tos [A] with A equal to itself give
        // INSUFFICIENT_ELIGIBLE_ACCOUNTS. A checking 1 → checking 2 pair has the same type and
        // different numbers, so it is eligible. A checking 1 → savings 2 pair is eligible only
        // when isExclusiveToCustomer is false; otherwise it is insufficient.
        AccountDataStore store = App.instance.getListener();
        List<Transaction> transferFroms = store
                .getItemsByTypeForAccount(TransactionType.TRANSFER_FROM);
        List<Transaction> transferTos = store
                .getItemsByTypeForAccount(TransactionType.TRANSFER_TO);
        if (transferFroms.isEmpty() || transferTos.isEmpty()) {
            return TransferEligibility.TRANSFERS_UNSUPPORTED;
        } else if (transferFroms.size() == 1
                && transferTos.size() == 1
                && transferFroms.get(0).equals(transferTos.get(0))) {
            return TransferEligibility.INSUFFICIENT_ELIGIBLE_ACCOUNTS;
        }
        if (!isExclusiveToCustomer) {
            return TransferEligibility.TRANSFERS_ELIGIBLE;
        }
        // Returns on the first matching pair, so in the worst case it compares every from with
        // every to.
        for (Transaction from : transferFroms) {
            for (Transaction to : transferTos) {
                if (from.type.equals(to.type)) {
                    if (!from.accountNumber
                            .equals(to.accountNumber)) {
                        return TransferEligibility.TRANSFERS_ELIGIBLE;
                    }
                }
            }
        }
        return TransferEligibility.INSUFFICIENT_ELIGIBLE_ACCOUNTS;
    }

    /**
     * Handle the response data of the requests.
     * <p/>
     * Any error results in an error dialog.
     *
     * @param requestID    identifies the request whose result is handled.
     * @param resultStatus 200 on success, 201 on error.
     * @param data         the result data, holding the message text.
     */
    @Override
    public void onResult(int requestID, int resultStatus, Bundle data) {
        super.onResult(requestID, resultStatus, data);
        // Runs for every request ID and status, so the refresh indicator stops even on errors.
        this.resetRefreshing();

        // data must be non-null, because getString is called before the switch.
        String message = data.getString(Intent.EXTRA_TEXT);
        switch (requestID) {
            case 1:
                switch (resultStatus) {
                    case 200:
                        // On 200 the rows are reloaded from the store, and any message tied to the
                        // TRANSFERS placement is then handled.
                        transfersAdapter.setItems(
                                App.instance.getListener().getSortedRowsForAccount());
                        this.handleMessageAction(Alert.Placement.TRANSFERS);
                        break;
                    case 201:
                        showErrorDialog(message, true);
                        break;
                }
                break;
            case 3:
                switch (resultStatus) {
                    case 200:
                        showSnackbar(message);

                        // A code-3 success shows its message and then reloads the list.
                        refreshTransfers();
                        break;
                    case 201:
                        showErrorDialog(message, false);
                        break;
                }
                break;
        }

    }

    /**
     * Handle the response data from the TransferCreateActivity and
     * TransferReviewActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
            case 2:
                // Only RESULT_OK is acted on, and data must then be non-null. After the reload the
                // host is finished.
                if (resultCode == Activity.RESULT_OK) {
                    showSnackbar(data.getStringExtra(Intent.EXTRA_TEXT));

                    refreshTransfers();
                    this.finishHost();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public int getHeaderColor() {
        // Returns an id from R.string.
        return R.string.alias_background_money_transfer_button_img;
    }

    /**
     * getTransferEligibility returns one of these, and the create button maps each value to a
     * snackbar or to launching the create screen.
     */
    public enum TransferEligibility {
        TRANSFERS_UNSUPPORTED,
        INSUFFICIENT_ELIGIBLE_ACCOUNTS,
        TRANSFERS_ELIGIBLE
    }
}
