/*
 * Shows a stored bill payment: amount, funding account, payee, payment type, frequency with its
 * chosen subcategory values, delivery day, dates, memo and status. Account and payee names are
 * looked up in the shared preferences data. For editable payments it adds edit and delete buttons
 * whose set depends on whether the payment recurs and whether its next occurrence can be edited.
 * Edits open BillPayIpayCreatePayment in resubmit mode; deletes go through one of three
 * confirmation dialogs built in onStart and send a DeleteIpayBillPaymentRequest. A success for
 * method id 10 marks preferences stale and returns result code 1.
 */
package com.dortevik.app.billpayipay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import e.g.f.l.ids.Identifier;
import app.bank.core.model.billpay.FundingAccount;
import app.bank.core.model.billpay.Payee;
import app.bank.core.model.billpay.Payment;
import app.bank.core.model.billpay.Subcategory;
import app.alias.ResourceProvider;
import app.api.request.DeleteIpayBillPaymentRequest;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.res.Analytics;
import text.format.DateFormats;
import app.util.StringUtils;
import rx.functions.Action1;

import java.text.DateFormat;
import java.util.List;

public class BillPayIpayReviewPayment extends TemplateActivity {

    /**
     * A single formatter per screen, used for both the send and delivery dates.
     */
    public final DateFormat dateFormat = DateFormats.newMediumFormat();
    /**
     * Read from the PAYMENT extra in loadContent; the dialog listeners read this field at click
     * time.
     */
    public Payment payment;

