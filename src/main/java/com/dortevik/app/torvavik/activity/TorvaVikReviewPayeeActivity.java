/*
 * Builds a review screen for one payee that arrives as a serializable intent extra. loadContent
 * adds the title, account number, an optional schedule line and the payment history, followed by
 * the action buttons: pay or recurrence, edit, and delete. Delete goes through a confirmation
 * dialog set up in onContentReady, and confirming it sends a DeletePayeeRequest. For inactive
 * payees, onResume fetches payments, and request code 15 swaps in the returned payee and draws its
 * history. Child screens started with codes 1 and 2, and a successful result for request code 11,
 * finish this screen with result 500 and a snackbar text for the caller.
 */
package com.dortevik.app.torvavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.DeletePayeeRequest;
import app.api.request.PayeePaymentsRequest;
import app.account.model.TransactionType;
import app.payments.Payee;
import app.payments.Payment;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;
import app.res.Analytics;
import text.format.DateFormats;
import text.format.MoneyFormats;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.template.TemplateActivity;
import app.template.model.ActionButton;

import java.io.Serializable;
import java.util.Date;

public class TorvaVikReviewPayeeActivity extends TemplateActivity {

    /** Model Variables */
    public Payee payee;

    /** UI Variables */
    public ResultDialog deletePayeeDialog;

