/*
 * Validates the from-account field of the create-payment screen held in the given
 * FenbeRiaCreatePayment. isInvalid decides from that screen's offsetAccountSpinner, allowEdit flag
 * and payment option rather than from its argument. showError marks both the passed Spinner and
 * the screen's account spinner.
 */
package app.fenberia.createpayment.validation;

import android.view.View;
import android.widget.Spinner;

import app.res.Analytics;
import app.alias.ResourceProvider;
import app.users.PaymentOption;

import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayment;
import com.dortevik.pioneer.R;

import io.form.validation.BaseValidator;

public class FromAccountValidator extends BaseValidator {

	public final FenbeRiaCreatePayment payment;

	public FromAccountValidator(FenbeRiaCreatePayment payment) {
		this.payment = payment;
	}

	@Override
	public void showError(View view) {
		// Two error texts are shown: the generic required-field message on the passed Spinner
		// through Analytics, and the from-account message on the screen's own
		// offsetAccountSpinner.
		Analytics.setSpinnerError((Spinner) view, (CharSequence) ResourceProvider.instance.getText(R.string.alias_io_form_required_field_error_message_txt));
		payment.offsetAccountSpinner.setError(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_error_required_from_account_txt));
	}

	@Override
	public boolean isInvalid(Object value) {
		boolean valid = payment.offsetAccountSpinner.getValue() != null;
		// With allowEdit set, an ACH payment needs no from account
		if(!valid && payment.allowEdit){
			PaymentOption paymentOption = payment.paymentData.paymentOption;
			if(paymentOption != null && paymentOption.getOptionKey().equalsIgnoreCase("ACH")){
				valid = true;
			}
		}
		// The base class asks whether the field is invalid, so validity is negated. For example,
		// an empty spinner with allowEdit set and option key "ach" gives valid true, and the
		// method returns false.
		return !valid;
	}


}
