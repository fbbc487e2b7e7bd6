/*
 * Builds a form for a new customer-to-customer payee with a name, an account type, an account
 * number and a confirmation field. On Done it copies the fields into an Account and, if validation
 * passes, opens CustomerToCustomerSubmitPayee with request code 8. When that screen returns result
 * 1, this screen passes the same data back to its caller and closes. buildRows must run before
 * onRowsReady, because it loads the entity list the spinner uses.
 */
package com.dortevik.app.c2c.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.alias.ResourceProvider;
import app.cards2.Account;
import app.cards2.AccountStore;
import app.cards2.NamedEntity;
import app.c2c.validation.PayeeAccountNumberValidator;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.TextEntryWidget;
import app.ui.spinner.items.NamedSpinnerItem;
import app.res.Analytics;

import java.util.List;

public class CustomerToCustomerCreatePayee extends CalroNexActivity {

    /**
     * Read from the AccountStore service in buildRows and shown as the account type options in
     * onRowsReady.
     */
    public List<NamedEntity> payeeList;

    public TextEntryWidget payeeNameField;
    public SpinnerComponent<NamedEntity> accountTypeSpinner;
    public TextEntryWidget accountNumberField;
    public TextEntryWidget confirmAccountNumberField;

    @Override
    public void buildRows() {
        // Track the screen view
        Analytics.loadDefaultBackground( findViewById( android.R.id.content ) );
        Analytics.setupActionBar( this, ResourceProvider.instance.getText( R.string.alias_dashboard_screentitlec2c_createpayee_txt ), false );

        payeeList = ((AccountStore) App.instance.getListener().services).getEntities();

        payeeNameField = addNoteRow(
                ResourceProvider.instance.getText(R.string.alias_c2c_create_payee_name_txt),
                "payee",
                RowType.PAYEE
        );
        // Uses the required-name error text as the field's label.
        payeeNameField.label = ResourceProvider.instance.getText( R.string.alias_c2c_error_payee_name_required_txt );

        accountTypeSpinner = addSpinnerRow(
                ResourceProvider.instance.getText( R.string.alias_c2c_create_payee_account_type_txt ),
                "acct_type",
                new NamedSpinnerItem(),
                RowType.SPINNER_GENERIC
        );

        accountNumberField = addNoteRow(
                ResourceProvider.instance.getText(R.string.alias_c2c_create_payee_account_number_hint_txt),
                "acct_num",
                RowType.NUMBER_GENERIC
        );
        accountNumberField.label = ResourceProvider.instance.getText( R.string.alias_c2c_error_account_number_required_txt );

        confirmAccountNumberField = addNoteRow(
                ResourceProvider.instance.getText(R.string.alias_c2c_create_payee_account_number_confirm_hint_txt),
                "confirm_acct_num",
                RowType.BLANK
        );

        // Only the confirmation field gets a validator; the activity itself is passed in, so the
        // validator can reach the other fields.
        confirmAccountNumberField.validators.add( new PayeeAccountNumberValidator( this ) );
    }

    public void startSubmitPayee(Account payee) {
        final Intent i = new Intent( this, CustomerToCustomerSubmitPayee.class );

        // The payee is sent as a Parcelable, so the Account passed in must be one; code 8 is
        // matched in onActivityResult.
        i.putExtra( "com.dortevik.extra.PAYEE", (Parcelable) payee );
        startActivityForResult( i, 8 );
    }

    @Override
    public void onRowsReady(boolean readNew) {
        // Set items for the account type options
        accountTypeSpinner.setItems(payeeList);

        // With no entities the account type row is hidden. The empty item is still enabled, so an
        // unset value is allowed.
        if ( payeeList.size() == 0 ) {
            accountTypeSpinner.setRowVisibility( View.GONE );
        }
        accountTypeSpinner.setIncludeEmptyItem( true );
    }

    @Override
    public void bindDoneButton( MaterialButton button ) {
        button.setOnClickListener( v -> {
            // Record the payee process request
            Analytics.getReporter().logLevel( 1853 );

            Account.AccountImpl payee = new Account.AccountImpl();
            payee.name = payeeNameField.getValue();
            payee.linkedEntity = accountTypeSpinner.getValue();
            payee.accountNumber = accountNumberField.getValue();
            // The confirmation number is stored as the payee's nickname.
            payee.setNickname( confirmAccountNumberField.getValue() );

            // scrollToFirstInvalid returns true only when every row validates. The payee is built
            // first but is used only in that case.
            final boolean formValid = scrollToFirstInvalid();

            if ( formValid ) {
                startSubmitPayee( payee );
            }
        } );
    }

    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
        switch ( requestCode ) {
            case 8:
                // Any other result code leaves this screen open. Other request codes go to the
                // superclass.
                if(resultCode == 1) {
                    setResult( 1, data );
                    finish();
                }
                break;
            default:
                super.onActivityResult( requestCode, resultCode, data );
                break;
        }
    }
}
