/*
 * Checks the send date of the loan form and records why it failed in errorState: 0 valid, 1 no
 * date, 2 both accounts chosen but the transfer type field has no options. showError reads that
 * state, so it relies on isInvalid having run first.
 */
package app.loans.validation;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;

import app.alias.ResourceProvider;
import io.form.validation.BaseValidator;

import java.util.Date;

public class DateRequiredValidator
    extends BaseValidator
{

    public final LoansCreateActivity activity;
    public final DateComponent       dateComponent;
    public int                       errorState;

    public DateRequiredValidator( LoansCreateActivity activity, DateComponent dateComponent ) {
        this.errorState = 0;
        this.activity = activity;
        this.dateComponent = dateComponent;
    }

    @Override
    public boolean isInvalid( Object _date ) {
        boolean error = false;
        // Reset on each call so a previous failure does not stick.
        this.errorState = 0;
        Date date = (Date) _date;
        if( date == null ) {
            this.errorState = 1;
            error = true;
        }
        else if( LoansCreateActivity.getFromAccountField( this.activity ).getValue() != null && this.activity.toAccountField.getValue() != null && !this.activity.transferTypeField.hasOptions() ) {
            error = true;
            this.errorState = 2;
        }
        // The result follows errorState alone, so the local flag set above has no further effect.
        error = this.errorState != 0;
        return error;
    }

    @Override
    public void showError( View view ) {
        TextInputLayout errorView = (TextInputLayout) view;
        // Case 2 shows the no-options message as a snackbar; case 1 goes to the date component
        // instead.
        if( this.errorState == 2 ) {
            this.activity.showMessageSnackbar( ResourceProvider.instance.getText( R.string.alias_loanstransfer_no_options_error_txt ) );
        }
        else {
            this.dateComponent.setErrorMessage( "" );
        }
    }
}
