/*
 * Shows a read-only summary of a payee's first schedule and, once the user confirms, sends either
 * an add or an update request for a recurrence or reminder rule. loadContent reads the payee and
 * rule type from the launching intent, fills rows through the template's addRawAmount and
 * addTextValue helpers, and installs one confirm button whose listener picks the request. Task
 * outcomes arrive in onResult. When the returned payee needs an address, onResult opens
 * MibeRaConfirmAddressActivity; otherwise it returns result 500 with a snackbar text and finishes.
 * onActivityResult passes a 500 result from the address screen back up, so both paths give the
 * caller the same kind of result.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.BillPayRuleAdd;
import app.api.request.BillpayRuleUpdateRequest;
import bank.payments.model.Transfer;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.res.Analytics;
import text.format.DateFormats;

import java.util.Date;

/**
 * Activity that lets the user confirm a new or edited recurrence or reminder rule.
 */
public class MibeRaConfirmRuleActivity extends TemplateActivity {

    /**
     * the payee the rule belongs to
     */
    public Transfer payee;

    /**
     * defines if the activity was launched to edit an existing recurrence or reminder
     */
    public boolean editMode;

    /**
     * Decides which rows are shown, which analytics level is logged and which request the confirm
     * button sends; it is read from the "extra.RULE_TYPE" intent extra in loadContent.
     */
    public MibeRaCreateRuleActivity.RuleType ruleType;

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_payee_billpay_confirm_rule_title_txt);
    }

    @Override
    public void loadContent() {
        payee = (Transfer) getIntent().getSerializableExtra("extra.PAYEE");
        ruleType = (MibeRaCreateRuleActivity.RuleType) getIntent().getSerializableExtra("extra.RULE_TYPE");

        // Only the two EDIT_ types set editMode; the flag is passed on to the address screen and
        // does not change what this screen sends.
        if (ruleType == MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE || ruleType == MibeRaCreateRuleActivity.RuleType.EDIT_REMINDER) {
            editMode = true;
        }

        // Every row reads schedules.get(0), so the payee must carry at least one schedule; an
        // empty list would throw before any row is added.
        addRawAmount(ResourceProvider.instance.getText(R.string.alias_payee_billpay_amount_label_txt),
          payee.schedules.get(0).amount);

        // The combined form is used only when toAccount is present, is not the literal text "null"
        // in any case, and differs from fromAccount ignoring case; for example, fromAccount "Power
        // Co" and toAccount "12345" show "Power Co - 12345", while toAccount "power co" shows just
        // "Power Co".
        if (payee.toAccount != null && !payee.toAccount.isEmpty() && !payee.toAccount.equalsIgnoreCase("null") && !payee.toAccount.equalsIgnoreCase(payee.fromAccount)) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_pay_to_label_txt),
              payee.fromAccount + " - " + payee.toAccount);
        } else {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_pay_to_label_txt),
              payee.fromAccount);
        }

        // The pay-from row appears for recurrences only; reminders have no source account row.
        if (ruleType == MibeRaCreateRuleActivity.RuleType.CREATE_RECURRENCE || ruleType == MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_pay_from_label_txt),
              payee.schedules.get(0).account.accountName + " " + payee.schedules.get(0).account.accountNumber);
        }

        // Recurrence rules label the date as a delivery date when the session permission is
        // allowed and as a send date otherwise; reminders use the generic form date label.
        addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_date_label_txt),
          (ruleType == MibeRaCreateRuleActivity.RuleType.CREATE_RECURRENCE || ruleType == MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE ?
            (App.instance.getListener().session.value.permissions.allowed ?
              ResourceProvider.instance.getText(R.string.alias_payee_billpay_delivery_date_label_txt) :
              ResourceProvider.instance.getText(R.string.alias_payee_billpay_send_date_label_txt)) :
            ResourceProvider.instance.getText(R.string.alias_io_form_date_label_txt))
          + ": "
          + DateFormats.formatMedium(payee.schedules.get(0).nextDate));

        final NamedItem frequency = payee.schedules.get(0).scheduledPayment.frequency;
        final TerminateCondition terminate = payee.schedules.get(0).scheduledPayment.terminateCondition;
        // An END_DATE condition appends its formatted date, and a NUMBER condition appends its
        // value as text; each requires a non-null value, so the value is cast to Date only in the
        // first case.
        if (terminate != null &&
          terminate.condition == TerminateCondition.TerminateOption.END_DATE && terminate.value != null) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_frequency_label_txt),
              frequency.itemName + "\n" + terminate.condition.label + ": " + DateFormats.formatMedium((Date) terminate.value));
        } else if (terminate != null &&
          terminate.condition == TerminateCondition.TerminateOption.NUMBER && terminate.value != null) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_frequency_label_txt),
              frequency.itemName + "\n" + terminate.condition.label + ": " + String.valueOf(terminate.value));
        } else {
            // Reached when there is no condition or when its value is null; a condition without a
            // value still shows its label, and with no terminate condition only the frequency name
            // is shown.
            if (terminate != null) {
                addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_frequency_label_txt),
                  frequency.itemName + "\n" + terminate.condition.label);
            } else {
                addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_frequency_label_txt), frequency.itemName);
            }
        }

        final ActionButton.Builder builder = new ActionButton.Builder();
        builder.setType(ActionButton.ActionType.CONFIRM);
        builder.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both create types send BillPayRuleAdd and differ only in the analytics level
                // they log.
                if (ruleType == MibeRaCreateRuleActivity.RuleType.CREATE_RECURRENCE || ruleType == MibeRaCreateRuleActivity.RuleType.CREATE_REMINDER) {
                    if (ruleType == MibeRaCreateRuleActivity.RuleType.CREATE_RECURRENCE) {
                        Analytics.getReporter().logLevel(2165);
                    } else {
                        Analytics.getReporter().logLevel(2164);
                    }
                    getCallManager().loadRequest(false, new BillPayRuleAdd(payee), false);
                } else if (ruleType == MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE) {
                    Analytics.getReporter().logLevel(2157);
                    getCallManager().loadRequest(false, new BillpayRuleUpdateRequest(payee), false);
                } else {
                    Analytics.getReporter().logLevel(2156);
                    getCallManager().loadRequest(false, new BillpayRuleUpdateRequest(payee), false);
                }
            }
        };
        addActionButton(builder.build());
    }

    @Override
    public void onResult(final int taskCode, final int resultCode, final Bundle data) {
        // The base handler runs first, and progress dialogs are dismissed for every task and
        // result code, including codes that no case below handles.
        super.onResult(taskCode, resultCode, data);
        dismissAllProgressDialogs();
        Transfer updated;
        Intent intent = null;
        switch (taskCode) {
            case 9:
                switch (resultCode) {
                    // On success, a returned payee that still requires an address goes to the
                    // address screen, with the response text passed under the DATE key; otherwise
                    // the session is marked stale and the response text is returned to the caller
                    // as a snackbar message.
                    case 200:
                        updated = ((Transfer) data.getSerializable("com.dortevik.intent.extra.PAYEE"));
                        intent = new Intent(MibeRaConfirmRuleActivity.this, MibeRaConfirmAddressActivity.class);
                        if (updated != null && updated.requiresAddress()) {
                            intent.putExtra("com.dortevik.extra.PAYEE", updated);
                            intent.putExtra("extra.EDIT_MODE", editMode);
                            intent.putExtra("com.dortevik.extra.DATE", data.getString(Intent.EXTRA_TEXT));
                            startActivityForResult(intent, 1);
                        } else {
                            App.instance.getListener().session.stale = true;
                            intent = new Intent();
                            intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", data.getString(Intent.EXTRA_TEXT));
                            setResult(500, intent);
                            finish();
                        }
                        break;
                    // Shows the response text as an error and keeps this screen open so the user
                    // can confirm again.
                    case 201:
                        showErrorMessage(data.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // Task 8 takes the same steps as task 9, except that the intent is built only on the
            // address branch.
            case 8:
                switch (resultCode) {
                    case 200:
                        updated = ((Transfer) data.getSerializable("com.dortevik.intent.extra.PAYEE"));
                        if (updated != null && updated.requiresAddress()) {
                            intent = new Intent(MibeRaConfirmRuleActivity.this, MibeRaConfirmAddressActivity.class);
                            intent.putExtra("com.dortevik.extra.PAYEE", updated);
                            intent.putExtra("extra.EDIT_MODE", editMode);
                            intent.putExtra("com.dortevik.extra.DATE", data.getString(Intent.EXTRA_TEXT));
                            startActivityForResult(intent, 1);
                        } else {
                            App.instance.getListener().session.stale = true;
                            intent = new Intent();
                            intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", data.getString(Intent.EXTRA_TEXT));
                            setResult(500, intent);
                            finish();
                        }
                        break;
                    case 201:
                        showErrorMessage(data.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Only a 500 result that carries a snackbar text is forwarded and closes this screen;
            // any other result from the address screen leaves the user here, and the base handler
            // is not called for this request code.
            case 1:
                if (resultCode == 500 && data != null && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null) {
                    setResult(500, data);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
