/*
 * Shows a read-only summary of the loan transfer passed in the starting intent, then sends it to
 * the server when the confirm button is pressed. loadContent reads the intent extras into loan and
 * isEdit, and submitTransfer later uses both to build either a CreateLoanTransfer or a
 * LoanTransferUpdate request for the call manager. onResult ends the activity with RESULT_OK on a
 * 200 result for request codes 2 or 3, or shows the returned error text on 201.
 */
package com.dortevik.app.loans.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.pioneer.R;

import account.data.PaymentSchedule;
import account.data.ScheduledPayment;
import app.payments.parser.PaymentJsonParser;
import app.alias.ResourceProvider;
import app.api.request.CreateLoanTransfer;
import app.api.request.LoanTransferUpdate;
import app.sami.task.RequestFragment;
import app.sami.task.SamiCall;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.res.Analytics;
import text.format.DateFormats;

import java.math.BigDecimal;

/**
 * Activity to perform the necessary actions to submit data to create loan
 * transfers.
 */
public class LoansSubmitActivity extends TemplateActivity {

    /**
     * Loan to be submitted.
     */
    public ScheduledPayment loan;

    /**
     * Set from the LOAN_EDIT extra in loadContent; it defaults to false when the extra is absent,
     * so the transfer is then created rather than updated.
     */
    public boolean          isEdit;

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlesubmitloantransfer_txt);
    }

    @Override
    public void loadContent() {
        final ResourceProvider resources = ResourceProvider.instance;
        // The starting intent must carry a ScheduledPayment under this key, because the lines
        // below read loan's fields without a null check.
        loan = (ScheduledPayment) getIntent().getSerializableExtra("com.dortevik.intent.extra.LOAN_OBJECT");
        isEdit = getIntent().getBooleanExtra("com.dortevik.intent.extra.LOAN_EDIT", false);

        // check if the transfer is percentage based
        if ((loan.payee != null)
                && (loan.payee.type == PaymentSchedule.PaymentType.percent_of_balance)
                && (loan.maximumAmount != null)) {

            // inform the user the transfer is percentage based via the amount
            addRawAmount(resources.getText(R.string.alias_loans_createtransfer_percentagedisplay_txt),
                    loan.maximumAmount);
        } else if ((loan.minimumAmount != null) && (loan.minimumAmount.compareTo(BigDecimal.ZERO) > 0)) {

            // if the transfer is not percentage based and the amount is > 0 include the amount
            addRawAmount(resources.getText(R.string.alias_loans_createtransfer_amountdisplay_txt),
                    loan.minimumAmount);
        }

        // add the accounts involved
        addTextValue(resources.getText(R.string.alias_loans_createtransfer_fromaccountdisplay_txt),
                PaymentJsonParser.describeAccountWithLabel(loan.account, loan.category));
        addTextValue(resources.getText(R.string.alias_loans_createtransfer_toaccountdisplay_txt),
                PaymentJsonParser.describeAccountWithLabel(loan.secondaryAccount, loan.label));

        // add the date information
        addTextValue(resources.getText(R.string.alias_loans_createtransfer_senddatedisplay_txt),
                DateFormats.formatMedium(loan.nextDate));

        // if the transfer is recurring include the schedule information
        if (loan.schedule != null) {
            // Any non-null schedule is added, whether or not its frequency is set.
            addSchedule(loan.schedule);
        }

        // include the payment type
        if (loan.payee != null) {
            addTextValue(resources.getText(R.string.alias_loans_createtransfer_typedisplay_txt),
                    loan.payee.getName());
        }

        // include the note
        addTextValue(resources.getText(R.string.alias_loans_createtransfer_notedisplay_txt),
                loan.note);

        {   // Action Buttons
            // Submit
            ActionButton.Builder button = new ActionButton.Builder();
            button.setType(ActionButton.ActionType.CONFIRM);
            button.clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Analytics.getReporter().logLevel(2257);
                    // Goes through the static confirmSubmit, which only calls submitTransfer on
                    // this activity.
                    LoansSubmitActivity.confirmSubmit(LoansSubmitActivity.this);
                }
            };
            addActionButton(button.build());
        }
    }

    /**
     * Both branches send the request through the same call manager with the same flags; only the
     * request type changes, chosen by isEdit.
     */
    public final void submitTransfer() {
        // submit the transfer
        // check if it is an update or submission
        if (isEdit) {
            RequestFragment requestFragment = getCallManager();
            SamiCall serviceCall = new LoanTransferUpdate(loan);
            requestFragment.loadRequest(false, serviceCall, false);
        } else {
            RequestFragment requestFragment = getCallManager();
            SamiCall serviceCall = new CreateLoanTransfer(loan);
            requestFragment.loadRequest(false, serviceCall, false);
        }
    }

    /**
     * Static entry point that submits the given activity's current loan.
     */
    public static void confirmSubmit(LoansSubmitActivity activity) {
        activity.submitTransfer();
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        super.onResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request codes 2 and 3 get identical handling; any other code is left to the
            // superclass call above.
            case 2:
            case 3:
                switch (resultCode) {
                    // request succeeded
                    case 200:
                        // The response bundle is copied into the result intent so the calling
                        // screen receives it before this one closes.
                        setResult(Activity.RESULT_OK, new Intent().putExtras(data));
                        finish();
                        break;

                    // request failed with a message
                    case 201:
                        // A 201 result carries the server's message under EXTRA_TEXT, which is
                        // shown while the screen stays open for another attempt.
                        String message = data.getString(Intent.EXTRA_TEXT);
                        showErrorMessage(message);
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDataReceived(Bundle result) {
        // Whenever the template delivers request data, the same create or update request is sent
        // again with the current loan and isEdit.
        submitTransfer();
    }

}
