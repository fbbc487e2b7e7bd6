/*
 * Adds a Smart Transfers tab after the standard transfers tab. Smart transfers are loaded through
 * SweepTransfersTask, and a flag allows only one such load to run at a time. Item taps and the
 * details menu item open the review screen with code 4, and the create button opens the create
 * screen with code 3. Cancelling goes through a confirm dialog whose payload is the chosen item; a
 * positive answer sends a delete request. onResult clears the load flag on code 4 and refills the
 * adapter from the store on success.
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
import com.dortevik.app.transfer.smart.activity.SmartTransferCreateActivity;
import com.dortevik.app.transfer.smart.activity.SmartTransferReviewActivity;
import com.dortevik.pioneer.R;

import app.account.model.TransactionType;
import app.alias.ResourceProvider;
import app.api.request.DeleteSweepTransferRequest;
import app.api.request.SweepTransfersTask;
import app.bills.transaction.TransactionModel;
import app.dialog.ButtonDialogController;
import app.dialog.DialogConfig;
import app.dialog.EventDialogFragment;
import app.dialog.FragmentDialogController;
import app.dialog.ResultDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.history.HistoryAdapter;
import app.history.listeners.ItemMenuListener;
import app.history.listeners.PageCallback;
import app.history.model.HistorySection;
import app.model.store.AccountDataStore;
import app.res.Analytics;
import app.transfer.smarthistory.SmartTransferHistoryAdapter;
import app.ui.image.DrawableLoader;

import java.util.ArrayList;
import java.util.List;
import app.util.StringUtils;

public class SmartTransferFragment extends TransferFragment {

    /**
     * Built in initPages and then used by initTabs and addPage, so initPages must run before
     * either of them.
     */
    public SmartTransferHistoryAdapter smartTransferAdapter;
    /**
     * Set in requestSmartTransfers and cleared only by onResult with code 4, whatever its status.
     */
    public boolean awaitingResult;

    /**
     * Assigned in onActivityCreated; the cancel menu item dereferences it.
     */
    public ButtonDialogController<SmartTransferAction, SmartTransferFragment> dialogManager;

    @Override
    public void initPages() {
        super.initPages();
        // Starts empty and is filled later by addPage or by a successful code-4 result.
        smartTransferAdapter = new SmartTransferHistoryAdapter(new ArrayList<TransactionModel>());
        smartTransferAdapter.clickListener = new PageCallback<TransactionModel>() {
            @Override
            public void onPageReady(List<TransactionModel> items, int position) {
                TransactionModel smartTransfer = items.get(position);
                Intent intent = new Intent(getActivity(), SmartTransferReviewActivity.class);
                intent.putExtra("com.dortevik.intent.extra.SMART_TRANSFER", smartTransfer);
                // onActivityResult handles codes 3 and 4 the same way: on RESULT_OK it shows a
                // snackbar and reloads.
                startActivityForResult(intent, 4);
            }
        };
        smartTransferAdapter.optionsListener = new ItemMenuListener<TransactionModel>() {
            @Override
            public void showItemMenu(PopupMenu menu, final List<TransactionModel> items, final int position) {
                menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        TransactionModel smartTransfer = items.get(position);
                        Intent intent = new Intent(getActivity(), SmartTransferReviewActivity.class);
                        intent.putExtra("com.dortevik.intent.extra.SMART_TRANSFER", smartTransfer);
                        startActivityForResult(intent, 4);
                        return true;
                    }
                });
                menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_cancel_payment_txt)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Analytics.getReporter().logLevel(2143);
                        // The item travels as the dialog payload, and CancelConfirmCallback
                        // receives the pressed button, the fragment and that item.
                        dialogManager.showDialogWithPayload(SmartTransferAction.CONFIRM_DELETE, new CancelConfirmCallback(), items.get(position));
                        return true;
                    }
                });
                menu.show();
            }
        };
    }

    /**
     * Initialize the tabs to be shown in the screen.
     * <p>
     * These include standard transfers & smart transfers.
     */
    @Override
    public void initTabs() {
        // super adds the standard transfers section first, so this section lands second in pages.
        super.initTabs();
        HistorySection<TransactionModel> smartTransfersSection = new HistorySection<>(
                ResourceProvider.instance.getText(R.string.alias_transfers_smart_transfers_tab_txt),
                smartTransferAdapter);
        // Pull-to-refresh goes through the same guard, so pulling while a load is pending does
        // nothing.
        smartTransfersSection.refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestSmartTransfers();
            }
        };
        pages.add(smartTransfersSection);
    }

    /**
     * Retrieves the user's Smart Transfers from the server.
     */
    public final void requestSmartTransfers() {
        // Only one request runs at a time. Further calls are dropped until onResult sees
        // code 4, and a result that never arrives keeps refreshes blocked.
        if (awaitingResult) {
            return;
        }
        awaitingResult = true;
        getCallManager().loadRequest(false, new SweepTransfersTask(), false);
    }

    /**
     * Configures & shows the Create Smart Transfer button at the top of the screen.
     *
     * @param button the button used to launch the Create Smart Transfer screen.
     */
    @Override
    public void setupSecondParallaxButton(ImageButton button) {
        DrawableLoader loader = new DrawableLoader();
        loader.loadImage(button, loader.context.getString(R.string.alias_transfers_create_smart_transfer_button_img));
        button.setContentDescription(ResourceProvider.instance.getText(R.string.alias_transfers_largebuttontwo_accessibility_txt));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback for when a view has been clicked.
             *
             * @param v View that was clicked.
             */
            @Override
            public void onClick(View v) {
                Analytics.getReporter().logLevel(2141);
                // Needs at least two SMART_TRANSFER items. For example, a size of 1 shows the
                // error snackbar, while 2 opens the create screen with code 3.
                if (App.instance.getListener()
                        .getItemsByTypeForAccount(TransactionType.SMART_TRANSFER).size() < 2) {
                    showSnackbar(
                            ResourceProvider.instance.getText(R.string.alias_smarttransfers_errormultipleaccountsrequired_txt));
                } else {
                    startActivityForResult(new Intent(getActivity(), SmartTransferCreateActivity.class), 3);
                }
            }
        });
    }

    /**
     * Override the method in the parent fragment because the immediate parent must be notified that
     * the Smart Transfer tab is loaded as well.
     *
     * @param store the data store containing a transfer list.
     */
    @Override
    public void addPage(AccountDataStore store) {
        // super runs first and may start the standard transfers request. TransferFragment.onStart
        // calls addPage, so this override also runs on every start.
        super.addPage(store);

        // Stale data triggers a reload. Otherwise the store fills the adapter only while it is
        // empty, so rows already shown are not replaced.
        if (store.smartTransfers.stale) {
            this.requestSmartTransfers();
        } else if (smartTransferAdapter.isEmpty()) {
            smartTransferAdapter.setItems(
                    App.instance.getListener().smartTransfers.value.transactions);
        }
    }

    @Override
    public void onResult(int requestCode, int statusCode, Bundle data) {
        // super runs first; it resets refreshing and handles codes 1 and 3 on its own.
        super.onResult(requestCode, statusCode, data);
        // data must be non-null, because getString is called on it for every request code.
        String statusMessage = data.getString(Intent.EXTRA_TEXT);
        switch (requestCode) {
            case 4:
                // Cleared before the status is checked, so an error or an unlisted status still
                // lets the next refresh through.
                awaitingResult = false;
                switch (statusCode) {
                    case 200:
                        // On 200 the rows come from the shared store rather than from the bundle.
                        smartTransferAdapter.setItems(
                                App.instance.getListener().smartTransfers.value.transactions);
                        break;
                    case 201:
                        showErrorDialog(statusMessage, true);
                        break;
                }
                break;
            case 3:
                switch (statusCode) {
                    case 200:
                        showSnackbar(statusMessage);
                        requestSmartTransfers();
                        break;
                    case 201:
                        showErrorDialog(statusMessage, false);
                        break;
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned only here, so the cancel menu item works only after the activity has been
        // created.
        dialogManager = FragmentDialogController.attach(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
            case 4:
                // data is read only on RESULT_OK and must then be non-null; any other result code
                // is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    showSnackbar(data.getStringExtra(Intent.EXTRA_TEXT));
                    requestSmartTransfers();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Static, so the callback can act on the fragment it is handed instead of capturing one.
     */
    public static void cancelSmartTransfer(SmartTransferFragment fragment, TransactionModel smartTransfer) {
        fragment.getCallManager().loadRequest(false,
                new DeleteSweepTransferRequest(smartTransfer.name), false);
    }

    /**
     * Each getConfig call builds a fresh cancelable config holding the confirm-delete message and
     * the confirm and cancel button texts.
     */
    public enum SmartTransferAction implements EventDialogFragment.ConfigProvider {

        CONFIRM_DELETE {
            @Override
            public DialogConfig getConfig() {
                DialogConfig config = new DialogConfig();
                config.cancelable = true;
                StringUtils.setDialogTexts(config,
                        R.string.alias_smarttransfers_confirm_delete_dialog_message_txt,
                        R.string.alias_global_usermsgbuttonconfirm_txt,
                        R.string.alias_global_usermsgbuttoncancel_txt);
                return config;
            }
        };

        SmartTransferAction() {

        }
    }

    /**
     * A static nested class keeps no fragment reference; the fragment arrives as an argument. Any
     * button other than POSITIVE falls through and does nothing.
     */
    public static final class CancelConfirmCallback implements rx.functions.Action3<ResultDialog.ButtonType, SmartTransferFragment, TransactionModel> {
        /**
         * Cancels the smart transfer when the positive button was pressed.
         *
         * @param buttonType    the pressed button.
         * @param fragment      the fragment that shows the dialog.
         * @param smartTransfer the smart transfer to cancel.
         */
        @Override
        public void call(ResultDialog.ButtonType buttonType, SmartTransferFragment fragment, TransactionModel smartTransfer) {
            switch (buttonType) {
                case POSITIVE:
                    cancelSmartTransfer(fragment, smartTransfer);
                    break;
            }
        }
    }
}
