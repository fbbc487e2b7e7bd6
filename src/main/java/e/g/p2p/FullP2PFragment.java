package e.g.p2p;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.dortevik.App;
import com.dortevik.app.fullp2p.activity.FullPersonToPersonCreatePaymentActivity;
import com.dortevik.app.fullp2p.activity.FullPersonToPersonReviewPaymentActivity;
import com.dortevik.pioneer.R;

import app.account.model.TransactionType;
import e.g.f.l.transfers.Recipient;
import e.g.f.l.transfers.Transfer;
import e.g.f.l.transfers.TransferMethod;
import app.payments.model.alerts.Alert.Placement;
import app.ui.base.BaseActivity;
import app.p2p.createpayment.adapter.PayeeListAdapter;
import app.p2p.createpayment.adapter.TransferListAdapter;
import app.p2p.createpayment.adapter.TransferTypeListAdapter;
import app.net.TitledScreen;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.api.request.CancelP2PPayment;
import app.api.request.DeleteFullP2pPayeeRequest;
import app.api.request.P2pPaymentsRequest;
import app.res.Analytics;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.history.BaseHistoryFragment;
import app.history.model.HistorySection;

import java.util.ArrayList;

/**
 * This screen allows users to review
 * the history of their P2P payments.
 */
public class FullP2PFragment extends BaseHistoryFragment implements TitledScreen {
    public static final String TAG = FullP2PFragment.class.getCanonicalName();

    // Constants
    private static final int REQUEST_CREATE_PAYMENT = 103;

    public final DrawableLoader buttonImageHelper;

    // Dialogs
    public ResultDialog cancelPaymentDialog;
    public ResultDialog deletePayeeDialog;
    //This error message is shown to the user if ineligible.
    public ResultDialog eligibilityDialog;
    public TransferListAdapter historyAdapter;
    //Adapter for Filter Payees
    public PayeeListAdapter payeeAdapter;
    /**
     * True from requestHistoryReload until onResult runs for any request, or request 1's error is
     * dismissed; onResume does nothing while it is set.
     */
    public boolean reloadPending;

    // Payee taken out of the local store while its delete request is in flight.
    private Recipient pendingDeletePayee;

    /**
     * Constructor
     */
    public FullP2PFragment() {

        // Create drawable helper
        buttonImageHelper = new DrawableLoader();
    }

    /**
     * This method initializes the pages for each tab.
     */
    @Override
    public void initPages() {

        // Use the adapter for sending and requesting money when requests are enabled.
        if (ResourceProvider.instance.getBoolean(R.string.alias_is_full_p2p_request_enabled)) {
            // Both adapters start empty; refreshAccounts fills them from the P2P store.
            historyAdapter = new TransferTypeListAdapter(new ArrayList<Transfer>(0));
        } else {
            historyAdapter = new TransferListAdapter(new ArrayList<Transfer>(0));
        }

        // Runs on each options tap; items are looked up by position when an entry is clicked, not
        // when the menu is built.
        historyAdapter.optionsListener = (pickerView, payments, position) -> {

            // Add "View Details" item
            String menuItemStr = ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt);
            pickerView.getMenu().add(menuItemStr).setOnMenuItemClickListener(menuItem -> {
                openReviewPayment(payments.get(position));
                return true;
            });

            // Add "Cancel Payment" item
            if (payments.get(position).hasRecipient) {
                // Cancel is only offered for transfers that have a recipient.
                menuItemStr = ResourceProvider.instance.getText(R.string.alias_history_item_action_cancel_payment_txt);
                pickerView.getMenu().add(menuItemStr).setOnMenuItemClickListener(menuItem -> {
                    Analytics.getReporter().logLevel(1818);
                    // The transfer rides along as the dialog payload; the confirm listener set up
                    // in onStart reads it back.
                    cancelPaymentDialog.setPayload(payments.get(position));
                    cancelPaymentDialog.showIfNotAdded(getFragmentManager());
                    return true;
                });
            }

            pickerView.show();
        };

        historyAdapter.clickListener = (items, position) -> {
            openReviewPayment(items.get(position));
        };

        //Adapter for Filter Payees
        payeeAdapter = new PayeeListAdapter(new ArrayList<Recipient>(0));

