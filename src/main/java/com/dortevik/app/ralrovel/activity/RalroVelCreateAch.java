/*
 * Collects the payer's bank account details for an ACH payment to a merchant and hands the
 * completed payment to the submit screen. buildRows shows the merchant header from the Bill extra
 * and adds holder, account number, confirm, routing, bank name and account type rows, with
 * validators for the routing checksum and matching account numbers. Typing a routing number that
 * passes checkRoutingNumber starts a bank-name lookup whose result comes back in onResult under
 * request code 10. The form's values are written into the shared tip state's endDate in onDestroy
 * and read back in onRowsReady. Submitting sends the built payment to RalroVelSubmitPayment and
 * passes its result on to this activity's caller.
 */
package com.dortevik.app.ralrovel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.api.request.BankNameLookupRequest;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.payments.model.payment.Bill;
import app.payments.model.payment.BankAccountType;
import app.payments.model.payment.PaymentMethod;
import app.payments.model.payment.Payment.AchStep;
import app.payments.model.payment.Payment.PaymentBuilder;
import app.res.Analytics;
import calronex.row.FormRowFragment;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.TextEntryWidget;
import ui.form.widget.ReadOnlyWidget;
import app.ui.spinner.items.NamedSpinnerItem;
import io.form.validation.BaseValidator;
import app.util.StringUtils;

import java.util.Arrays;

/**
 * Form for the payer's bank account details. It reads the merchant Bill from the merchant screen's
 * extra and the payment builder from the extra under RalroVelCreatePayment.EXTRA_INCOMPLETE_PAYMENT.
 */
public class RalroVelCreateAch extends CalroNexActivity {

    /**
     * Row widgets created in buildRows; every other method assumes buildRows has already run, so
     * these stay null until then.
     */
    public TextEntryWidget accountHolderField;
    public TextEntryWidget accountNumberField;
    public TextEntryWidget routingNumberField;
    public ReadOnlyWidget<String> bankNameField;
    public SpinnerComponent<BankAccountType> accountTypeSpinner;

    /**
     * Static pass-through used by the routing validator, which is an anonymous class, to reach
     * this activity's checksum.
     */
    public static boolean isRoutingValid (RalroVelCreateAch ralroVelCreateAch, CharSequence text) {
        return ralroVelCreateAch.checkRoutingNumber(text);
    }

    /**
     * Static accessor the confirm-number validator uses to read the account number row at
     * validation time, not when the validator was created.
     */
    public static TextEntryWidget getAccountNumberField (RalroVelCreateAch ralroVelCreateAch) {
        return ralroVelCreateAch.accountNumberField;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void buildRows () {

        // The layout has to be set first, because the row container and every header view below
        // are looked up in it.
        setContentView(R.layout.ralrovel_v2_default_form);
        setRowContainer((ViewGroup) findViewById(R.id.entry_rows));

        Analytics.setupActionBar(this,ResourceProvider.instance.getText(R.string.alias_ralrovel_create_payment_header_txt),false);

        // The merchant chosen on the merchant screen, stored under that fragment's shared extra
        // key; the header uses its id, name and nickname.
        final Bill payee = (Bill) getIntent().getSerializableExtra(RalroVelMerchantFragment.merchantExtraKey);

        ((ViewGroup) findViewById(R.id.header))
                .setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt));
        TextView payeeName = findViewById(R.id.merchant_name);
        payeeName.setText(payee.id);

        TextView payeeAcct = findViewById(R.id.merchant_description);
        payeeAcct.setText(payee.name);

        ImageView logo = findViewById(R.id.merchant_image);
        Analytics.loadProfileImage(logo, payee.nickname);

        ImageView favoriteIcon = findViewById(R.id.favorite_icon);
        new DrawableLoader ().loadImageById(favoriteIcon, R.string.alias_ralrovel_favorite_icon_img);
        // The favorite icon appears only for a payee whose enabled flag is set, the same flag the
        // merchant list uses to offer favorite or unfavorite.
        favoriteIcon.setVisibility(!payee.enabled ? View.GONE : View.VISIBLE);

