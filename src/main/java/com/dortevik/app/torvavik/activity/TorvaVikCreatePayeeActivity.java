/*
 * Form that collects a payee's name, nickname, account number, source account and address, either
 * for a new payee or, when the intent carries a payee extra, for an existing one. onContentReady
 * sets the editing flag and picks the payee from saved state, the intent or a new instance.
 * onRowsReady reads both, so they must be set before it runs. When editing, onRowsReady fills the
 * fields, swaps the editable name for a read-only one, and locks fields the session menu marks as
 * not editable. buildPayee turns the current field values into a new Payee for both the Done
 * button and saved state.
 */
package com.dortevik.app.torvavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.address.AutoCompleteAddressComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.account.model.Account;
import app.account.model.Transaction;
import app.account.model.TransactionType;
import app.payments.Payee;
import app.payments.PayeeEditableField;
import app.alias.ResourceProvider;
import calronex.row.FormRow;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.TextEntryWidget;
import ui.form.widget.ReadOnlyWidget;
import app.res.Analytics;
import app.util.StringUtils;

import java.util.List;

/**
 * Form for creating or editing an allied bill pay payee. Done opens
 * TorvaVikConfirmPayeeActivity, and its successful result is passed back to this screen's
 * caller.
 */
public class TorvaVikCreatePayeeActivity extends CalroNexActivity
{
    /**
     * Form Widgets
     */
    public TextEntryWidget payeeNameEntry;
    /**
     * Read-only name row used when editing; buildPayee takes the name from its payload, not from
     * its shown text.
     */
    public ReadOnlyWidget<String> payeeName;
    public TextEntryWidget nicknameEntry;
    public TextEntryWidget accountNumberEntry;
    public SpinnerComponent<Account> fromAccountSpinner;
    public AutoCompleteAddressComponent addressField;

    /**
     * Boolean indicates if we're currently editing a previous payee.
     */
    public boolean editing;

    /**
     * Editable Payee
     */
    public Payee payee;

    @Override
    public void buildRows ()
    {
        // Both name rows are always built; onRowsReady hides whichever one the current mode does
        // not use.
        payeeNameEntry = this.addNoteRow( ResourceProvider.instance.getText( R.string.alias_allied_billpay_payee_name_label_txt ), "payee_entry", RowType.PAYEE );

        this.payeeName = this.addEntryRow( ResourceProvider.instance.getText( R.string.alias_allied_billpay_payee_name_label_txt ), "payee_non_edit", RowType.PAYEE );
        StringUtils.applyBackgroundColor( ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, this.payeeName );

        this.nicknameEntry = this.addNoteRow( ResourceProvider.instance.getText( R.string.alias_allied_billpay_payee_displayname_label_txt ), "nickname_entry", RowType.BLANK );
        // Validation is off, so an empty nickname passes.
        this.nicknameEntry.setValidationEnabled( false );

        this.accountNumberEntry = this.addNoteRow( ResourceProvider.instance.getText( R.string.alias_allied_billpay_payee_accountnumber_label_txt ), "account_number_entry", RowType.BLANK );

        this.fromAccountSpinner = this.addToAccountSpinner( ResourceProvider.instance.getText( R.string.alias_allied_billpay_pay_from_label_txt ), "from_entry", null );

        //An account has to be selected.
        this.fromAccountSpinner.addValidator( new FormRow.ValidationRule()
        {
            @Override
            public void showError ( View sender )
            {
                Spinner spinner = (Spinner) sender;
                // Opens dialog 504 and puts the required-field message on the spinner as its
                // error.
                showDialog( 504 );
                Analytics.setSpinnerError( spinner, ResourceProvider.instance.getText( R.string.alias_io_form_required_field_error_message_txt ) );
            }


            @Override
            public boolean isInvalid ( Object value )
            {
                // A null account counts as invalid.
                return ((Account) value == null);
            }


            @Override
            public boolean blocksSubmit ()
            {
                return false;
            }
        } );

        this.fromAccountSpinner.setIncludeEmptyItem( true );

        this.addressField = this.addAddressRow( "address" );

        List<Transaction> accounts = App.instance.getListener().getItemsByType( TransactionType.PICTURE_PAYMENT );

        fromAccountSpinner.setItems( accounts );
    }


    @Override
    public void onRowsReady ( boolean buildRows )
    {
        // Field values are filled only when buildRows is true, but the visibility and locking
        // below run on every call.
        if ( buildRows )
        {
            //If we already have a payee, let's populate the relevent fields.
            if ( this.editing )
            {
                Payee payee = this.payee;

                this.accountNumberEntry.setText( payee.accountNumber );
                //Display Payee Name
                this.payeeName.setText( payee.name );
                this.payeeName.setPayload( payee.name );
                //Display Name
                this.nicknameEntry.setText( payee.displayName );
                //From this account
                Transaction fromAccount = App.instance.getListener().findItem( payee.getBankAccountNumber() );
                // The source account is looked up by the payee's bank account number among the
                // listener's items.
                this.fromAccountSpinner.setValue( fromAccount );
                //Address
                if ( payee.address != null )
                {
                    // A null address leaves the address field as built.
                    this.addressField.setValue( payee.address );
                }
            }
            else
            {
                payeeName.setRowVisibility( View.GONE );
            }
        }

        // The extra address line is shown in both modes.
        this.addressField.setExtraFieldVisible( true );

        if ( this.editing )
        {
            this.payeeNameEntry.setRowVisibility( View.GONE );
            this.payeeName.setRowVisibility( View.VISIBLE );

            //Adjust nickname field
            nicknameEntry.setWidgetEnabled( App.instance.getListener().menu.value.getEditableFields().contains( PayeeEditableField.DISPLAYNAME ) );
            //Grey out the nickname when it can't be edited.
            EditText nicknameText = nicknameEntry.editText;
            // The nickname is enabled only when the session menu lists DISPLAYNAME among editable
            // fields. If the EditText is not created yet, the "enabled" argument decides instead;
            // either way, a disabled nickname gets the non-editable background.
            if ( nicknameText != null ? ! nicknameText.isEnabled() : ! nicknameEntry.getArguments().getBoolean( "enabled" ) )
            {
                this.nicknameEntry.setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_io_form_non_editable_color_col ) );
            }

