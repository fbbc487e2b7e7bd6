/*
 * Shows the loan transfer history as a single list section and drives creating, reviewing, editing
 * and cancelling scheduled loan transfers. The list is filled from the cached PaymentSchedule in
 * App.instance.getListener().settings, or LoanTransfersRequest is issued when that cache is stale
 * or the section's refresh listener fires. A successful result for request id 1 labels the payment
 * types, resolves each payment's references and resets the adapter. initPages must create
 * historyAdapter before onStart or initTabs use it. Cancelling goes through four ResultDialogs
 * rebuilt in onStart: the options menu stores the chosen ScheduledPayment as the dialog payload,
 * and the dialog's button callback reads it back and sends DeleteLoanTransferTask.
 */
package app.loans.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import com.dortevik.App;
import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.app.loans.activity.LoansReviewActivity;
import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentManager;

import account.data.PaymentSchedule;
import account.data.ScheduledPayment;
import app.payments.model.alerts.Alert;
import app.alias.ResourceProvider;
import app.api.request.DeleteLoanTransferTask;
import app.api.request.LoanTransfersRequest;
import app.model.store.AccountDataStore;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.history.BaseHistoryFragment;
import app.history.model.HistorySection;
import app.loans.history.TransferHistoryAdapter;
import app.res.Analytics;
import app.ui.image.DrawableLoader;

import java.text.ParseException;
import java.util.ArrayList;

public class LoansFragment extends BaseHistoryFragment {

    public static final String TAG = LoansFragment.class.getCanonicalName();

    /**
     * Four confirmation dialogs, created anew in each onStart; each carries the ScheduledPayment
     * to cancel as its payload, passed from the options menu to its button callback. Which one is
     * shown depends on whether the payment repeats and on the schedule's next-occurrence and
     * series-frequency flags.
     */
    public ResultDialog cancelNextInstanceDialog;
    /**
     * Created in initPages with an empty list; onStart fills it from the cache only while it is
     * still empty, and onResult replaces its items after a successful result.
     */
    public TransferHistoryAdapter historyAdapter;
    public ResultDialog cancelOneTimeDialog;
    public ResultDialog cancelRecurringDialog;
    public ResultDialog cancelSeriesDialog;

