/*
 * Shows one saved payee's details and the payments made to it, and lets the user delete the payee
 * after confirming. loadContent reads the payee Account from the intent and adds the title and
 * detail rows. It then keeps the stored transactions whose account id matches the payee and adds
 * one history row for each. It finishes by adding a delete button. The button hands the title and
 * payee id to createDialog through a Bundle, and the dialog's positive button passes that id to
 * deletePayee, which queues a DeleteC2cPayeeTask. onResult handles request code 2: result 200
 * returns the server text to the caller and closes the screen, and result 201 shows that text as a
 * persistent error.
 */
package com.dortevik.app.c2c.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.cards2.Account;
import app.cards2.AccountStore;
import app.cards2.NamedEntity;
import app.cards2.Transaction;
import e.g.f.l.ids.Identifier;
import app.payments.parser.PaymentJsonParser;
import app.alias.ResourceProvider;
import app.api.request.DeleteC2cPayeeTask;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import text.format.DateFormats;
import text.format.MoneyFormats;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to display the existing payee information.
 */
public class CustomerToCustomerReviewPayee extends TemplateActivity {

    // ************* CONSTANTS ************* //

    // Bundle Extra
    public static final String EXTRA_PAYEE = "com.dortevik.extra.PAYEE";
    /**
     * Key used only inside the dialog's args Bundle, to carry the payee id from the delete
     * button's click to the dialog's confirm handler.
     */
    public static final String EXTRA_PAYEE_TO_DELETE = "com.dortevik.extra.PAYEE_TO_DELETE";

    /**
     * Request code that createDialog switches on; any other code makes createDialog return null
     * without showing anything.
     */
    private static final int DLG_DELETE_PAYEE = 510;

    // ************* UTILITY METHODS ************* //

    public static void deletePayee(CustomerToCustomerReviewPayee ui, Identifier payeeId) {
        // Static and given the screen explicitly, so the anonymous dialog listener can call it
        // with the outer activity; the request goes through that screen's call manager.
        ui.getCallManager().loadRequest(false, new DeleteC2cPayeeTask(payeeId), false);
    }

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_c2c_payee_details_title_txt);
    }

    // ************* LIFECYCLE METHODS ************* //

    @Override
    public void loadContent() {
        // Receive the Account instance passed into this class
        final Account payeeAccount = getIntent().getParcelableExtra(EXTRA_PAYEE);

        // Show payee details
        this.addTitle(payeeAccount.getDisplayName(), "");
        // The account number is shown unformatted, exactly as the Account returns it.
        this.addTextValue(ResourceProvider.instance.getText(R.string.alias_c2c_create_payee_account_number_txt), payeeAccount.getAccountNumber());

        // The linked entity is optional, so the account type row appears only when it is present.
        // When present, it must be a NamedEntity.NamedEntityImpl or the cast throws.
        if (payeeAccount.getLinkedEntity() != null) {
            this.addTextValue(ResourceProvider.instance.getText(R.string.alias_c2c_create_payee_account_type_txt),
                    ((NamedEntity.NamedEntityImpl) payeeAccount.getLinkedEntity()).name);
        }
        
        // Get all payments made to this payee
        final List<Transaction> listPayments = new ArrayList<>();
        // Transactions are matched against this id, so only payments whose account id equals the
        // payee's id are listed.
        final Identifier currentAccountId = payeeAccount.getId();
        // The app's services object must be an AccountStore, or this cast throws before any
        // history row is added.
        final AccountStore store = (AccountStore) App.instance.getListener().services;
        // The whole stored list is scanned; a null value here would make the following for-each
        // throw.
        List<Transaction> allTransactions = store.cardsState.value;

        // Filter payments involving this payee
        for (Transaction transaction : allTransactions) {
            // Every stored transaction is cast to Transaction.TransactionImpl and must carry a non-null
            // payee for this comparison.
            if (currentAccountId.equals(((Transaction.TransactionImpl) transaction).account.getId())) {
                // Matches keep the store's order, so the history rows appear in that order.
                listPayments.add(transaction);
            }
        }

        // Summarize payee payments
        for (Transaction model : listPayments) {
            // The transaction's category, described by PaymentJsonParser, becomes the row label;
            // toString requires describeAccount to return non-null.
            String description = PaymentJsonParser.describeAccount(
                    ((Transaction.TransactionImpl) model).category)
                    .toString();

            Transaction.TransactionImpl entry = (Transaction.TransactionImpl) model;
            // Each matching payment gives one history row: label, medium-format date, formatted
            // amount.
            addHistory(description, DateFormats.formatMedium(entry.date), MoneyFormats.formatAmount(entry.amount));
        }

        // Add delete action button
        ActionButton.Builder builder = new ActionButton.Builder();
        builder.setType(ActionButton.ActionType.DELETE);
        // The listener captures the final payeeAccount, so it always deletes the payee this screen
        // was opened with.
        builder.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Title and id travel in a Bundle because createDialog reads both from args rather
                // than from fields.
                args.putString(Intent.EXTRA_TITLE, ResourceProvider.instance.getText(R.string.alias_p2p_usermsgtitledeletepayee_txt));
                args.putParcelable(EXTRA_PAYEE_TO_DELETE, payeeAccount.getId());
                createDialog(DLG_DELETE_PAYEE, args);
            }
        };
        ActionButton deleteButton = builder.build();

        addActionButton(deleteButton);
    }

    /**
     * Builds the dialog, shows it immediately, and also returns it; callers need not call show
     * again.
     */
    public final Dialog createDialog(int requestCode, final Bundle args) {

        switch (requestCode) {
            case DLG_DELETE_PAYEE:

                // Delete a payee
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);

                // Get text from args
                String title = args.getString(Intent.EXTRA_TITLE);

                // Apply text
                deleteBuilder.setMessage(title);
                // The id is read back from args when the user confirms, the same value the delete
                // button stored.
                deleteBuilder.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_p2p_deletepayeebutton_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deletePayee(CustomerToCustomerReviewPayee.this, (Identifier) args.getParcelable(EXTRA_PAYEE_TO_DELETE));
                    }
                });
                // The empty listener only lets the button close the dialog, and nothing is sent.
                deleteBuilder.setNegativeButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttoncancel_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                // Not cancelable, so back press or an outside tap cannot dismiss it; the user must
                // choose delete or cancel.
                deleteBuilder.setCancelable(false);
                Dialog deleteDialog = deleteBuilder.create();
                deleteDialog.show();
                return deleteDialog;

            default:
                return null;
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, final Bundle data) {
        // The base class handles the result first; the progress dialogs are dismissed for every
        // request code.
        super.onResult(requestCode, resultCode, data);

        // Dismiss any active progress dialogs
        dismissAllProgressDialogs();

        // Only request code 2 is acted on here; other codes fall through with no effect.
        switch (requestCode) {

            // Delete payee task
            case 2:

                // Handle the success/failure result
                final int successCode = 200;
                final int failureCode = 201;

                switch (resultCode) {

                    // On success the server's message is passed back in EXTRA_TEXT with result
                    // code 3254, then the screen closes.
                    case successCode:
                        Intent response = new Intent();
                        response.putExtra(Intent.EXTRA_TEXT, data.getString(Intent.EXTRA_TEXT));
                        setResult(3254, response);
                        finish();
                        break;

                    // On failure the screen stays open with the message shown; any result code
                    // other than 200 or 201 is ignored.
                    case failureCode:
                        showPersistentError(data.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
        }
    }

}