    /**
     * All three are built in onStart and shown from the delete buttons, which read the fields only
     * when clicked.
     */
    public ResultDialog deleteSingleDialog;
    public ResultDialog deleteSeriesDialog;
    public ResultDialog deleteNextDialog;

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlereviewbillpayment_txt);
    }

    @Override
    public void loadContent() {
        payment = (Payment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");

        addRawAmount(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_amount_label_txt), payment.amount);

        // First pass: the first account whose accountNumber equals the payment's; the loop stops
        // at that match.
        List<FundingAccount> accounts = App.instance.getListener().preferences.value.accounts;
        int indexToUse = -1;
        for(int i = 0; i < accounts.size(); i++) {
            if(accounts.get(i).accountNumber.equals(payment.accountNumber)) {
                indexToUse = i;
                break;
            }
        }


        // Starting empty means the fallback below runs both when no number matched and when the
        // matched account has an empty name.
        String description = "";
        if (indexToUse!= -1) {
            description = accounts.get(indexToUse).name;
        }
        // Fall back to matching the account by its description
        if (description.isEmpty()) {
            for(int i = 0; i < accounts.size(); i++) {
                // There is no break here, so when several descriptions match, the name of the last
                // match wins.
                if(accounts.get(i).description.equals(payment.accountDescription)) {
                    description = accounts.get(i).name;
                }
            }
        }


        // Name, a space, then the payment's account description; if no account matched, the row
        // begins with a space.
        String from = new StringBuilder().append(description).append(" ").append(payment.accountDescription).toString();
        addTextValue(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_from_txt), from);


        // findBankAccount is called twice, once to test for null and once to read; an unknown
        // payee gives an empty number, so the "to" row ends with a space.
        String accountNumber = App.instance.getListener().preferences.value.findBankAccount(payment.payeeId) != null
                ? App.instance.getListener().preferences.value.findBankAccount(payment.payeeId).accountNumber
                : "";


        String to = payment.getDisplayName() + " " + accountNumber;
        addTextValue(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_to_txt), to);
        addTextValue(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_payment_type_txt), payment.paymentType);

        // Subcategories are paired by index with payment.recurringParams, where entry i holds the
        // chosen payee id for subcategory i, so recurringParams needs at least as many entries as
        // there are subcategories.
        List<Subcategory> specialCategories = payment.category.subcategories;
        StringBuilder sb = new StringBuilder();
        // Holds the index of a subcategory whose id is "boa", ignoring case, or -1 if there is
        // none; if several match, the last one is kept. Its value gets its own row after the
        // frequency.
        int boaDeliveryDayIndex = -1;
        String specialDeliveryDayText;

        for(int i = 0; i < specialCategories.size(); i++) {
            // Reset for each subcategory so that an earlier match cannot carry over.
            specialDeliveryDayText = null;
            Subcategory subcategory = specialCategories.get(i);
            if(!subcategory.subcategoryId.equalsIgnoreCase("boa")) {
                Identifier payeeIdX = new Identifier(payment.recurringParams.get(i));
                for(Payee payee : subcategory.payees) {
                    if(payee.payeeId.equals(payeeIdX)) {
                        specialDeliveryDayText = payee.name;
                        break;
                    }
                }
                if(specialDeliveryDayText != null) {
                    // Each matched subcategory adds one line, e.g. subcategory "A" with payee "X"
                    // adds "A: X\n"; unmatched ones add nothing.
                    sb.append(subcategory.name).append(": ").append(specialDeliveryDayText).append("\n");
                }
            } else {
                boaDeliveryDayIndex = i;
            }
        }

        // For a recurring payment the row is category name, newline, the subcategory lines, then
        // the recurrence name. The count is appended only when numberOfPayments is non-empty and
        // the recurrence id is "UntilTotalPaymentsMade", e.g. "C\nA: X\nR: 5". Otherwise only the
        // category name is shown and sb is not used.
        if(payment.recurrence != null && payment.isRecurring) {
            if(!TextUtils.isEmpty(payment.numberOfPayments) && payment.recurrence.getId().value.equals("UntilTotalPaymentsMade")) {
                addTextValue(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_frequency_txt), payment.category.name + "\n" + sb + payment.recurrence.name + ": " + payment.numberOfPayments);
            } else {
                addTextValue(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_frequency_txt), payment.category.name + "\n" + sb + payment.recurrence.name);
            }
        } else {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_frequency_txt), payment.category.name);
        }

        if(boaDeliveryDayIndex > -1) {
            Subcategory subcategory = specialCategories.get(boaDeliveryDayIndex);
            // Same lookup as in the loop above but with no break, so the last matching payee wins;
            // the row is left out when nothing matches.
            Identifier payeeIdX = new Identifier(payment.recurringParams.get(boaDeliveryDayIndex));
            specialDeliveryDayText = null;
            for(Payee payee : subcategory.payees) {
                if(payee.payeeId.equals(payeeIdX)) {
                    specialDeliveryDayText = payee.name;
                }
            }
            if(specialDeliveryDayText != null) {
                addTextValue(ResourceProvider.instance.getText(R.string.alias_billpayipay_payment_label_delivery_day_txt), specialDeliveryDayText);
            }
        }

        // This flag decides the order of the dates: when true, delivered-by comes first and then
        // the estimated send date; otherwise the start (send) date comes first and then the
        // delivery date.
        boolean lastFragEarlyIPayPayAvailable = App.instance.getListener().preferences.value.permissions.achEnabled;

        String dateDisplayFirst = null;
        String dateDisplaySecond = null;

        if(lastFragEarlyIPayPayAvailable) {
            dateDisplayFirst =  new StringBuilder()
                    .append(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_delivered_by_date_txt))
                    .append(": ")
                    .append(dateFormat.format(payment.deliverDate))
                    .toString();
            dateDisplaySecond = new StringBuilder()
                    .append(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_estimated_send_date_txt))
                    .append(": ")
                    .append(dateFormat.format(payment.sendDate))
                    .toString();
        } else {
            dateDisplayFirst =  new StringBuilder()
                    .append(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_start_date_txt))
                    .append(": ")
                    .append(dateFormat.format(payment.sendDate))
                    .toString();
            dateDisplaySecond = new StringBuilder()
                    .append(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_delivery_date_txt))
                    .append(": ")
                    .append(dateFormat.format(payment.deliverDate))
                    .toString();
        }

        String dateDisplay = null;
        if(dateDisplayFirst != null && dateDisplaySecond != null) {
            // Both branches above set both strings, so the two labelled dates are joined on two
            // lines.
            dateDisplay = dateDisplayFirst + "\n" + dateDisplaySecond;
        } else if(dateDisplayFirst != null) {
           dateDisplay = dateDisplayFirst;
        } else {
            dateDisplay = dateDisplaySecond;
        }

        addTextValue(ResourceProvider.instance.getText(R.string.alias_billpay_payment_date_label_txt), dateDisplay);

        // The memo row is added only when the memo is non-null and non-empty.
        if (payment.memo != null && !payment.memo.isEmpty()) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_memo_txt), payment.memo);
        }
        addStatus(payment.status);

        // Non-editable payments get no action buttons at all.
        if(payment.isEditable) {

            ActionButton.Builder editBuilder = new ActionButton.Builder();
            editBuilder.setType(ActionButton.ActionType.EDIT);
            // Edit opens the editor for the next payment only, while edit-all passes nextOnly
            // false.
            editBuilder.clickListener = v -> {
                Analytics.getReporter().logLevel(2105);
                startEditPayment(true);
            };

            ActionButton.Builder editAllBuilder = new ActionButton.Builder();
            editAllBuilder.setType(ActionButton.ActionType.EDIT);
            editAllBuilder.setText(R.string.alias_billpayipay_dialog_all_label_txt);
            editAllBuilder.clickListener = v -> startEditPayment(false);

            ActionButton.Builder deleteBuilder = new ActionButton.Builder();
            deleteBuilder.setType(ActionButton.ActionType.DELETE);

            ActionButton.Builder deleteAllBuilder = new ActionButton.Builder();
            deleteAllBuilder.setType(ActionButton.ActionType.DELETE);
            deleteAllBuilder.setText(R.string.alias_billpayipay_dialog_all_label_txt);
            deleteAllBuilder.clickListener = v -> deleteSeriesDialog.showIfNotAdded(getSupportFragmentManager());

            updateItemText(ResourceProvider.instance.getText(R.string.alias_global_payments_cancelbutton_txt), 1);

            // A recurring payment with an editable next occurrence gets four buttons: edit next,
            // edit all, delete next (next dialog) and delete all (series dialog).
            if (payment.isRecurring && payment.nextEditable) {
                editBuilder.setText(R.string.alias_billpayipay_dialog_next_label_txt);
                addActionButton(editBuilder.build());
                addActionButton(editAllBuilder.build());

                deleteBuilder.setText(R.string.alias_billpayipay_dialog_delete_next_payment_only_txt);
                deleteBuilder.clickListener = v -> deleteNextDialog.showIfNotAdded(getSupportFragmentManager());
                addActionButton(deleteBuilder.build());

                addActionButton(deleteAllBuilder.build());
            } else if(!payment.isRecurring) {
                // A one-time payment gets edit and delete, with delete confirmed through the
                // single dialog.
                addActionButton(editBuilder.build());

                deleteBuilder.setText(R.string.alias_global_delete_button_label_txt);
                deleteBuilder.clickListener = v -> deleteSingleDialog.showIfNotAdded(getSupportFragmentManager());
                addActionButton(deleteBuilder.build());
            }
            else {
                // A recurring payment whose next occurrence can't be edited gets only the
                // whole-series edit and delete, relabelled with the plain edit and delete texts.
                editAllBuilder.setText(R.string.alias_global_edit_button_label_txt);
                addActionButton(editAllBuilder.build());
                deleteAllBuilder.setText(R.string.alias_global_delete_button_label_txt);
                addActionButton(deleteAllBuilder.build());
            }

        }

    }

    /**
     * Sends the delete request with true; reached only by confirming the delete-next dialog.
     */
    public void setActiveController(Payment payment) {
        getCallManager().loadRequest(false, new DeleteIpayBillPaymentRequest(true, payment), false);
    }

    /**
     * Sends the delete request with false; both the single and the series dialogs reach it.
     */
    public void deleteSeries(Payment payment) {
        getCallManager().loadRequest(false, new DeleteIpayBillPaymentRequest(false, payment), false);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The three dialogs share a config and differ only in message and tag; the single and next
        // dialogs use the same message text.
        DialogConfig singleConfig = new DialogConfig();
        singleConfig.cancelable = true;
        singleConfig.style = 1;
        StringUtils.setDialogTexts(singleConfig,
                R.string.alias_billpayipay_dialog_delete_payment_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);
        deleteSingleDialog = ResultDialog.create(
                getSupportFragmentManager(),
                "delete_single_dialog",
                singleConfig);

        DialogConfig seriesConfig = new DialogConfig();
        seriesConfig.cancelable = true;
        seriesConfig.style = 1;
        StringUtils.setDialogTexts(seriesConfig,
                R.string.alias_billpayipay_dialog_delete_entire_series_only_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);
        deleteSeriesDialog = ResultDialog.create(
                getSupportFragmentManager(),
                "delete_series_dialog",
                seriesConfig);

        DialogConfig nextConfig = new DialogConfig();
        nextConfig.cancelable = true;
        nextConfig.style = 1;
        StringUtils.setDialogTexts(nextConfig,
                R.string.alias_billpayipay_dialog_delete_payment_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);
        deleteNextDialog = ResultDialog.create(
                getSupportFragmentManager(),
                "delete_next_dialog",
                nextConfig);

        // Shared by the single and series dialogs; only the ButtonType constant with ordinal 0
        // sends the request, using the payment field as it stands at click time.
        Action1<ResultDialog.ButtonType> deleteDialogListener = result -> {
            if (result.ordinal() == 0) {
                deleteSeries(payment);
            }
        };

        deleteSingleDialog.observeButtons(this).subscribe(deleteDialogListener);
        deleteSeriesDialog.observeButtons(this).subscribe(deleteDialogListener);

        Action1<ResultDialog.ButtonType> deleteNextDialogListener = result -> {
            int ordinal = result.ordinal();
            if (ordinal == 0) {
                setActiveController(payment);
            }
        };
        deleteNextDialog.observeButtons(this).subscribe(deleteNextDialogListener);

    }

    @Override
    public void onResult(int methodId , int resultCode , Bundle data) {
        super.onResult(methodId, resultCode, data);

        if(methodId == 10) {
            // 200 reports success, 201 carries an error message
            switch (resultCode) {
                case 200:
                    // Marks the preferences data, which holds the accounts and payments read
                    // above, as stale after a successful delete.
                    App.instance.getListener().preferences.stale = true;

                    Intent result = new Intent();
                    result.putExtra("com.dortevik.extra.RESULT_TEXT",data.getString(Intent.EXTRA_TEXT));
                    // Returns the server text under RESULT_TEXT with result code 1 and closes the
                    // screen.
                    setResult(1,result);
                    finish();
                    break;

                case 201:
                    showErrorMessage(data.getString(Intent.EXTRA_TEXT));
                    break;
            }
        }
    }

    /**
     * The editor receives the payment, the RESUBMIT flag and whether to change only the next
     * occurrence.
     */
    public final void startEditPayment(boolean nextOnly) {
        Intent intent = new Intent(this, BillPayIpayCreatePayment.class);
        intent.putExtra("com.dortevik.extra.PAYMENT", payment);
        intent.putExtra("com.dortevik.extra.RESUBMIT", true);
        intent.putExtra("com.dortevik.extra.NEXT_ONLY", nextOnly);
        startActivityForResult(intent, REQUEST_NEXT_FRAG);
    }

    @Override
    public void onActivityResult(int requestCode , int resultCode , Intent data) {
        switch (requestCode) {
            case REQUEST_NEXT_FRAG:
                // Only result code 1 from the editor is forwarded, with that code and intent,
                // before this screen closes; other codes keep it open.
                switch (resultCode) {
                    case 1:
                        setResult(1, data);
                        finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * The same request code is used to start the editor and to match its result.
     */
    private static final int REQUEST_NEXT_FRAG = 1;

}
