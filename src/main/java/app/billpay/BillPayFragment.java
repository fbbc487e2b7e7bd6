/*
 * Shows a bill-pay screen with an optional payees tab and a payment history tab, both filled from
 * the app-wide profile held by App.instance.getListener(). refreshIfNeeded decides between
 * fetching payments from the server (profile marked stale) and only redrawing the lists (profile
 * timestamp newer than the last one shown). Server calls go through getCallManager() and finish in
 * onResult, keyed by session id, where success either reloads or redraws and failure opens an
 * error dialog. Two floating buttons start a new payment or add a payee, and child activities
 * report back through onActivityResult with request codes 1 (create) and 2 (review). Cancelling a
 * pending payment passes the payment to confirmDialog as its payload, and the dialog's subscriber,
 * set up in onStart, sends the delete request.
 */
package app.billpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.app.billpay.activity.BillPayCreateActivity;
import com.dortevik.app.billpay.activity.BillPayReviewActivity;
import com.dortevik.app.sso.SsoWebViewActivity;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.AddPayee;
import app.api.request.BillPaymentsRequest2;
import app.api.request.DeleteBillPaymentRequest2;
import app.dialog.ResultDialog;
import app.history.BaseHistoryFragment;
import app.history.model.HistorySection;
import app.payments.adapters.PayeeAdapter;
import app.payments.adapters.TransferAdapter;
import app.payments.model.alerts.Alert;
import app.res.Analytics;
import app.ui.image.DrawableLoader;
import billpay.payment.BillPayment;
import billpay.payment.Payee;

import java.util.ArrayList;
import java.util.List;

public class BillPayFragment extends BaseHistoryFragment {

    public static final String TAG = BillPayFragment.class.getCanonicalName();
    /**
     * Profile timestamp that the adapters last showed; starting at Long.MIN_VALUE means any real
     * timestamp, such as 0, is newer, so the first refreshIfNeeded fills the lists.
     */
    public long lastHistoryVersion = Long.MIN_VALUE;
    public TransferAdapter historyAdapter;
    public PayeeAdapter payeesAdapter;
    public ResultDialog confirmDialog;

    /**
     * One loader is shared by both floating buttons to set their images from resource strings.
     */
    public final DrawableLoader imageButtonHelper = new DrawableLoader();

    @Override
    public void initPages() {
        // Initialize payees adapter
        payeesAdapter = new PayeeAdapter(new ArrayList<>());

        // Initialize the history adapter
        historyAdapter = new TransferAdapter(new ArrayList<>());

        // Options menu for a history item
        historyAdapter.optionsListener = (menu, payments, itemIndex) -> {

            // The details entry is added for every history item; the cancel entry below is added
            // only for pending payments.
            menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(item -> {

                        // Retrieve the selected payment
                        BillPayment payment = (BillPayment) payments.get(itemIndex);
                        // Request code 2 marks the review screen, so its result is handled by case
                        // 2 in onActivityResult.
                        Intent reviewIntent = new Intent(getActivity(), BillPayReviewActivity.class);
                        reviewIntent.putExtra("com.dortevik.extra.PAYMENT", payment);
                        startActivityForResult(reviewIntent, 2);
                        return true;
                    });

            if (((BillPayment) payments.get(itemIndex)).isPending()) {
                menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_cancel_payment_txt))
                        .setOnMenuItemClickListener(item -> {
                            // The payment is stored on the dialog so that the button subscriber
                            // set up in onStart can read it back when the user confirms;
                            // confirmDialog is only assigned in onStart.
                            confirmDialog.setPayload((BillPayment) payments.get(itemIndex));
                            confirmDialog.showIfNotAdded(getFragmentManager());
                            return true;
                        });
            }

