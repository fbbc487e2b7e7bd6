/*
 * Collects a person-to-person payment in one of two payee modes, chosen by the configured
 * p2pOptions code. Code "1" shows a spinner of saved payees; any other code shows typed account
 * number, account type and last name rows instead. buildRows creates every row, and onRowsReady
 * fills the spinners and applies the mode on a new session. The done button either requests a fee
 * or goes straight to openSubmitScreen, which sends only the visible payee inputs to
 * PersonToPersonSubmitPayment. A RESULT_OK from that screen is passed up, and this screen
 * finishes.
 */
package com.dortevik.app.p2p.standard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.account.model.Account;
import app.account.model.Transaction;
import app.account.model.TransactionType;
import bank.payments.p2p.P2pPayee;
import app.alias.ResourceProvider;
import app.api.request.PersonToPersonFeeRequest;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import app.res.Analytics;
import app.value.Equator;

import java.util.List;

public class PersonToPersonCreatePayment extends CalroNexActivity {
    public SpinnerComponent<Account> fromAccountSpinner;
    public SpinnerComponent<P2pPayee> payeeSpinner;
    public TextEntryWidget payeeLastName, payeeAccountType, payeeAccountNumber;
    public CurrencyEntry amountField;
    public TextEntryWidget memoField;

    @Override
    public void onRowsReady(boolean newSession) {
        // Visibility is applied only on a new session. Example: code "1" makes the payee spinner
        // VISIBLE and the three typed rows GONE; code "2" does the reverse.
        if (newSession) {
            payeeSpinner.setRowVisibility(ResourceProvider.instance.samiResources.p2pOptions.code.equals("1") ? View.VISIBLE : View.GONE);
            payeeLastName.setRowVisibility(ResourceProvider.instance.samiResources.p2pOptions.code.equals("1") ? View.GONE : View.VISIBLE);
            payeeAccountType.setRowVisibility(ResourceProvider.instance.samiResources.p2pOptions.code.equals("1") ? View.GONE : View.VISIBLE);
            payeeAccountNumber.setRowVisibility(ResourceProvider.instance.samiResources.p2pOptions.code.equals("1") ? View.GONE : View.VISIBLE);
        }

        // payees match when their payee ids are equal
        payeeSpinner.setValueMatcher(new Equator() {
            @Override
            public boolean equate(Object payee, Object otherPayee) {
                // If either side is null there is no match, so an empty selection equals nothing,
                // not even another null.
                return payee != null && otherPayee != null && ((P2pPayee) payee).getPayeeId().equals(((P2pPayee) otherPayee).getPayeeId());
            }
        });

        List<Transaction> items = App.instance.getListener().getItemsByType(TransactionType.PERSON_TO_PERSON_FROM);

        fromAccountSpinner.setItems(items);
        fromAccountSpinner.applyIconAliases(RowType.FROM_ACCOUNT);

        fromAccountSpinner.getSelectionObservable().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object account) {
                Analytics.getReporter().logLevel(1305);
            }
        });

        // Payees come from the listener's cached p2pPayees value; this screen does not fetch them.
        List<P2pPayee> payeeItems = App.instance.getListener().p2pPayees.value;

        payeeSpinner.setItems(payeeItems);
        if (newSession) {
            // set the initial payee if one was passed into the screen, once the payees are listed
            P2pPayee initialPayee = (P2pPayee) getIntent().getSerializableExtra("com.dortevik.extra.INITIAL_PAYEE");
            if (initialPayee != null) {
                // The matcher above compares payee ids, so the intent's payee selects the list
                // entry with the same id.
                payeeSpinner.setValue(initialPayee);
            }
        }
        payeeSpinner.applyIconAliases(RowType.TO_ACCOUNT);
        payeeSpinner.getSelectionObservable().subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object account) {
                        Analytics.getReporter().logLevel(1420);
                    }
                }

        );
    }

    @Override
    public void onResult(int requestId, int status, Bundle data) {
        super.onResult(requestId, status, data);
        // Only request id 5 is handled here. With status 200, the bundle's PERSON_TO_PERSON_FEE
        // string becomes the fee passed to openSubmitScreen. With status 201, the error text is
        // shown and the form stays open. Any other status does nothing beyond super.
        switch (requestId) {
            case 5: {
                switch (status) {
                    case 200: {
                        openSubmitScreen(data.getString("com.dortevik.intent.extra.PERSON_TO_PERSON_FEE"));
                        break;
                    }
                    case 201: {
                        showPersistentError(data.getString(Intent.EXTRA_TEXT));
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void buildRows() {
        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_p2p_screentitlecreatep2p_txt), false);

        String fromAccountDisplay = ResourceProvider.instance.getText(R.string.alias_p2p_fromaccountdisplay_txt);

        fromAccountSpinner = addToAccountSpinner(fromAccountDisplay, "from_acct", null);

        String payeeAccountNumberDisplay = ResourceProvider.instance.getText(R.string.alias_p2p_labelpayeeaccountnumber_txt);

        // All four payee inputs are created in every mode, and onRowsReady hides the ones the
        // current mode does not use.
        this.payeeAccountNumber = addNoteRow(payeeAccountNumberDisplay, "payee_number", RowType.NUMBER_GENERIC);

        String payeeAccountTypeDisplay = ResourceProvider.instance.getText(R.string.alias_p2p_labelpayeeaccounttype_txt);

        this.payeeAccountType = addNoteRow(payeeAccountTypeDisplay, "acct_type", RowType.BLANK);


        String payeeLastName = ResourceProvider.instance.getText(R.string.alias_p2p_labelpayeelastname_txt);

        this.payeeLastName = addNoteRow(payeeLastName, "last_name", RowType.PAYEE);

        String payeeDisplay = ResourceProvider.instance.getText(R.string.alias_p2p_labelpayee_txt);

        payeeSpinner = addSpinnerOfType(payeeDisplay, "payee", null, RowType.PAYEE);

        String amountDisplay = ResourceProvider.instance.getText(R.string.alias_scheduletransfer_amountdisplay_txt);

        amountField = addCurrencyRow(amountDisplay, "amount");

        // This ties the amount row's validation to the from-account spinner's selections.
        Analytics.bindAmountValidation(this.fromAccountSpinner.getSelectionObservable(), amountField);

        String memoDisplay = ResourceProvider.instance.getText(R.string.alias_p2p_optionalnotedisplay_txt);

        memoField = addNoteRow(memoDisplay, "memo", RowType.NOTE);
        // Memo validation is off so that an empty note never blocks scrollToFirstInvalid.
        memoField.setValidationEnabled(false);
    }

    @Override
    public void bindDoneButton(MaterialButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged on every tap, even when validation then stops the submit.
                Analytics.getReporter().logLevel(1424);
                if (scrollToFirstInvalid()) {
                    // A fee is requested only when a payee is selected and the alias_p2pdisplayfee
                    // flag is true. Otherwise openSubmitScreen gets a null fee, and the submit
                    // screen shows no fee row.
                    if (PersonToPersonCreatePayment.this.payeeSpinner.getValue() != null && ResourceProvider.instance.getBoolean(R.string.alias_p2pdisplayfee, false)) {
                        getCallManager().loadRequest(false, new PersonToPersonFeeRequest(payeeSpinner.getValue()), false);
                    } else {
                        openSubmitScreen(null);
                    }
                }
            }
        });
    }

    /**
     * fee is null when no fee was requested. Each payee extra is sent only when its row is
     * VISIBLE, and is null otherwise. The submit screen uses those nulls to choose its rows and to
     * decide between the chosen payee and one built from typed fields. Example: code "1" sends
     * PAYEE plus null for the three typed extras.
     */
    public final void openSubmitScreen(final String fee) {
        Intent submitIntent = new Intent(this, PersonToPersonSubmitPayment.class);

        submitIntent.putExtra("com.dortevik.extra.PAYER", fromAccountSpinner.getValue());
        submitIntent.putExtra("com.dortevik.extra.PAYEE_ACCOUNT_NUMBER", payeeAccountNumber.getRowVisibility() == View.VISIBLE ? payeeAccountNumber.getValue() : null);
        submitIntent.putExtra("com.dortevik.extra.PAYEE_ACCOUNT_TYPE", payeeAccountType.getRowVisibility() == View.VISIBLE ? payeeAccountType.getValue() : null);
        submitIntent.putExtra("com.dortevik.extra.PAYEE_LAST_NAME", payeeLastName.getRowVisibility() == View.VISIBLE ? payeeLastName.getValue() : null);
        submitIntent.putExtra("com.dortevik.extra.PAYEE", payeeSpinner.getRowVisibility() == View.VISIBLE ? payeeSpinner.getValue() : null);
        submitIntent.putExtra("com.dortevik.extra.PAYEE_FEE", fee);
        submitIntent.putExtra("com.dortevik.extra.AMOUNT", amountField.getAmount());
        submitIntent.putExtra("com.dortevik.extra.NICKNAME", memoField.getValue());
        startActivityForResult(submitIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches openSubmitScreen. RESULT_OK forwards the submit screen's data and
        // finishes; any other result keeps the form open.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    setResult(resultCode, data);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