    @Override
    public final String getTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitleloans_txt);
    }

    @Override
    public final void setupParallaxButton(ImageButton button) {
        DrawableLoader drawableLoader = new DrawableLoader();
        // The image reference is read from a string resource and then loaded into the button.
        drawableLoader.loadImage(button,
                drawableLoader.context.getString(R.string.alias_create_loans_transfer_button_img));
        button.setContentDescription(ResourceProvider.instance.getText(R.string.alias_loans_largebuttonone_accessibility_txt));
        button.setOnClickListener(view -> {
            Analytics.getReporter().logLevel(2246);
            // Eligibility is computed from the cached schedule at click time, so it reflects the
            // last loaded data rather than a fresh request.
            PaymentSchedule schedule = App.instance.getListener().settings.value;

            PaymentSchedule.TransferEligibility eligibility;
            // Both account lists must be non-empty, otherwise the result is TRANSFERS_UNSUPPORTED.
            // Example: eligible [A] with ineligible [] gives TRANSFERS_UNSUPPORTED.
            if (!schedule.eligibleAccounts.isEmpty() && !schedule.ineligibleAccounts.isEmpty()) {
                // A single account that appears in both lists, matched by accountNumber, gives
                // INSUFFICIENT_ELIGIBLE_ACCOUNTS.
                if (schedule.eligibleAccounts.size() == 1
                        && schedule.ineligibleAccounts.size() == 1
                        && schedule.eligibleAccounts.get(0).accountNumber.equals(schedule.ineligibleAccounts.get(0).accountNumber)) {
                    eligibility = PaymentSchedule.TransferEligibility.INSUFFICIENT_ELIGIBLE_ACCOUNTS;
                } else {
                    // Transfers are possible unless both account lists fall on the same side of the match
                    boolean transfersPossible = false;
                    // For a series schedule the allMatch checks are skipped and transfers are
                    // treated as possible.
                    if (!schedule.isSeries) {
                        boolean eligibleMatchTrue = schedule.allMatch(schedule.eligibleAccounts, true);
                        boolean eligibleMatchFalse = schedule.allMatch(schedule.eligibleAccounts, false);
                        boolean ineligibleMatchTrue = schedule.allMatch(schedule.ineligibleAccounts, true);
                        boolean ineligibleMatchFalse = schedule.allMatch(schedule.ineligibleAccounts, false);
                        // Example: if both lists satisfy allMatch(list, true), the first group is
                        // false and transfersPossible stays false; the same happens when both
                        // satisfy allMatch(list, false).
                        if ((!eligibleMatchTrue || !ineligibleMatchTrue) && (!eligibleMatchFalse || !ineligibleMatchFalse)) {
                            transfersPossible = true;
                        }
                    } else {
                        transfersPossible = true;
                    }

                    if (transfersPossible) {
                        eligibility = PaymentSchedule.TransferEligibility.TRANSFERS_ELIGIBLE;
                    } else if (schedule.allMatch(schedule.eligibleAccounts, true)) {
                        eligibility = PaymentSchedule.TransferEligibility.LOAN_ACCOUNTS_ONLY;
                    } else {
                        eligibility = PaymentSchedule.TransferEligibility.NON_LOAN_ACCOUNTS_ONLY;
                    }
                }
            } else {
                eligibility = PaymentSchedule.TransferEligibility.TRANSFERS_UNSUPPORTED;
            }

            Intent intent;
            ResourceProvider resources;
            // The switch goes by the enum constant's ordinal, not its name, so the cases depend on
            // the declaration order of TransferEligibility; reordering those constants changes
            // which message is shown or whether the create screen opens. Ordinals above 4 do
            // nothing.
            switch (eligibility.ordinal()) {
                case 0:
                    resources = ResourceProvider.instance;
                    this.showMessage(resources.getText(R.string.alias_scheduleloans_erroraccounteligibility_txt));
                    break;
                case 1:
                    resources = ResourceProvider.instance;
                    this.showMessage(resources.getText(R.string.alias_scheduleloans_errormultipleaccountsrequired_txt));
                    break;
                case 2:
                    resources = ResourceProvider.instance;
                    this.showMessage(resources.getText(R.string.alias_scheduleloans_errorloanaccountsonly_txt));
                    break;
                case 3:
                    resources = ResourceProvider.instance;
                    this.showMessage(resources.getText(R.string.alias_scheduleloans_errornonloanaccountsonly_txt));
                    break;
                case 4:
                    intent = new Intent(this.getActivity(), LoansCreateActivity.class);
                    // Request code 1 comes back through onActivityResult, where RESULT_OK shows
                    // the returned text and reloads the list.
                    this.startActivityForResult(intent, 1);
                    break;
                default:
                    break;
            }
        });
    }

    public final void cancelTransfer(ScheduledPayment payment, boolean allOccurrences) {
        // Passes payment.id and the allOccurrences flag to DeleteLoanTransferTask and sends it
        // through the call manager; the list itself is not changed here.
        this.getCallManager().loadRequest(false, new DeleteLoanTransferTask(payment.id, allOccurrences), false);
    }

    @Override
    public void onStart() {
        super.onStart();

        AccountDataStore dataStore = App.instance.getListener();
        // A stale cache triggers a request instead of showing old data; otherwise cached payments
        // are copied in only when the adapter is empty, so items already set by onResult are not
        // overwritten on later starts.
        if (dataStore.settings.stale) {
            this.openCreateScreen();
        } else if (this.historyAdapter.isEmpty()) {
            this.historyAdapter.setItems(dataStore.settings.value.getAllPayments());
        }

        FragmentManager fragmentManager = this.getFragmentManager();
        DialogConfig config = new DialogConfig();
        config.cancelable = true;
        config.setMessage(R.string.alias_dashboard_usermsgtitlecanceltransfer_txt);
        config.setPositiveText(R.string.alias_global_usermsgbuttonconfirm_txt);
        config.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        // The four dialogs are built the same way and differ in tag, message and buttons; only the
        // recurring dialog adds a neutral button, giving it three choices.
        this.cancelOneTimeDialog = ResultDialog.create(fragmentManager, "confirm_delete_one_time", config);
        fragmentManager = this.getFragmentManager();
        config = new DialogConfig();
        config.cancelable = true;
        config.setMessage(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_txt);
        config.setPositiveText(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_specificOccurencetxt);
        config.setNegativeText(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_dissmissDialogue_txt);
        config.setNeutralText(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_allfuturetransfer_txt);
        this.cancelRecurringDialog = ResultDialog.create(fragmentManager, "confirm_delete_recurring", config);
        fragmentManager = this.getFragmentManager();
        DialogConfig instanceConfig = new DialogConfig();
        instanceConfig.cancelable = true;
        instanceConfig.setMessage(R.string.alias_io_form_cancel_entire_series_dialog_message_txt);
        instanceConfig.setPositiveText(R.string.alias_global_usermsgbuttonconfirm_txt);
        instanceConfig.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        this.cancelSeriesDialog = ResultDialog.create(fragmentManager, "confirm_delete_series", instanceConfig);
        fragmentManager = this.getFragmentManager();
        instanceConfig = new DialogConfig();
        instanceConfig.cancelable = true;
        instanceConfig.setMessage(R.string.alias_io_form_cancel_next_instance_dialog_message_txt);
        instanceConfig.setPositiveText(R.string.alias_global_usermsgbuttonconfirm_txt);
        instanceConfig.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        this.cancelNextInstanceDialog = ResultDialog.create(fragmentManager, "confirm_delete_next_instance", instanceConfig);
        // Each callback reads the payment back from its dialog's payload, which the options menu
        // sets just before showing the dialog. Here button ordinal 0 cancels with allOccurrences
        // true; any other button leaves the transfer in place.
        rx.functions.Action1<ResultDialog.ButtonType> oneTimeCallback = (buttonType) -> {
            ScheduledPayment payment = (ScheduledPayment) this.cancelOneTimeDialog.getPayload();
            if (buttonType.ordinal() == 0) {
                cancelTransfer(payment, true);
            }

        };
        rx.functions.Action1<ResultDialog.ButtonType> recurringCallback = (buttonType) -> {
            ScheduledPayment payment = (ScheduledPayment) this.cancelRecurringDialog.getPayload();
            boolean allOccurrences;
            // Ordinal 0 cancels with allOccurrences false, ordinal 2 with true, and ordinal 1 or
            // any other value returns without sending a request.
            switch (buttonType.ordinal()) {
                case 0:
                    allOccurrences = false;
                    break;
                case 1:
                default:
                    return;
                case 2:
                    allOccurrences = true;
            }

            this.cancelTransfer(payment, allOccurrences);
        };
        // The series dialog cancels with allOccurrences true and the next-instance dialog below
        // with false; both act only on ordinal 0.
        rx.functions.Action1<ResultDialog.ButtonType> seriesCallback = (buttonType) -> {
            ScheduledPayment payment = (ScheduledPayment) this.cancelSeriesDialog.getPayload();
            if (buttonType.ordinal() == 0) {
                this.cancelTransfer(payment, true);
            }

        };
        rx.functions.Action1<ResultDialog.ButtonType> nextInstanceCallback = (buttonType) -> {
            ScheduledPayment payment = (ScheduledPayment) this.cancelNextInstanceDialog.getPayload();
            if (buttonType.ordinal() == 0) {
                this.cancelTransfer(payment, false);
            }

        };
        // Subscriptions are made on every onStart, each paired with the dialog just created above,
        // with this fragment passed to observeButtons.
        this.cancelOneTimeDialog.observeButtons(this).subscribe(oneTimeCallback);
        this.cancelRecurringDialog.observeButtons(this).subscribe(recurringCallback);
        this.cancelSeriesDialog.observeButtons(this).subscribe(seriesCallback);
        this.cancelNextInstanceDialog.observeButtons(this).subscribe(nextInstanceCallback);
    }

    @Override
    public void initTabs() {
        HistorySection section = new HistorySection("activity", this.historyAdapter);
        // Refreshing the section issues LoanTransfersRequest again through openCreateScreen.
        section.refreshListener = this::openCreateScreen;
        this.pages.add(section);
    }

    public final void openCreateScreen() {
        // Issues LoanTransfersRequest through the call manager; it runs on a stale cache in
        // onStart, on section refresh, and after successful results in onResult and
        // onActivityResult.
        this.getCallManager().loadRequest(false, new LoanTransfersRequest(), false);
    }

    @Override
    public void initPages() {
        // Starts empty; items arrive in onStart or onResult.
        this.historyAdapter = new TransferHistoryAdapter(new ArrayList());
        // Tapping a row opens LoansReviewActivity with the ScheduledPayment under the extra key
        // and request code 2; the menu's details item below does the same.
        this.historyAdapter.clickListener = (list, position) -> {
            Analytics.getReporter().logLevel(2247);
            ScheduledPayment payment = list.get(position);
            Intent intent = new Intent(this.getActivity(), LoansReviewActivity.class);
            intent.putExtra("com.dortevik.extra.LOAN", payment);
            this.startActivityForResult(intent, 2);
        };
        // The popup menu is filled on each options press: details always, edit only for editable
        // payments (request code 3), and cancel only when the checks below allow it.
        this.historyAdapter.optionsListener = (menu, list, position) -> {
            ResourceProvider resources = ResourceProvider.instance;
            ScheduledPayment payment = list.get(position);
            menu.getMenu().add(resources.getText(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener((item) -> {
                Analytics.getReporter().logLevel(2247);
                Intent intent = new Intent(this.getActivity(), LoansReviewActivity.class);
                intent.putExtra("com.dortevik.extra.LOAN", payment);
                this.startActivityForResult(intent, 2);
                return true;
            });
            // This schedule is read when the menu is built; the cancel click reads the schedule
            // again, so the dialog choice follows the data at click time.
            PaymentSchedule schedule = App.instance.getListener().settings.value;
            if (payment.editable) {
                menu.getMenu().add(resources.getText(R.string.alias_global_edit_button_label_txt)).setOnMenuItemClickListener((item) -> {
                    this.startActivityForResult(LoansCreateActivity.createIntent(payment), 3);
                    return true;
                });
            }

            // Cancel is offered only for payments with deleted set that are one-time, or when the
            // cached schedule has a next occurrence or a series frequency. Example: a repeating
            // payment while neither schedule flag is set gets no cancel item.
            if (payment.deleted
                    && (!payment.repeating || schedule.hasNextOccurrence() || schedule.isSeriesFrequency())) {
                menu.getMenu().add(resources.getText(R.string.alias_history_item_action_cancel_transfer_txt)).setOnMenuItemClickListener((item) -> {
                    Analytics.getReporter().logLevel(2245);
                    ResultDialog dialog;
                    // Repeating with both next occurrence and series frequency shows the three-way
                    // recurring dialog; next occurrence alone shows the next-instance dialog
                    // (allOccurrences false); otherwise the series dialog (true). A one-time
                    // payment uses the one-time dialog, also with true.
                    if (payment.repeating) {
                        PaymentSchedule currentSchedule = App.instance.getListener().settings.value;
                        if (currentSchedule.hasNextOccurrence() && currentSchedule.isSeriesFrequency()) {
                            dialog = this.cancelRecurringDialog;
                        } else if (currentSchedule.hasNextOccurrence()) {
                            dialog = this.cancelNextInstanceDialog;
                        } else {
                            dialog = this.cancelSeriesDialog;
                        }
                    } else {
                        dialog = this.cancelOneTimeDialog;
                    }

                    // The payload must be set before showing, because the button callback reads it
                    // back to know which payment to cancel.
                    dialog.setPayload(payment);
                    dialog.showIfNotAdded(this.getFragmentManager());
                    return true;
                });
            }

            menu.show();
        };
    }

    @Override
    public void onResult(int requestId, int statusCode, Bundle result) {
        super.onResult(requestId, statusCode, result);
        this.resetRefreshing();
        // result must be non-null because EXTRA_TEXT is read before any status check; a null
        // message is passed on as is.
        String message = result.getString(Intent.EXTRA_TEXT);
        // Only request ids 1 and 4 are acted on. Status 200 means success and 201 shows an error
        // dialog; any other status does nothing beyond resetting the refresh indicator. The
        // boolean passed to showErrorDialog is true for id 1 and false for id 4.
        if (requestId != 1) {
            if (requestId == 4) {
                if (statusCode != 200) {
                    if (statusCode == 201) {
                        this.showErrorDialog(message, false);
                    }
                } else {
                    // On success for id 4 the returned text is shown and the list is reloaded.
                    this.showMessage(message);
                    this.openCreateScreen();
                }
            }
        } else if (statusCode != 200) {
            if (statusCode == 201) {
                this.showErrorDialog(message, true);
            }
        } else {
            ResourceProvider resources = ResourceProvider.instance;
            PaymentSchedule schedule = App.instance.getListener().settings.value;
            // Display labels are registered on the cached schedule for each PaymentType before
            // references are resolved below; pay_to_zero gets the same text as payoff_loan.
            schedule.putPayee(PaymentSchedule.PaymentType.regular, resources.getText(R.string.alias_loanstransfer_createtransfertype_regular_txt));
            schedule.putPayee(PaymentSchedule.PaymentType.principal_only, resources.getText(R.string.alias_loanstransfer_createtransfertype_principal_only_txt));
            schedule.putPayee(PaymentSchedule.PaymentType.percent_of_balance, resources.getText(R.string.alias_loanstransfer_createtransfertype_percent_of_balance_txt));
            schedule.putPayee(PaymentSchedule.PaymentType.escrow, resources.getText(R.string.alias_loanstransfer_createtransfertype_escrow_txt));
            schedule.putPayee(PaymentSchedule.PaymentType.minimum_payment, resources.getText(R.string.alias_loanstransfer_createtransfertype_minimum_payment_txt));
            schedule.putPayee(PaymentSchedule.PaymentType.payoff_loan, resources.getText(R.string.alias_loanstransfer_createtransfertype_payoff_loan_txt));
            schedule.putPayee(PaymentSchedule.PaymentType.bring_loan_current, resources.getText(R.string.alias_loanstransfer_createtransfertype_bring_loan_current_txt));
            schedule.putPayee(PaymentSchedule.PaymentType.dividend, resources.getText(R.string.alias_loanstransfer_createtransfertype_dividend_txt));
            schedule.putPayee(PaymentSchedule.PaymentType.pay_finance_charge, resources.getText(R.string.alias_loanstransfer_createtransfertype_pay_finance_change_txt));
            schedule.putPayee(PaymentSchedule.PaymentType.pay_only_over_limit_amount, resources.getText(R.string.alias_loanstransfer_createtransfertype_pay_over_limit_amount_txt));
            schedule.putPayee(PaymentSchedule.PaymentType.flat, resources.getText(R.string.alias_loanstransfer_createtransfertype_flat_txt));
            schedule.putPayee(PaymentSchedule.PaymentType.pay_to_zero, resources.getText(R.string.alias_loanstransfer_createtransfertype_payoff_loan_txt));
            schedule = App.instance.getListener().settings.value;

            // With payees null no payment is resolved, but the list is still refreshed. Each
            // payment is resolved against the accounts by number, the accounts by id and the
            // payees; a ParseException skips only that payment.
            if (schedule.payees != null) {
                for (ScheduledPayment payment : schedule.getAllPayments()) {
                    try {
                        payment.resolveReferences(schedule.accountsByNumber, schedule.accountsById, schedule.payees);
                    } catch (ParseException e) {
                        // a payment that cannot be resolved is left as it is
                    }
                }
            }

            // The adapter is refilled from the store after resolution, then any alert placed on
            // the transfers screen is handled.
            this.historyAdapter.setItems(App.instance.getListener().settings.value.getAllPayments());
            this.handleMessageAction(Alert.Placement.TRANSFERS);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes for these three requests are ignored. On OK, data must carry the
        // text extra.
        if (requestCode != 1 && requestCode != 2 && requestCode != 3) {
            // Any other request code goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            this.showMessage(data.getStringExtra(Intent.EXTRA_TEXT));
            this.openCreateScreen();
        }

    }

    @Override
    public int getHeaderColor() {
        return R.string.alias_background_loans_button_img;
    }
}