        accountHolderField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpaymentaccountholderlabel_txt), "name", RowType.PAYEE);

        accountNumberField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_account_number_label_txt), "number", RowType.NUMBER_GENERIC);

        // The confirm row is kept only as a local; its validator alone ties it to the account
        // number row.
        final FormRowFragment confirmField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_confirm_account_number_label_txt), "confirm", RowType.BLANK);

        routingNumberField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_routing_number_label_txt), "routing", RowType.ROUTING);

        //ACH data validator for entered data
        final BaseValidator routingNumberCheckValidator = new BaseValidator() {

            @Override
            public boolean isInvalid (Object value) {
                String s = (String) value;
                // Returns true to flag an error: a null value or a number that fails
                // checkRoutingNumber.
                return s == null || !isRoutingValid(RalroVelCreateAch.this,s); // return true if there is an error
            }

            @Override
            public void showError (View errorView) {
                ((TextInputLayout) errorView).setError(ResourceProvider.instance.getText(R.string.alias_ralrovel_makepaymentroutingerrormessage_txt));
            }
        };
        routingNumberField.validators.add(routingNumberCheckValidator);

        // Read-only row whose text shows the looked-up bank name and whose value holds the routing
        // number that the lookup returned.
        bankNameField = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_makepaymentbanknamelabel_txt), "bank_name");

        StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, bankNameField);

        /*
         This checks if the user has entered a valid routing number and if it is detecting a change in data entered in routing field
         */
        final TextWatcher watchText = new TextWatcher() {

            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {
                //Dont need
            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                // The bank name is hidden on every edit and shown again only once it is known to
                // belong to the typed number.
                bankNameField.setRowVisibility(View.GONE);
                // A valid number that differs from the stored lookup value (or with no lookup yet)
                // starts a new lookup; a valid number equal to it shows the existing name without
                // a request. The else branch runs only when the value is non-null, since a null
                // value with a valid number takes the first branch.
                if (checkRoutingNumber(s)
                        && (bankNameField.getValue() == null || !bankNameField
                        .getValue().equals(
                                s.toString()))) {
                    getCallManager()
                            .loadRequest(false, new BankNameLookupRequest(s.toString()),
                                    false);
                } else if (checkRoutingNumber(s)
                        && bankNameField.getValue().equals(
                        s.toString())) {
                    bankNameField.setRowVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged (Editable s) {
                // Don't need
            }
        };

        // The watcher goes into the widget's own list and, when the edit text already exists, is
        // attached to it directly.
        routingNumberField.textWatchers.add(watchText);
        EditText routingEditText = routingNumberField.editText;
        if (routingEditText != null) {
            routingEditText.addTextChangedListener(watchText);
        }

        accountTypeSpinner = addSpinnerRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_achpayment_accounttype_label_txt),
                "type", new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
        // The empty item leaves no account type chosen by default; collectPaymentForm turns an
        // empty choice into a null fromCheckAlias.
        accountTypeSpinner.setIncludeEmptyItem(true);
        accountTypeSpinner.setItems(Arrays.asList(BankAccountType.values()));

        //ACH data validator to confirm that data entered in confirm Account number field is same as entered in account number field.
        final BaseValidator confirmAccountCheckValidator = new BaseValidator() {

            @Override
            public boolean isInvalid (Object value) {
                String s = (String) value;

                // Invalid when either entry is null or the two differ, so both account number rows
                // must be filled and equal.
                return s == null || getAccountNumberField(RalroVelCreateAch.this).getValue() == null ||
                        !s.equals(getAccountNumberField(RalroVelCreateAch.this).getValue()); // return true if there is an error
            }

            @Override
            public void showError (View errorView) {
                ((TextInputLayout) errorView).setError(ResourceProvider.instance.getText(R.string.alias_c2c_error_account_numbers_must_match_txt));
            }
        };
        confirmField.validators.add(confirmAccountCheckValidator);

    }

    /**
     * Fills the builder passed in from the payment flow with the current row values; it runs on
     * submit and again in onDestroy.
     */
    public final PaymentBuilder collectPaymentForm () {
        try {
            // The extra holds the builder as an AchStep and is cast to PaymentBuilder below; a
            // ClassCastException there is turned into the AssertionError beneath.
            final AchStep achStep = (AchStep) getIntent().getSerializableExtra(RalroVelCreatePayment.EXTRA_INCOMPLETE_PAYMENT);
            String accountHolder = accountHolderField.getValue();
            PaymentBuilder paymentBuilder = (PaymentBuilder) achStep;
            paymentBuilder.fromAlias = accountHolder;
            paymentBuilder.fromAccountId = accountNumberField.getValue();
            paymentBuilder.fromRoutingNumber = routingNumberField.getValue();
            // Stores the account type's id value, the same string onRowsReady compares without
            // regard to case when it restores the spinner.
            paymentBuilder.fromCheckAlias = accountTypeSpinner.getValue() == null ? null : accountTypeSpinner.getValue().id.value;
            return paymentBuilder;
        } catch (ClassCastException e) {
            throw new AssertionError("To complete an ACH transfer, you must complete the payment builder flow up to the payment type selection");
        }
    }


    @Override
    public void onResult (int requestCode, int returnCode, Bundle data) {
        super.onResult(requestCode, returnCode, data);

        switch (requestCode) {
            // Request code 10 is the bank-name lookup the routing watcher starts; only a 200
            // result changes the form.
            case 10:
                if (returnCode == 200) {
                    String payeeId = App.instance.getListener().tip.value.paymentId;
                    String paymentRoutingNumber = App.instance.getListener().tip.value.paymentStatus;

                    //Show indicator for the original bank name associated with routing number
                    bankNameField.setText(payeeId);
                    // The value returned with the lookup is stored and compared with the typed
                    // routing number, so a reply for an older number fills the row but leaves it
                    // hidden.
                    bankNameField.setValue(paymentRoutingNumber);
                    if (routingNumberField.getValue().equals(paymentRoutingNumber)) {
                        bankNameField.setRowVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onRowsReady (boolean attemptAutoAdvancement) {
        if (attemptAutoAdvancement) {
            bankNameField.setRowVisibility(View.GONE);
            // Reads back the builder that onDestroy saved, so reopening the form restores what the
            // user entered before.
            PaymentBuilder paymentBuilder = App.instance.getListener().tip.value.endDate;

            if (paymentBuilder != null) {

                PaymentMethod paymentMethod = paymentBuilder.type;

                // Values are restored only from an ACH or recurring ACH builder; builders of other
                // payment types are ignored.
                if (paymentMethod == PaymentMethod.ACH || paymentMethod == PaymentMethod.RECURRING_ACH) {
                    if (paymentBuilder.getFromAlias() != null) {
                        accountHolderField.setText(paymentBuilder.getFromAlias());
                    }

                    if (paymentBuilder.getFromCheckAlias() != null) {
                        String accountType = paymentBuilder.getFromCheckAlias();
                        BankAccountType selectedType = null;
                        // Finds the account type whose id matches the saved string regardless of
                        // case, for example "checking" matching "CHECKING"; an unmatched string
                        // throws IllegalArgumentException.
                        for (BankAccountType type : BankAccountType.values()) {
                            if (type.id.value.equalsIgnoreCase(accountType)) {
                                selectedType = type;
                                break;
                            }
                        }
                        if (selectedType == null) {
                            throw new IllegalArgumentException("Unknown account type requested " + accountType);
                        }
                        accountTypeSpinner.setValue(selectedType);
                    }

                    if (paymentBuilder.getFromAccountId() != null) {
                        accountNumberField.setText(paymentBuilder.getFromAccountId());
                    }

                    if (paymentBuilder.getFromRoutingNumber() != null) {
                        // Setting the routing text fires the watcher, which can start a new
                        // bank-name lookup for the restored number.
                        routingNumberField.setText(paymentBuilder.getFromRoutingNumber());
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy () {
        /*
            Save our payment details, before getting destroyed
         */
        App.instance.getListener().tip.value.endDate = collectPaymentForm();
        super.onDestroy();
    }

    /**
     * @return The scroll view that will be used for the rows
     */
    @Override
    public ScrollView getScrollView () {
        return ((ScrollView) findViewById(R.id.scroll_view));
    }

    /**
     * @return The done button
     */
    @Override
    public MaterialButton getDoneButton () {
        return  ((MaterialButton) findViewById(R.id.btn_next));
    }

    public void submitPayment() {
        Intent intent = new Intent(this, RalroVelSubmitPayment.class);
        // Request code 1 routes the submit screen's result to onActivityResult below.
        intent.putExtra("com.dortevik.intent.extra.EXTRA_PAYMENT", collectPaymentForm().build());
        startActivityForResult(intent, 1);
    }

    @Override
    public void showRequestProgress (int requestCode, int progressDialogType) {

        switch (requestCode) {

            /*
                If this is an attempt to lookup the routing, don't do anything
            */
            case 10:
                // The routing lookup runs with no progress dialog.
                break;

            /*
                Otherwise, allow the parent class to continue
            */
            default:
                super.showRequestProgress(requestCode, progressDialogType);
                break;
        }
    }

    /**
     * Defines what will be done when the done button is clicked
     */
    @Override
    public void bindDoneButton (MaterialButton doneButton) {

        doneButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // The payment is submitted only when scrollToFirstInvalid returns true.
                if(scrollToFirstInvalid())
                    submitPayment();
            }
        });
    }

    /**
     * Checks to see if an entered routing number is valid based on the following standard
     * <p>
     * 3*(d1 + d4 + d7) + 7*(d2 + d5 + d8) + (d3 + d6 + d9) mod 10.
     *
     * @param inputString the entered routing number
     * @return true if we have 9 digits and the inputString fulfills the above criteria, false otherwise
     */
    public final boolean checkRoutingNumber (CharSequence inputString) {

        /*
            As routing numbers are specified to be nine digits, any length except nine will not work
         */
        if (inputString.length() != 9)
            return false;

        // Example: 011000015 gives 3*0+7*1+1 = 8, then 3*0+7*0+0 = 0, then 3*0+7*1+5 = 12, a
        // checksum of 20 that is a multiple of 10, so it is valid. An all-zero number sums to 0
        // and is rejected by the nonzero test.
        int checkSum = 0;

        // Each pass reads one group of three digits and weights them 3, 7 and 1; with the length
        // fixed at nine there are exactly three passes.
        for (int pos = 0; pos < inputString.length(); pos += 3) {
            int num1 = Integer.valueOf(inputString.subSequence(pos, pos + 1).toString());
            int num2 = Integer.valueOf(inputString.subSequence(pos + 1, pos + 2).toString());
            int num3 = Integer.valueOf(inputString.subSequence(pos + 2, pos + 3).toString());

            checkSum += (3 * num1) + (7 * num2) + num3;
        }

        // Accept routing number as valid if it meets the following
        // 3*(d1 + d4 + d7) + 7*(d2 + d5 + d8) + (d3 + d6 + d9) mod 10 = 0
        return checkSum != 0 && checkSum % 10 == 0;
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The submit result is passed to this form's caller; RESULT_OK also closes the form,
            // while any other result leaves it open for edits.
            case 1:
                // The result is passed to this activity's caller. RESULT_OK also closes this
                // form.
                setResult(resultCode, data);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        finish();
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

}
