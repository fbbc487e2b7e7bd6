/*
 * Shows a read-only summary of a bill payment and submits it as a new or updated payment.
 * loadContent reads the Invoice and editMode from the intent and adds rows for amount, paying
 * account, payee, dates, delivery method and an optional memo. It also adds a confirm button that
 * sends the request. onResult reads the payment returned on success: when its transfer requires an
 * address, it opens MibeRaConfirmAddressActivity with request code 1, otherwise it finishes with
 * result 500 and snackbar text. onActivityResult passes the address screen's 500 result up, so
 * both paths end the caller's flow the same way.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import app.alias.ResourceProvider;
import app.api.request.BillpayPaymentUpdateRequest;
import app.api.request.CreateBillPayment;
import app.res.Analytics;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import bank.payments.model.Invoice;
import com.dortevik.pioneer.R;
import text.format.DateFormats;
import text.format.MoneyFormats;
import app.util.StringUtils;

import java.math.BigDecimal;

public class MibeRaConfirmPaymentActivity extends TemplateActivity {

    public Invoice payment;
    public boolean editMode;

	@Override
	public String getToolbarTitle() {
		return ResourceProvider.instance.getText(R.string.alias_payee_billpay_confirm_payment_title_txt);
	}

	@Override
	public void loadContent(){
		// The payment is read under "extra.PAYMENT", not the longer key the address screen uses.
		// It must be non-null, since every row below dereferences it.
		this.payment = (Invoice)getIntent().getSerializableExtra("extra.PAYMENT");
        this.editMode = getIntent().getBooleanExtra("extra.EDIT_MODE",false);

        addRawAmount(ResourceProvider.instance.getText(R.string.alias_payee_billpay_amount_label_txt),payment.amountDue);

        // Account name and number are joined with a single space.
        final String payFrom = payment.account.accountName + " " + payment.account.accountNumber;
        addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_pay_from_label_txt),payFrom);
        // Three outcomes. With fromAccount "Acme", toAccount "Gas" and note "12", the result is
        // "Acme 12\nGas". With a null note, it is "Acme -Gas". When toAccount is null, empty, the
        // text "null", or equal to fromAccount ignoring case, it is just "Acme".
        final String payToName = (payment.transfer.toAccount != null && !payment.transfer.toAccount.isEmpty() && !payment.transfer.toAccount.equalsIgnoreCase("null") && !payment.transfer.fromAccount.equalsIgnoreCase(payment.transfer.toAccount) && payment.transfer.note != null ? payment.transfer.fromAccount + " " + payment.transfer.note + "\n" + payment.transfer.toAccount : (payment.transfer.toAccount != null && !payment.transfer.toAccount.isEmpty() && !payment.transfer.toAccount.equalsIgnoreCase("null") && !payment.transfer.fromAccount.equalsIgnoreCase(payment.transfer.toAccount) ? payment.transfer.fromAccount + " -" + payment.transfer.toAccount : payment.transfer.fromAccount));
        addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_pay_to_label_txt),payToName);

        String sendDateLine = null;
        String deliveryDateLine = null;
        // Without the permission flag, the send line shows dueDate. The delivery line shows
        // networkInfo.date when it falls on another day than dueDate, and otherwise paidDate when
        // that falls on another day than dueDate.
        if (!App.instance.getListener().session.value.permissions.allowed) {
            if (payment.dueDate != null) {
                final StringBuilder b1 = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_payee_billpay_send_date_label_txt, b1, ": ");
                sendDateLine = b1.append(DateFormats.formatMedium(payment.dueDate)).toString();
            }
            // The else branch also runs when networkInfo.date is null or on the same day as
            // dueDate, so paidDate is then tried.
            if (payment.dueDate != null && payment.networkInfo.date != null && !DateFormats.isSameDay(payment.dueDate, payment.networkInfo.date)) {
                final StringBuilder b2 = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_payee_billpay_delivery_date_label_txt, b2, ": ");
                deliveryDateLine = b2.append(DateFormats.formatMedium(payment.networkInfo.date)).toString();
            } else {
                if (payment.dueDate != null && payment.paidDate != null && !DateFormats.isSameDay(payment.dueDate, payment.paidDate)) {
                    final StringBuilder b2 = new StringBuilder();
                    StringUtils.appendText(ResourceProvider.instance, R.string.alias_payee_billpay_delivery_date_label_txt, b2, ": ");
                    deliveryDateLine = b2.append(DateFormats.formatMedium(payment.paidDate)).toString();
                }
            }
        } else {
            // With the permission flag, the send line shows networkInfo.date when it differs from
            // paidDate by day. Failing that, it shows dueDate when dueDate differs from paidDate.
            // When all three fall on one day, there is no send line.
            if(payment.paidDate != null && payment.networkInfo.date != null && !DateFormats.isSameDay(payment.paidDate, payment.networkInfo.date)) {
                final StringBuilder b1 = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_payee_billpay_send_date_label_txt, b1, ": ");
                sendDateLine = b1.append(DateFormats.formatMedium(payment.networkInfo.date)).toString();
            } else {
                if (payment.paidDate != null && payment.dueDate != null && !DateFormats.isSameDay(payment.paidDate, payment.dueDate)) {
                    final StringBuilder b1 = new StringBuilder();
                    StringUtils.appendText(ResourceProvider.instance, R.string.alias_payee_billpay_send_date_label_txt, b1, ": ");
                    sendDateLine = b1.append(DateFormats.formatMedium(payment.dueDate)).toString();
                }
            }

            // In this branch the delivery line always shows paidDate when it is set, independent
            // of the send line.
            if (payment.paidDate != null) {
                final StringBuilder b2 = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_payee_billpay_delivery_date_label_txt, b2, ": ");
                deliveryDateLine = b2.append(DateFormats.formatMedium(payment.paidDate)).toString();
            }
        }
        // When both lines exist they are joined with a newline, for example "send label: day
        // A\ndelivery label: day B". With one line it stands alone, and with neither, null is
        // passed to the date row.
        String date = null;
        if (sendDateLine != null && deliveryDateLine != null)
            date = StringUtils.concat(sendDateLine,"\n",deliveryDateLine);
        else if (sendDateLine != null)
            date = sendDateLine;
        else if (deliveryDateLine != null)
            date = deliveryDateLine;
        addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_date_label_txt),date);

        // The fee appears in parentheses only when the formatted total differs, ignoring case,
        // from the formatted zero amount; the comparison is made on the formatted strings, not on
        // numbers.
        final String deliveryName = (!payment.networkInfo.formatTotal().equalsIgnoreCase(MoneyFormats.formatAmount(BigDecimal.ZERO)) ? payment.networkInfo.label + " (" + payment.networkInfo.formatTotal() + ")" : payment.networkInfo.label);
        addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_delivery_method_label_txt),deliveryName);

        // The memo row is left out when billerCode is null or empty.
        if (payment.billerCode != null && !payment.billerCode.isEmpty())
            addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_memo_label_txt),payment.billerCode);

		final ActionButton.Builder b = new ActionButton.Builder();
		b.setType(ActionButton.ActionType.CONFIRM);
		b.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // editMode chooses between the update and create requests, each with its own
                // analytics code; responses arrive in onResult.
                if (editMode) {
                    Analytics.getReporter().logLevel(2154);
                    getCallManager().loadRequest(false, new BillpayPaymentUpdateRequest(payment), false);
                } else {
                    Analytics.getReporter().logLevel(2162);
                    getCallManager().loadRequest(false, new CreateBillPayment(payment), false);
                }
			}
		};
		addActionButton(b.build());
	}


	@Override
	public void onResult(final int resultCode, final int result, final Bundle resultData) {
		super.onResult(resultCode, result, resultData);
		// Codes 3 and 2 both handle success by reading the returned payment and differ only in
		// error display. Other codes are ignored.
		switch(resultCode){
			case 3:
				switch(result){
					case 200:
                        // The returned payment, not the displayed one, decides whether an address
                        // step follows. A null payment skips the address step and finishes
                        // directly.
                        final Invoice p = (Invoice)resultData.getSerializable("com.dortevik.intent.extra.PAYMENT");
                        if (p != null && p.transfer.requiresAddress()) {
                            // The address screen gets the returned payment, the same editMode, and
                            // the response text as its DATE extra. Its result comes back to
                            // onActivityResult under request code 1.
                            final Intent add = new Intent(MibeRaConfirmPaymentActivity.this, MibeRaConfirmAddressActivity.class);
                            add.putExtra("com.dortevik.extra.PAYMENT", p);
                            add.putExtra("extra.EDIT_MODE",editMode);
                            add.putExtra("com.dortevik.extra.DATE", resultData.getString(Intent.EXTRA_TEXT));
                            startActivityForResult(add, 1);
                        } else {
                            // The session is flagged stale before finishing with 500 and the
                            // response text as snackbar extra, matching the address screen's
                            // success path.
                            App.instance.getListener().session.stale = true;

                            final Intent data = new Intent();
                            data.putExtra("com.dortevik.extra.SNACKBAR_TEXT", resultData.getString(Intent.EXTRA_TEXT));
                            setResult(500, data);
                            finish();
                        }
						break;
					case 201:
						showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
						break;
				}
				break;
            case 2:
                switch(result){
                    case 200:
                        final Invoice p = (Invoice)resultData.getSerializable("com.dortevik.intent.extra.PAYMENT");
                        if (p != null && p.transfer.requiresAddress()) {
                            final Intent add = new Intent(MibeRaConfirmPaymentActivity.this, MibeRaConfirmAddressActivity.class);
                            add.putExtra("com.dortevik.extra.PAYMENT", p);
                            add.putExtra("extra.EDIT_MODE",editMode);
                            add.putExtra("com.dortevik.extra.DATE", resultData.getString(Intent.EXTRA_TEXT));
                            startActivityForResult(add, 1);
                        } else {
                            App.instance.getListener().session.stale = true;

                            final Intent data = new Intent();
                            data.putExtra("com.dortevik.extra.SNACKBAR_TEXT", resultData.getString(Intent.EXTRA_TEXT));
                            setResult(500, data);
                            finish();
                        }
                        break;
                    case 201:
                        showPersistentError(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
		}
	}


	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch(requestCode){
			case 1:
				// The result is passed up only when the code is 500 and the snackbar extra is
				// present. A String extra satisfies getSerializableExtra. Any other result leaves
				// this screen open.
				if (resultCode == 500 && data != null && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null) {
					setResult(500, data);
	                finish();
				}
				break;
			default:
				// Request codes this screen did not start are handled by the base class.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}