    /** Returns the title to display in the toolbar. */
    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_allied_billpay_screentitle_reviewpayee_txt);
    }

    /** Populates the content for the screen */
    @Override
    public void loadContent() {

        /* Payee details */

        payee = (Payee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");

        // A null or empty display name shows only the name; otherwise the title shows both the
        // name and the display name.
        if ((payee.displayName == null) || payee.displayName.equals("")) {

            addTitle(payee.name);

        } else {

            addTitle(payee.name, payee.displayName);
        }

        addTextValue(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payee_accountnumber_label_txt), payee.accountNumberDisplay);

        /* Payee schedule */

        if (payee.hasSchedule()) {

            // The schedule details come from the payee's occurrence. The amount is read separately
            // from payee.schedule.amount.
            FrequencySchedule schedule = payee.schedule.occurrence;

            final TerminateCondition terminateCondition = schedule.terminateCondition;
            final NamedItem frequency = schedule.frequency;
            // Produces three lines: the formatted amount, the frequency name, and then "label:
            // value" for the end condition.
            final String ofNamePattern = "%s\n%s\n%s: %s";

            // Show the end date or the number of payments when the schedule has one
            if ((terminateCondition != null) && (terminateCondition.condition == TerminateCondition.TerminateOption.END_DATE) && (terminateCondition.value != null)) {

                addTextValue(
                        ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_frequency_label_txt),
                        String.format(
                                ofNamePattern,
                                MoneyFormats.formatAmount(payee.schedule.amount),
                                frequency.itemName,
                                terminateCondition.condition.label,
                                DateFormats.formatMedium((Date) terminateCondition.value)));

            } else if ((terminateCondition != null) && (terminateCondition.condition == TerminateCondition.TerminateOption.NUMBER) && (terminateCondition.value != null)) {

                // For the NUMBER condition, the value is passed straight to %s, so it appears as
                // its string form, for example a count of 12 shows as "12".
                addTextValue(
                        ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_frequency_label_txt),
                        String.format(
                                ofNamePattern,
                                MoneyFormats.formatAmount(payee.schedule.amount),
                                frequency.itemName,
                                terminateCondition.condition.label,
                                terminateCondition.value));

            } else if (terminateCondition != null) {

                // This branch covers any other non-null condition, and also END_DATE or NUMBER
                // with a null value. It shows the label with no value. When terminateCondition is
                // null, no schedule line is added at all.
                addTextValue(
                        ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_frequency_label_txt),
                        String.format(
                                "%s\n%s\n%s",
                                MoneyFormats.formatAmount(payee.schedule.amount),
                                frequency.itemName,
                                terminateCondition.condition.label));
            }
        }

        // The spacer is added even when no schedule line was shown, which separates the payee
        // details from the history.
        addSpace();

        /* Pending and recent payments */

        if (payee.active) {

            // Active payees have their history drawn here from the payments the payee already
            // holds. Inactive payees get theirs fetched in onResume.
            payee.getAllPayments();
            populateHistory();
        }

		/* Action buttons */
        final Payment payment = App.instance.getListener().menu.value.findPaymentByPayee(payee.payeeTemplateId);
        ActionButton actionButton;

        if (payee.hasSchedule() && (payment != null)) {

            ActionButton.Builder recurrenceButton = new ActionButton.Builder();
            recurrenceButton.setType(ActionButton.ActionType.RECURRENCE);
            recurrenceButton.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag is true when there are no PICTURE_PAYMENT items. In that case an
                    // error snackbar with code 302 is shown instead of opening the payment screen.
                    boolean elligibleDeliveryOptions = App.instance.getListener().getItemsByType(TransactionType.PICTURE_PAYMENT).isEmpty();

                    if (elligibleDeliveryOptions) {

                        showTransferErrorSnackbar(302);

                    } else {

                        Intent intent = new Intent(TorvaVikReviewPayeeActivity.this, TorvaVikCreatePaymentActivity.class);
                        // The recurrence path sends the existing payment under "extra.PAYMENT",
                        // while the pay path sends the payee under "extra.PAYEE". Both use request
                        // code 2, which onActivityResult handles.
                        intent.putExtra("extra.PAYMENT", payment);
                        startActivityForResult(intent, 2);
                    }
                }
            };

            actionButton = recurrenceButton.build();

        } else {

            ActionButton.Builder payButton = new ActionButton.Builder();
            payButton.setType(ActionButton.ActionType.PAY);
            payButton.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean elligibleDeliveryOptions = App.instance.getListener().getItemsByType(TransactionType.PICTURE_PAYMENT).isEmpty();

                    if (elligibleDeliveryOptions) {

                        // With no PICTURE_PAYMENT items, the pay button shows the eligibility
                        // text, whereas the other buttons show transfer error 302.
                        showMessageSnackbar(ResourceProvider.instance.getText(R.string.alias_allied_billpay_error_account_eligibility_txt));

                    } else {

                        Intent intent = new Intent(TorvaVikReviewPayeeActivity.this, TorvaVikCreatePaymentActivity.class);
                        intent.putExtra("extra.PAYEE", payee);
                        startActivityForResult(intent, 2);
                    }
                }
            };

            actionButton = payButton.build();
        }

        addActionButton(actionButton);

        ActionButton.Builder editButton = new ActionButton.Builder();
        editButton.setType(ActionButton.ActionType.EDIT);
        editButton.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean elligibleDeliveryOptions = App.instance.getListener().getItemsByType(TransactionType.PICTURE_PAYMENT).isEmpty();

                if (elligibleDeliveryOptions) {

                    showTransferErrorSnackbar(302);

                } else {

                    Intent intent = new Intent(TorvaVikReviewPayeeActivity.this, TorvaVikCreatePayeeActivity.class);
                    intent.putExtra("com.dortevik.extra.PAYEE", payee);
                    // Request code 1 is handled in onActivityResult, where a returned snackbar
                    // text closes this screen.
                    startActivityForResult(intent, 1);
                }
            }
        };

        addActionButton(editButton.build());

        ActionButton.Builder deleteButton = new ActionButton.Builder();
        deleteButton.setType(ActionButton.ActionType.DELETE);
        deleteButton.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only shows the dialog; the delete request is sent from the dialog's listener in
                // onContentReady.
                deletePayeeDialog.showIfNotAdded(getSupportFragmentManager());
            }
        };

        addActionButton(deleteButton.build());
    }

    /** Populates all payee history */
    public final void populateHistory() {

        // With no payments, a single row with an empty label and the empty-history description is
        // added instead of history rows.
        if (payee.getAllPayments().size() == 0) {

            addTextValue("", ResourceProvider.instance.getText(R.string.alias_history_empty_view_description_txt));

        } else {

            for (Payment payment : payee.getAllPayments()) {

                // Each history row shows the payment reference, the start date and the formatted
                // amount.
                addHistory(
                        payment.paymentRef,
                        DateFormats.formatMedium(payment.startDate.getTime()),
                        MoneyFormats.formatAmount(payment.amount));
            }

        }

        // The trailing spacer is added only when history rows were written, not after the
        // empty-history placeholder.
        if (!payee.getAllPayments().isEmpty()) addSpace();
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {

        /* Delete payee */

        final FragmentManager fragmentManager = getSupportFragmentManager();
        DialogConfig deletePayeeDialogConfig = new DialogConfig();
        deletePayeeDialogConfig.cancelable = true;
        deletePayeeDialogConfig.setMessage(R.string.alias_io_form_delete_payee_dialog_message_txt);
        deletePayeeDialogConfig.setPositiveText(R.string.alias_global_usermsgbuttonconfirm_txt);
        deletePayeeDialogConfig.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        // The tag "confirm_delete_payee" is passed to ResultDialog.create together with the
        // fragment manager.
        deletePayeeDialog = ResultDialog.create(fragmentManager, "confirm_delete_payee", deletePayeeDialogConfig);

        final rx.functions.Action1<ResultDialog.ButtonType> deletePayeeListener = new rx.functions.Action1<ResultDialog.ButtonType>() {
            @Override
            public void call(ResultDialog.ButtonType buttonType) {

                if (buttonType == ResultDialog.ButtonType.POSITIVE) {

                    // An analytics event is logged before the request is sent, and only for the
                    // positive button. Cancel does nothing.
                    Analytics.getReporter().logLevel(2178);
                    // The request uses the payee's template id, and its outcome comes back through
                    // onResult.
                    getCallManager().loadRequest(false, new DeletePayeeRequest(payee.payeeTemplateId), false);
                }
            }
        };

        deletePayeeDialog
                .observeButtons(this)
                .subscribe(deletePayeeListener);
    }

    /**
     * Runs on every return to the foreground, so an inactive payee's payments are fetched again
     * each time, unless a progress dialog is showing.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Get the payee pending and recent payments from api
        if (!hasShowingProgressDialog() && !payee.active) {

            // Skipped while a progress dialog is showing, so a resume during a running call does
            // not start a second request. Active payees already drew their history in
            // loadContent.
            getCallManager()
                    .loadRequest(false, new PayeePaymentsRequest(payee, App.instance.getListener().menu.value.isSendOnDate()), false);
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {

        super.onResult(requestCode, resultCode, bundle);

        switch (requestCode) {
            // With 200, the hub menu is marked stale and the screen closes. With 201, an error is
            // shown and the screen stays open.
            case 11:

                if (resultCode == 200) {

                    // Display message on the Bill Pay hub screen
                    App.instance.getListener().menu.stale = true;

                    Intent intent = new Intent();
                    intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", bundle.getString(Intent.EXTRA_TEXT));
                    // Result 500 with the snackbar text is what the caller reads after this screen
                    // closes.
                    setResult(500, intent);
                    finish();

                } else if (resultCode == 201) {

                    String msg = bundle.getString(Intent.EXTRA_TEXT);
                    showErrorMessage(msg);
                }

                break;

            // With 200, the returned payee replaces the current one and its history is drawn. With
            // 201, a persistent error is shown.
            case 15:

                if (resultCode == 200) {

                    // Set returned payee
                    payee = (Payee) bundle.getSerializable("com.dortevik.intent.extra.PAYEE");
                    // Writing the new payee back into the intent means loadContent reads the
                    // updated payee if it runs again.
                    getIntent().putExtra("com.dortevik.extra.PAYEE", payee);

                    // Display payee payments
                    populateHistory();

                } else if (resultCode == 201) {

                    String msg = bundle.getString(Intent.EXTRA_TEXT);
                    showPersistentError(msg);
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // Only closes when the child returned data carrying a snackbar text. That data is
            // passed back to the caller unchanged under result 500.
            case 2:

                if (data != null) {

                    Serializable message = data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT");

                    if (message != null) {

                        setResult(500, data);
                        finish();
                    }
                }

                break;

            // Same handling as code 2, for the edit-payee screen.
            case 1:

                if (data != null) {

                    Serializable message = data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT");

                    if(message != null) {

                        setResult(500, data);
                        finish();
                    }
                }

                break;
            // Only request codes other than 1 and 2 reach the superclass.
            default:

                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