            //Lock the from account unless the payer may be edited.
            if ( !App.instance.getListener().menu.value.getEditableFields().contains( PayeeEditableField.PAYER ) )
            {
                // The source account is locked unless the session menu lists PAYER among editable
                // fields.
                this.fromAccountSpinner.setEditable( false );
            }
        }
    }


    @Override
    public void onContentReady ( Bundle savedState )
    {
        //Immediately hide the keyboard to avoid weirdness.
        View root = this.findViewById( android.R.id.content );
        Analytics.hideKeyboard( root );

        //We're editing an existing Payee
        if ( this.getIntent().hasExtra( "com.dortevik.extra.PAYEE" ) )
        {
            // editing depends only on the intent, so it stays true after a restore from saved
            // state.
            this.editing = true;
        }

        // Saved state wins over the intent and holds the payee built from the fields at save time,
        // so the user's edits survive recreation.
        if ( savedState != null )
        {
            this.payee = (Payee) savedState.getSerializable( "com.dortevik.extra.PAYEE" );
        }
        //If we don't have a payee provided, we are instead adding a new one.
        else if ( ! this.getIntent().hasExtra( "com.dortevik.extra.PAYEE" ) )
        {
            this.payee = new Payee();
        }
        else
        {
            this.payee = (Payee) this.getIntent().getSerializableExtra( "com.dortevik.extra.PAYEE" );
        }

        String title = this.editing ? ResourceProvider.instance.getText( R.string.alias_allied_billpay_screentitle_editpayee_txt ) : ResourceProvider.instance.getText( R.string.alias_allied_billpay_screentitle_createpayee_txt );
        Analytics.setupActionBar( this, title, false );
    }


    /**
     * Builds a new Payee from the current fields on each call. payeeTemplateId is the only value
     * copied from this.payee, so this.payee must be set first. With newPayee true the name comes
     * from the editable entry; with false it comes from the read-only row's payload.
     */
    public final Payee buildPayee ( boolean newPayee )
    {
        Payee payee = new Payee();

        payee.name = (newPayee) ? this.payeeNameEntry.getValue() : this.payeeName.getPayload();
        payee.displayName = this.nicknameEntry.getValue();

        payee.payeeTemplateId = this.payee.payeeTemplateId;
        payee.accountNumber = this.accountNumberEntry.getValue();

        payee.address = this.addressField.getValue();
        // addressDetail receives the selected source account, which the confirmation screen shows
        // as pay-from.
        payee.addressDetail = this.fromAccountSpinner.getValue();

        return payee;
    }


    /**
     * Binds the Done Button.
     */
    @Override
    public void bindDoneButton ( MaterialButton doneButton )
    {
        doneButton.setOnClickListener( v -> {
            // The confirmation screen opens only when this returns true.
            boolean allValid = TorvaVikCreatePayeeActivity.this.scrollToFirstInvalid();

            if ( allValid )
            {
                //Populate the Payee from the fields.
                Payee payee = null;
                if ( TorvaVikCreatePayeeActivity.this.editing )
                {
                    payee = TorvaVikCreatePayeeActivity.this.buildPayee( false );
                }
                else
                {
                    payee = TorvaVikCreatePayeeActivity.this.buildPayee( true );
                }

                //Launch the confirmation screen for the payee.
                Intent newIntent = new Intent( TorvaVikCreatePayeeActivity.this, TorvaVikConfirmPayeeActivity.class );
                newIntent.putExtra( "com.dortevik.extra.PAYEE", payee );
                newIntent.putExtra( "com.dortevik.extra.EDIT_PAYMENT", TorvaVikCreatePayeeActivity.this.editing );
                // Request code 1 is the one onActivityResult forwards.
                TorvaVikCreatePayeeActivity.this.startActivityForResult( newIntent, 1 );
            }
        } );
    }


    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
        switch ( requestCode )
        {
            case 1:
                //Forward the result to the activity that launched this one, with the intent intact.
                if ( data != null && data.getSerializableExtra( "com.dortevik.extra.SNACKBAR_TEXT" ) != null )
                {
                    // resultCode is not checked; only the snackbar extra decides. Backing out of
                    // the confirmation screen leaves data null, so this form stays open.
                    this.setResult( 500, data );
                    TorvaVikCreatePayeeActivity.this.finish();
                }

                break;

            default:
                super.onActivityResult( requestCode, resultCode, data );
        }
    }


    @Override
    public void onSaveInstanceState ( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        // Saves the payee built from the current fields, passing the negation of editing as
        // newPayee to match the Done button, so that onContentReady restores the user's edits.
        outState.putSerializable( "com.dortevik.extra.PAYEE", this.buildPayee( ! this.editing ) );
    }
}