        // Payee menu order: delete first, then send, then request when requests are enabled.
        payeeAdapter.optionsListener = (pickerView, recipients, position) -> {

            // Add "Delete Payee" item
            String menuItemStr = ResourceProvider.instance.getText(R.string.alias_history_item_action_delete_payee_txt);
            pickerView.getMenu().add(menuItemStr).setOnMenuItemClickListener(menuItem -> {
                // The recipient rides along as the payload for the delete confirm listener in
                // onStart.
                deletePayeeDialog.setPayload((Recipient) recipients.get(position));
                deletePayeeDialog.showIfNotAdded(getFragmentManager());
                return true;
            });

            // Menu item listener listens for which transaction type the user chooses (Send or Request)
            MenuItem.OnMenuItemClickListener menuItemListener = item -> {
                // Get the transaction type selected
                int transactionType = item.getItemId();
                Recipient payee = (Recipient) recipients.get(position);
                Analytics.getReporter().logLevel(1812);
                Intent intent = new Intent(getActivity(), FullPersonToPersonCreatePaymentActivity.class);
                intent.putExtra("com.dortevik.extra.PAYEE", payee);
                // The menu item id becomes the TRANSACTION_TYPE extra: 0 for send, 1 for request,
                // the same values the parallax buttons pass.
                intent.putExtra("com.dortevik.extra.TRANSACTION_TYPE", transactionType);
                //pass the request code, so that when you come back form the
                //CreatePaymentActivity you can have actions for the payment
                startActivityForResult(intent, REQUEST_CREATE_PAYMENT);
                return true;
            };

            // Add Menu Items
            int SEND = 0;
            // Item id 0 is the send transaction type.
            pickerView.getMenu().add(Menu.NONE, SEND, Menu.NONE, ResourceProvider.instance.getText(R.string.alias_full_p2p_transaction_type_dialog_send_txt)).setOnMenuItemClickListener(menuItemListener);

            // Add "Request Money" item
            if (ResourceProvider.instance.getBoolean(R.string.alias_is_full_p2p_request_enabled)) {
                // Id 1 is the request transaction type; the flag that gates it also picks
                // TransferTypeListAdapter and shows the second parallax button.
                int REQUEST = 1;
                pickerView.getMenu().add(Menu.NONE, REQUEST, Menu.NONE, ResourceProvider.instance.getText(R.string.alias_full_p2p_transaction_type_dialog_receive_txt)).setOnMenuItemClickListener(menuItemListener);
            }

            pickerView.show();
        };

    }

    /**
     * This method initializes the tab bar at the top of the screen.
     */
    @Override
    public void initTabs() {
        // Relies on initPages having already created payeeAdapter and historyAdapter.
        HistorySection<Recipient> filterPayeeHistorySection = new HistorySection<>(ResourceProvider.instance
                .getText(R.string.alias_fullp2p_filterpayeesbutton_txt), payeeAdapter);
        pages.add(filterPayeeHistorySection);
        // Refreshing either section triggers the same history reload.
        filterPayeeHistorySection.refreshListener = this::requestHistoryReload;

        HistorySection<Transfer> personToPersonHistorySection = new HistorySection<>(ResourceProvider
                .instance.getText(R.string.alias_fullp2p_filterhistorybutton_txt), historyAdapter);
        pages.add(personToPersonHistorySection);
        personToPersonHistorySection.refreshListener = this::requestHistoryReload;
    }

    public void refreshAccounts() {
        // Replaces both lists with the store's current payments and payees without calling the
        // server.
        historyAdapter.setItems(App.instance.getListener().checklist.value.getTransfers());
        payeeAdapter.setItems(App.instance.getListener().checklist.value.getRecipients());
    }

    /**
     * Calls the server to try and reload the transfer history list.
     */
    public void requestHistoryReload() {

        // Set before enqueueing so an onResume during the call does not start a second reload.
        reloadPending = true;

        getCallManager().loadRequest(false, new P2pPaymentsRequest(), false);
    }

    /**
     * This method sets up the first parallax button, which creates a payment.
     */
    @Override
    public void setupParallaxButton(ImageButton button) {

        ResourceProvider alias = ResourceProvider.instance;

        buttonImageHelper.loadImage(button, buttonImageHelper.context.getString(R.string.alias_fullp2p_createbutton_img));
        button.setContentDescription(alias.getText(R.string.alias_fullp2p_largebuttonone_accessibility_txt));

        button.setOnClickListener(v -> {
            Analytics.getReporter().logLevel(1813);

            // Verify that accounts exist from which funds can be sent
            if (App.instance.getListener().getItemsByType(TransactionType.PERSON_TO_PERSON_FROM).isEmpty()) {
                // Without a PERSON_TO_PERSON_FROM account the eligibility dialog is shown instead
                // of opening create payment.
                eligibilityDialog.showIfNotAdded(getFragmentManager());
            } else {
                Intent intent = new Intent(getActivity(),
                        FullPersonToPersonCreatePaymentActivity.class);
                // 0 selects send, matching the payee menu's send item id.
                intent.putExtra("com.dortevik.extra.TRANSACTION_TYPE", 0);
                startActivityForResult(intent, REQUEST_CREATE_PAYMENT);
            }
        });
    }

    /**
     * This method sets up the second parallax button, which requests money,
     * or hides it when requesting money is not enabled.
     */
    @Override
    public void setupSecondParallaxButton(ImageButton button) {
        ResourceProvider alias = ResourceProvider.instance;

        // The same flag gates the request menu item and the choice of history adapter.
        if (alias.getBoolean(R.string.alias_is_full_p2p_request_enabled)) {
            buttonImageHelper.loadImage(button, buttonImageHelper.context.getString(R.string.alias_fullp2p_requestbutton_img));
            button.setContentDescription(alias.getText(R.string.alias_fullp2p_largebuttontwo_accessibility_txt));


            button.setOnClickListener(v -> {
                Analytics.getReporter().logLevel(3000);

                // Verify that accounts exist from which money can be requested
                if (App.instance.getListener().getItemsByType(TransactionType.PERSON_TO_PERSON_TO).isEmpty()) {
                    // Requesting money checks PERSON_TO_PERSON_TO accounts, not the FROM accounts
                    // used for sending.
                    eligibilityDialog.showIfNotAdded(getFragmentManager());
                } else {
                    Intent intent = new Intent(getActivity(),
                            FullPersonToPersonCreatePaymentActivity.class);
                    // 1 selects request, matching the payee menu's request item id.
                    intent.putExtra("com.dortevik.extra.TRANSACTION_TYPE", 1);
                    startActivityForResult(intent, REQUEST_CREATE_PAYMENT);
                }
            });
        } else {
            // Hide second button if Request money is not enabled
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Skips reloading while a history request is still awaiting its response.
     */
    @Override
    public void onResume() {
        super.onResume();
        // While a reload is pending nothing runs here; a 200 result for request 1 refreshes the
        // lists instead.
        if (!reloadPending) {
            // Stale state triggers a server reload; otherwise the lists are refilled from the
            // cached store.
            if (App.instance.getListener().checklist.stale) {
                showProgressDialog(104);
                requestHistoryReload();
            } else if (!App.instance.getListener().checklist.stale) {
                refreshAccounts();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Create cancel payee result dialog
        DialogConfig cancelPaymentConfig = new DialogConfig();
        cancelPaymentConfig.style = 1;
        cancelPaymentConfig.cancelable = false;
        cancelPaymentConfig.setMessage(R.string.alias_fullp2p_usrmsgconfirmcancel_txt);
        cancelPaymentConfig.setPositiveText(R.string.alias_global_usermsgbuttonconfirm_txt);
        cancelPaymentConfig.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        // Each dialog is created under its own fixed tag on every onStart.
        cancelPaymentDialog = ResultDialog.create(getFragmentManager(), "payment_delete_confirm", cancelPaymentConfig);

        // Create delete payee confirmation dialog
        DialogConfig deletePayeeConfig = new DialogConfig();
        deletePayeeConfig.style = 1;
        deletePayeeConfig.cancelable = false;
        deletePayeeConfig.setMessage(R.string.alias_full_p2p_user_msg_confirm_delete_payee_txt);
        deletePayeeConfig.setPositiveText(R.string.alias_global_usermsgbuttonconfirm_txt);
        deletePayeeConfig.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        deletePayeeDialog = ResultDialog.create(getFragmentManager(), "payee_delete_confirm", deletePayeeConfig);

        //create a dialog in case the user has no eligible accounts
        DialogConfig eligibilityConfig = new DialogConfig();
        eligibilityConfig.style = 1;
        eligibilityConfig.cancelable = true;
        eligibilityConfig.setMessage(R.string.alias_fullp2p_erroraccounteligibility_txt);
        eligibilityConfig.setPositiveText(R.string.alias_global_usermsgbuttonacknowledge_txt);
        eligibilityDialog = ResultDialog.create(getFragmentManager(), "account_eligibility_dialog", eligibilityConfig);

        // Cancel payment dialog click listener
        rx.functions.Action1<ResultDialog.ButtonType> cancelPaymentClickListener = buttonType -> {
            // Only the ButtonType with ordinal 0 enqueues the cancel; any other button does
            // nothing.
            if (buttonType.ordinal() == 0) {
                Transfer transfer = (Transfer) cancelPaymentDialog.getPayload();
                getCallManager().loadRequest(false, new CancelP2PPayment(transfer), false);
            }
        };

        cancelPaymentDialog.observeButtons(this).subscribe(cancelPaymentClickListener);

        // Delete Payee confirm dialog click listener
        rx.functions.Action1<ResultDialog.ButtonType> deletePayeeClickListener = buttonType -> {
            if (buttonType.ordinal() == 0) {
                Recipient payee = (Recipient) deletePayeeDialog.getPayload();
                // The payee leaves the local store at once, before the server answers the delete
                // request.
                if (App.instance.getListener().checklist.value.getRecipients().remove(payee)) {
                    pendingDeletePayee = payee;
                }
                getCallManager().loadRequest(false, new DeleteFullP2pPayeeRequest(payee), false);
            }
        };

        deletePayeeDialog.observeButtons(this).subscribe(deletePayeeClickListener);

        // Apply the alias display names to the transfer methods.
        for (TransferMethod method : TransferMethod.values()) {
            // Ordinal 0 gets the email label and 1 the phone label; any other methods keep their
            // current display names, so reordering TransferMethod changes this mapping.
            switch (method.ordinal()) {
                case 0:
                    method.setDisplayName(ResourceProvider.instance.getText(R.string.alias_fullp2p_transfermethodemail_txt));
                    break;
                case 1:
                    method.setDisplayName(ResourceProvider.instance.getText(R.string.alias_fullp2p_transfermethodphone_txt));
                    break;
                default:
            }
        }
    }

    /**
     * This method returns the title for this
     * fragment, which will be displayed in the
     * title bar.
     *
     * @return The title for the fragment.
     */
    @Override
    public String getTitle() {
        return ResourceProvider.instance
                .getText(R.string.alias_dashboard_screentitlefullp2p_txt);
    }

    /**
     * This method is called when a result is returned for a call currently in progress.
     *
     * @param request     The request code of the initiating call.
     * @param resultStatus  The result code the initiating call.
     * @param data        The result data.
     */
    @Override
    public void onResult(int request, int resultStatus, Bundle data) {

        super.onResult(request, resultStatus, data);
        // Every result clears the refresh indicator and reloadPending, whichever request it
        // belongs to.
        resetRefreshing();
        reloadPending = false;

        switch (request) {
            // Request 1: 200 refreshes the lists and placement, 201 shows an error dialog, and
            // other statuses are ignored.
            case 1:
                switch (resultStatus) {
                    case 200:
                        refreshAccounts();
                        handleMessageAction(Placement.FULL_P2P);
                        break;
                    case 201:
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;
            // Requests 3 and 4 share handling: success shows a snackbar and reloads history, while
            // on 201 request 3 shows an error message and request 4 an error dialog.
            case 3:

            case 4:
                switch (resultStatus) {
                    case 200:
                        showSnackbar(data.getString(Intent.EXTRA_TEXT));
                        pendingDeletePayee = null;
                        requestHistoryReload();
                        break;
                    case 201:
                        if (pendingDeletePayee != null) {
                            App.instance.getListener().checklist.value.getRecipients().add(pendingDeletePayee);
                            pendingDeletePayee = null;
                            refreshAccounts();
                        }
                        if (request == 3) {
                            ((BaseActivity) getActivity()).showErrorMessage(data.getString(Intent.EXTRA_TEXT));
                        } else {
                            showErrorDialog(data.getString(Intent.EXTRA_TEXT), false);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorDismissed(int request) {

        switch (request) {
            // Dismissing request 1's error lets onResume reload again.
            case 1:
                reloadPending = false;
                break;
            default:
                break;
        }
    }

    public final void openReviewPayment(Transfer transaction) {
        Analytics.getReporter().logLevel(1810);
        Intent intent = new Intent(getActivity(), FullPersonToPersonReviewPaymentActivity.class);
        intent.putExtra("com.dortevik.intent.extra.payment", transaction);
        // Review also uses the create-payment request code.
        startActivityForResult(intent, REQUEST_CREATE_PAYMENT);
    }

    @Override
    public int getHeaderColor() {
        return R.string.alias_background_full_p2p_button_img;
    }
}
