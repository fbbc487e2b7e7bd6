/*
 * Collects a member-to-member payment. buildRows lays out the form: a from-account spinner, the
 * payee account number, account type and last name, an amount and an optional memo. onRowsReady
 * then fills the spinner with the PERSON_TO_PERSON_FROM items from the app listener. When
 * scrollToFirstInvalid returns true, the done button puts every row value into extras and starts
 * MemberToMemberSubmitPayment with request code 1. If that screen returns RESULT_OK, this one
 * passes the same result and data to its caller and finishes.
 */
package com.dortevik.app.p2p.m2m.activity;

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
import app.alias.ResourceProvider;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import app.res.Analytics;

import java.util.List;

public class MemberToMemberCreatePayment extends CalroNexActivity {

    /**
     * These row widgets are assigned in buildRows and read in onRowsReady and submitPayment, so
     * they are null until buildRows has run.
     */
    public CurrencyEntry amountField;
    public SpinnerComponent<Account> fromAccountSpinner;
    public TextEntryWidget memoField;
    public TextEntryWidget payeeAccountNumber;
    public TextEntryWidget payeeAccountType;
    public TextEntryWidget payeeLastName;

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_p2p_screentitlecreatep2p_txt), false);
    }

    @Override
    public void onRowsReady(boolean newSession) {
        // Only PERSON_TO_PERSON_FROM items are offered as payers. This method uses
        // fromAccountSpinner, so buildRows must already have run.
        List<Transaction> fromAccountItems = App.instance.getListener().getItemsByType(TransactionType.PERSON_TO_PERSON_FROM);

        this.fromAccountSpinner.applyIconAliases(RowType.FROM_ACCOUNT);
        this.fromAccountSpinner.setItems(fromAccountItems);
        // The subscription only logs an analytics event on each selection and changes no other
        // row.
        this.fromAccountSpinner.getSelectionObservable().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object selectedFromAccount) {
                Analytics.getReporter().logLevel(1305);
            }
        });

    }

    @Override
    public void buildRows() {
        String fromAccountDisplay = ResourceProvider.instance.getText(R.string.alias_p2p_fromaccountdisplay_txt);

        this.fromAccountSpinner = addToAccountSpinner(fromAccountDisplay, "from_acct", null);

        String payeeAccountNumberDisplay = ResourceProvider.instance.getText(R.string.alias_p2p_labelpayeeaccountnumber_txt);

        this.payeeAccountNumber = addNoteRow(payeeAccountNumberDisplay, "acct_number", RowType.BLANK);
        this.payeeAccountNumber.hint = ResourceProvider.instance.getText(R.string.alias_p2p_payeeacctnumberaccessory_txt);

        String payeeAccountTypeDisplay = ResourceProvider.instance.getText(R.string.alias_p2p_labelpayeeaccounttype_txt);

        this.payeeAccountType = addNoteRow(payeeAccountTypeDisplay, "acct_type", RowType.BLANK);
        this.payeeAccountType.hint = ResourceProvider.instance.getText(R.string.alias_p2p_payeeaccttypeaccessory_txt);

        String payeeLastName = ResourceProvider.instance.getText(R.string.alias_p2p_labelpayeelastname_txt);

        this.payeeLastName = addNoteRow(payeeLastName, "last_name", RowType.PAYEE);
        this.payeeLastName.hint = ResourceProvider.instance.getText(R.string.alias_p2p_payeelastnameaccessory_txt);

        String amountDisplay = ResourceProvider.instance.getText(R.string.alias_scheduletransfer_amountdisplay_txt);

        this.amountField = addCurrencyRow(amountDisplay, "amount");

        String memoDisplay = ResourceProvider.instance.getText(R.string.alias_p2p_optionalnotedisplay_txt);

        this.memoField = addNoteRow(memoDisplay, "memo", RowType.NOTE);
        // Validation is switched off so that an empty memo never blocks scrollToFirstInvalid;
        // validation on the other rows is left as it is.
        this.memoField.setValidationEnabled(false);
    }

    @Override
    public void bindDoneButton(MaterialButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless scrollToFirstInvalid returns true, and the analytics
                // event is logged only for taps that pass it.
                if (MemberToMemberCreatePayment.this.scrollToFirstInvalid()) {
                    Analytics.getReporter().logLevel(1424);
                    MemberToMemberCreatePayment.submitPaymentFor(MemberToMemberCreatePayment.this);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one submitPayment uses. Only RESULT_OK ends this screen and
        // forwards the submit screen's data; any other result leaves this form open.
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

    /**
     * This static entry is used by the done button's listener and only forwards to submitPayment.
     */
    public static void submitPaymentFor(MemberToMemberCreatePayment context) {
        context.submitPayment();
    }

    /**
     * The extra keys must match the ones MemberToMemberSubmitPayment reads in loadContent. The
     * memo is sent under NICKNAME. getAmount must yield a BigDecimal, because the submit screen
     * casts the AMOUNT extra to one.
     */
    public final void submitPayment() {
        Intent intent = new Intent(this, MemberToMemberSubmitPayment.class);

        intent.putExtra("com.dortevik.extra.PAYER", this.fromAccountSpinner.getValue());
        intent.putExtra("com.dortevik.extra.PAYEE_ACCOUNT_NUMBER", this.payeeAccountNumber.getValue());
        intent.putExtra("com.dortevik.extra.PAYEE_ACCOUNT_TYPE", this.payeeAccountType.getValue());
        intent.putExtra("com.dortevik.extra.PAYEE_LAST_NAME", this.payeeLastName.getValue());
        intent.putExtra("com.dortevik.extra.AMOUNT", this.amountField.getAmount());
        intent.putExtra("com.dortevik.extra.NICKNAME", this.memoField.getValue());
        startActivityForResult(intent, 1);
    }
}
