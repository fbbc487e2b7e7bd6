/*
 * Collects a postal address for a bill-pay transfer and submits it with a payment or payee
 * request. onCreate reads either an Invoice or a standalone Transfer from the intent, or from
 * saved state after recreation. It titles the screen from the transfer's last step and fills the
 * address component from the stored contact. On submit, saveAddress copies the component's value
 * into the transfer, then validation runs and one of four requests is sent, chosen by whether an
 * Invoice is present and by editMode. onResult ends the screen with result 500 and a snackbar text
 * on success, or shows an error.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import app.alias.ResourceProvider;
import app.api.request.BillPayRuleAdd;
import app.api.request.BillpayPaymentUpdateRequest;
import app.api.request.BillpayRuleUpdateRequest;
import app.api.request.CreateBillPayment;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import bank.payments.address.PostalAddress;
import bank.payments.model.Invoice;
import bank.payments.model.Transfer;
import bank.payments.model.TransferStep;
import payee.billpay.address.AddPayeeAddressFragment;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.address.AutoCompleteAddressComponent;

public class MibeRaConfirmAddressActivity extends BaseActivity {

    /**
     * Used only when payment is null; when an Invoice is present, its own transfer is the one
     * edited.
     */
    public Transfer payee;
    public Invoice payment;
    public AutoCompleteAddressComponent addressComponent;
    public boolean editMode;

	/**
	 * Writes the component's current value into the transfer being edited, with payment's transfer
	 * taking precedence over payee; does nothing when both are null. addressComponent must already
	 * be assigned, which onCreate does.
	 */
	public final void saveAddress() {
		final Transfer transfer;
		if (payment != null) {
			transfer = payment.transfer;
		} else {
			transfer = payee;
			if (transfer == null)
				return;
		}

		// The contact is overwritten before any validation, so an invalid address can still end up
		// stored in the transfer.
		transfer.contact = addressComponent.getValue();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The typed address lives only in the component until saved here, so it must be copied
		// into payee or payment before they are serialised, or a recreated screen would lose it.
		saveAddress();

		outState.putSerializable("com.dortevik.extra.PAYEE", payee);
		outState.putSerializable("com.dortevik.extra.PAYMENT", payment);
	}

	@Override
	public void onResult(final int resultCode, final int result, final Bundle resultData) {
		super.onResult(resultCode, result, resultData);
		// Codes 3 and 9 and codes 2 and 8 handle success the same way and differ only in error
		// display: showErrorMessage versus showPersistentError. Codes without a case are ignored.
		switch(resultCode){
		case 3:
		case 9:
			switch(result){
			case 200:
				App.instance.getListener().session.stale = true;

				final Intent data = new Intent();
				data.putExtra("com.dortevik.extra.SNACKBAR_TEXT", resultData.getString(Intent.EXTRA_TEXT));
				// Result 500 with the snackbar extra is what the payment confirmation screen's
				// onActivityResult checks before it passes the result up and finishes.
				setResult(500, data);
				finish();
				break;
			case 201:
				showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
				break;
			}
			break;
		case 2:
		case 8:
			switch(result){
			case 200:
				App.instance.getListener().session.stale = true;

				final Intent data = new Intent();
				data.putExtra("com.dortevik.extra.SNACKBAR_TEXT", resultData.getString(Intent.EXTRA_TEXT));
				setResult(500, data);
				finish();
				break;
			case 201:
				showPersistentError(resultData.getString(Intent.EXTRA_TEXT));
				break;
			}
			break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_payee_billpay_confirm_address);
		Analytics.loadDefaultBackground(findViewById(android.R.id.content));

        this.payee = (Transfer)getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
        this.payment = (Invoice)getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");
        // editMode picks the update requests over the create and add requests in the submit
        // handler.
        this.editMode = getIntent().getBooleanExtra("extra.EDIT_MODE",false);

		// We create the fragment the first time through.
		if (savedInstanceState == null && getSupportFragmentManager().findFragmentByTag(AddPayeeAddressFragment.CLASS_NAME) == null) {
			// The tag check stops a second dialog from being stacked when the fragment manager
			// still holds one.
			final AddPayeeAddressFragment fragment = new AddPayeeAddressFragment();
			final Bundle args = new Bundle();
			// Forwards the DATE extra unchanged; it is null when the launching intent did not set
			// it.
			args.putString("com.dortevik.extra.DATE", getIntent().getStringExtra("com.dortevik.extra.DATE"));
			fragment.setArguments(args);
			fragment.show(getSupportFragmentManager(), AddPayeeAddressFragment.CLASS_NAME);
		}

		// Saved copies replace the intent values because they carry the contact saved in
		// onSaveInstanceState.
		if (savedInstanceState != null){
			this.payee = (Transfer)savedInstanceState.getSerializable("com.dortevik.extra.PAYEE");
			this.payment = (Invoice)savedInstanceState.getSerializable("com.dortevik.extra.PAYMENT");
		}

		final Transfer transfer = (payment != null ? payment.transfer : payee);
		final TransferStep.StepType type = transfer.getLastStep().type;
		// Only the update and add delivery-method step types set a title; any other last step
		// keeps the default action bar.
		if (type == TransferStep.StepType.UPDATE_DELIVERY_METHOD) {
			final String label = ResourceProvider.instance.getText(R.string.alias_payee_billpay_update_address_title_txt);
			Analytics.setupActionBar(this, label, false);
		} else if (type == TransferStep.StepType.ADD_DELIVERY_METHOD) {
			final String label = ResourceProvider.instance.getText(R.string.alias_payee_billpay_add_address_title_txt);
			Analytics.setupActionBar(this, label, false);
		}
		// The address component is a fragment placed in the layout under R.id.address, so it
		// exists once setContentView has run.
		addressComponent = (AutoCompleteAddressComponent)getSupportFragmentManager().findFragmentById(R.id.address);
		addressComponent.updateEnabledState(false, false);

		final MaterialButton button = (MaterialButton)findViewById(R.id.send_button);
		Analytics.stylePositiveButton(button, ResourceProvider.instance.getText(R.string.alias_global_submitbutton_txt));
		button.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v){
				saveAddress();
				// saveAddress runs first, so the transfer holds the entered value whether or not
				// validation passes; nothing is sent when it fails.
				if (addressComponent.validate()) {
					Analytics.getReporter().logLevel(2166);
					// Invoice with editMode sends BillpayPaymentUpdateRequest, Invoice alone sends
					// CreateBillPayment, payee with editMode sends BillpayRuleUpdateRequest, payee
					// alone sends BillPayRuleAdd; responses arrive in onResult.
					if (payment != null) {
						if (editMode)
							getCallManager().loadRequest(false,new BillpayPaymentUpdateRequest(payment), false);
						else
							getCallManager().loadRequest(false,new CreateBillPayment(payment), false);
					} else if (payee != null) {
						if (editMode)
							getCallManager().loadRequest(false,new BillpayRuleUpdateRequest(payee), false);
						else
							getCallManager().loadRequest(false,new BillPayRuleAdd(payee), false);
					}
				}
			}
		});
		// Falls back to an empty PostalAddress so the component always has a value.
		if (payment != null && payment.transfer.contact != null)
			addressComponent.setValue(payment.transfer.contact);
		else if (payee != null && payee.contact != null)
			addressComponent.setValue(payee.contact);
		else
			addressComponent.setValue(new PostalAddress());
	}
}