            menu.show();
        };

        // A plain tap opens the same review screen as the details menu entry, with the same extra
        // key and request code.
        historyAdapter.clickListener = (payments, itemIndex) -> {

            // Retrieve the selected payment
            BillPayment payment = (BillPayment) payments.get(itemIndex);
            Intent reviewIntent = new Intent(getActivity(), BillPayReviewActivity.class);
            reviewIntent.putExtra("com.dortevik.extra.PAYMENT", payment);
            startActivityForResult(reviewIntent, 2);
        };
    }

    @Override
    public void initTabs() {
        // Refresh action shared by both tabs
        final SwipeRefreshLayout.OnRefreshListener refreshAction = this::reloadPayments;

        // Payees section
        HistorySection mHistorySectionPayees;

        // The payees tab is added only when this flag is true (default true), and always before
        // the history tab, so the history tab is at index 1 when the flag is on and at index 0
        // when it is off.
        if (ResourceProvider.instance.getBoolean(R.string.alias_createpayee_billpay_enabled, true)) {
            // Create the HistorySection for Payees
            mHistorySectionPayees = new HistorySection<>(ResourceProvider.instance.getText(R.string.alias_billpay_payees_tab_title_txt), payeesAdapter);
            mHistorySectionPayees.refreshListener = refreshAction;
            pages.add(mHistorySectionPayees);
        }

        // Create the HistorySection for History
        HistorySection mHistorySection =
                new HistorySection<>(ResourceProvider.instance.getText(R.string.alias_billpay_history_tab_title_txt), historyAdapter);
        mHistorySection.refreshListener = refreshAction;
        pages.add(mHistorySection);
    }

    public final void refreshHistory() {
        // The timestamp is recorded first so that refreshIfNeeded compares later profile updates
        // against the version shown here.
        lastHistoryVersion = App.instance.getListener().profile.timestamp;
        List<BillPayment> payments = App.instance.getListener().profile.value.getPayments();
        historyAdapter.setItems(payments);
        List<Payee> payees = App.instance.getListener().profile.value.getPayees();
        payeesAdapter.setItems(payees);
    }

    public final void refreshIfNeeded() {
        // A stale profile takes priority: its data is fetched from the server again instead of
        // being redrawn, and the timestamp check runs only when the profile is not stale.
        if (App.instance.getListener().profile.stale) {
            // Billpay was updated, reload payments from server and update history
            reloadPayments();

        } else if (App.instance.getListener().profile.timestamp > lastHistoryVersion) {
            // History updated, only update list view
            refreshHistory();
        }
    }

    public void reloadPayments() {
        // Starts the payments request; its outcome reaches onResult rather than being returned
        // here.
        getCallManager().loadRequest(false, new BillPaymentsRequest2(), false);
    }

    @Override
    public void setupParallaxButton(ImageButton button) {
        // Set up the button for creating a bill payment
        imageButtonHelper.loadImage(button, imageButtonHelper.context.getString(R.string.alias_add_new_bill_pay_button_img));
        // Make fab content description
        button.setContentDescription(ResourceProvider.instance.getText(R.string.alias_oldbillpay_largebuttonone_accessibility_txt));
        //onFabButtonClick
        button.setOnClickListener(view -> {
            // Logged on every tap, before the eligibility checks decide whether the create screen
            // opens.
            Analytics.getReporter().logLevel(1038);

            // Checks run in order: with no accounts passing the profile's filter, the account
            // error is shown even if payees are also missing; only when both checks pass does the
            // create screen open with request code 1.
            if (App.instance.getListener().profile.value
                    .filterAccounts(App.instance.getListener().getAllItems().value).isEmpty()) {
                showSnackbar(ResourceProvider.instance.getText(R.string.alias_billpay_erroraccounteligibility_txt));
            } else if (App.instance.getListener().profile.value.getPayees().isEmpty()) {
                showSnackbar(ResourceProvider.instance.getText(R.string.alias_billpay_errornopayees_txt));
            } else {
                Intent intent = new Intent(getActivity(), BillPayCreateActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void setupSecondParallaxButton(ImageButton button) {
        // If billpay enabled and billpay payees enabled make fab icon for create billpay payee
        if (ResourceProvider.instance.getBoolean(R.string.alias_createpayee_billpay_enabled, true)) {
            // The same image and description are used by both the payee and the sign-on branch;
            // only the click action differs.
            imageButtonHelper.loadImage(button, imageButtonHelper.context.getString(R.string.alias_add_new_bill_payee_button_img));
            //Make fab content description
            button.setContentDescription(ResourceProvider.instance.getText(R.string.alias_oldbillpay_largebuttontwo_accessibility_txt));
            //onFabButtonClick
            button.setOnClickListener(view -> {
                Analytics.getReporter().logLevel(1776);
                // The constant tells the AddPayee request which kind of payee to register.
                String registerFor = "BILLPAY";
                getCallManager().loadRequest(false, new AddPayee(registerFor), false);
            });
        } else if (ResourceProvider.instance.getBoolean(R.string.alias_is_billpay_payees_sso_enabled, true)) {
            // If billpay disabled and billpay payees sso is enabled then fab icon for bill pay payees sso
            imageButtonHelper.loadImage(button, imageButtonHelper.context.getString(R.string.alias_add_new_bill_payee_button_img));
            //Make button content description
            button.setContentDescription(ResourceProvider.instance.getText(R.string.alias_oldbillpay_largebuttontwo_accessibility_txt));
            //onFabButtonClick

            button.setOnClickListener(view -> {
                // This branch runs only when in-app payee creation is off and the sign-on flag is
                // on; the flag's own resource id is passed to createIntent together with the tag.
                Intent ssoIntent = SsoWebViewActivity.createIntent(R.string.alias_is_billpay_payees_sso_enabled, "BILLPAY_PAYEES_SSO");
                startActivity(ssoIntent);
            });
        } else {
            //If both billpay and billpay sso are disabled, hide second fab button
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    // Result code 1 from the create screen carries its message as a serializable
                    // extra, read here as a String.
                    String message = (String) data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT");
                    showSnackbar(message);
                }
                break;
            case 2:
                // After a successful review action the message is shown and refreshIfNeeded then
                // reloads or redraws, depending on the profile's stale flag and timestamp.
                if (resultCode == 200) {
                    String message = data.getStringExtra(Intent.EXTRA_TEXT);
                    showSnackbar(message);
                    refreshIfNeeded();
                }
                else if (resultCode == 201) {
                    showErrorDialog(data.getStringExtra(Intent.EXTRA_TEXT),false);
                }
                break;
            default:
                // Request codes other than 1 and 2 go to the base fragment.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public String getTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlebillpay_txt);
    }

    @Override
    public void onResult(int sessionId, int resultCode, Bundle data) {
        // The spinner and any progress dialog are cleared before the switch, so every session id,
        // including unhandled ones, ends the visible loading state.
        super.onResult(sessionId, resultCode, data);

        // Stop refreshing and dismiss the dialog
        resetRefreshing();
        dismissIfVisible();

        switch (sessionId) {
            case 4:
                // On success the payment list is loaded again from the server rather than redrawn
                // from the profile.
                if (resultCode == 200) {
                    reloadPayments();
                } else if (resultCode == 201) {

                    // Show the error dialog
                    String text = data.getString(Intent.EXTRA_TEXT);
                    showErrorDialog(text, false);
                }

                break;

            // On success the lists are redrawn from the profile and bill-pay alerts are handled;
            // on error, unlike cases 3 and 4, true is passed to showErrorDialog.
            case 1:
                if (resultCode == 200) {
                    refreshHistory();
                    handleMessageAction(Alert.Placement.BILL_PAY);
                } else if (resultCode == 201) {

                    // Show the error dialog
                    String text = data.getString(Intent.EXTRA_TEXT);
                    showErrorDialog(text, true);
                }

                break;

            case 3:
                // Success both reloads payments and shows the text returned by the call.
                if (resultCode == 200) {
                    reloadPayments();
                    String message = data.getString(Intent.EXTRA_TEXT);
                    showSnackbar(message);
                } else if (resultCode == 201) {
                    // Show the error dialog
                    String text = data.getString(Intent.EXTRA_TEXT);
                    showErrorDialog(text, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen runs the same stale-or-newer check, so changes made elsewhere
        // show up without a manual refresh.
        refreshIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Create the ResultDialog
        confirmDialog = ResultDialog.create(getFragmentManager(), "dialog_confirm_delete", Analytics.cancelPaymentDialogConfig());
        confirmDialog.observeButtons(this)
                .subscribe(button -> {

                    // Retrieve the payment
                    BillPayment payment = (BillPayment) confirmDialog.getPayload();

                    // The first button confirms the cancellation
                    if (button.ordinal() == 0) {

                        // Perform the call
                        DeleteBillPaymentRequest2 request = new DeleteBillPaymentRequest2(payment.getId(), false);
                        getCallManager().loadRequest(false, request, false);
                    }
                });
    }

    @Override
    public int getHeaderColor() {
        return R.string.alias_background_bill_pay_button_img;
    }
}
