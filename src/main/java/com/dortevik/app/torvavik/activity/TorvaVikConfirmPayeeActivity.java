/*
 * Confirmation screen that lists a payee's details, sent by the payee form, and submits them when
 * confirmed. loadContent reads the payee and edit flag from the intent and adds title and value
 * rows. It also adds a confirm button whose listener sends an update request when editing, or an
 * add task otherwise, through the call manager. Replies arrive in onResult. On success it flags
 * the shared menu data stale, returns the response text as the snackbar extra with result code
 * 500, and finishes; on failure it shows the response text as an error and stays open.
 */
package com.dortevik.app.torvavik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.payments.Payee;
import app.alias.ResourceProvider;
import app.api.request.AddPayeeTask;
import app.api.request.UpdateTorvaVikPayeeRequest;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.res.Analytics;

/**
 * Confirmation screen for creating or editing an allied bill pay payee.
 */

public class TorvaVikConfirmPayeeActivity extends TemplateActivity
{
    /**
     * Editable Payee
     */
    public Payee payee;

    /**
     * Whether an existing payee is being edited.
     */
    public boolean editPayment;

    /**
     * Returns the resource provided toolbar title string.
     */
    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText( R.string.alias_allied_billpay_screentitle_confirmpayee_txt );
    }

    @Override
    public void loadContent ()
    {
        //Extract our Payee from our intent, as well as any relevent extras.
        this.payee = (Payee) this.getIntent().getSerializableExtra( "com.dortevik.extra.PAYEE" );
        // A missing edit extra means false, so the confirm button takes the add path.
        this.editPayment = this.getIntent().getBooleanExtra( "com.dortevik.extra.EDIT_PAYMENT", false );

        // The display name becomes a second title part only when it is non-null and non-empty; for
        // example, an empty display name gives a title of the name alone.
        if ( this.payee.displayName != null && ! this.payee.displayName.equals( "" ) )
        {
            this.addTitle( this.payee.name, this.payee.displayName );
        }
        else
        {
            this.addTitle( this.payee.name );
        }

        this.addTextValue( ResourceProvider.instance.getText( R.string.alias_allied_billpay_payee_accountnumber_label_txt ), this.payee.accountNumber );
        // addressDetail here and address in the rows below are dereferenced without checks, so the
        // form must set both; pay-from joins the selected account's name and nickname with one
        // space.
        this.addTextValue(ResourceProvider.instance.getText(R.string.alias_allied_billpay_pay_from_label_txt), payee.addressDetail.getName() + " " + payee.addressDetail.getNickname());
        this.addTextValue(ResourceProvider.instance.getText( R.string.alias_io_form_address_street_label_txt ), this.payee.address.name);
        this.addTextValue(ResourceProvider.instance.getText(R.string.alias_io_form_address_extra_label_txt), this.payee.address.line1);
        this.addTextValue(ResourceProvider.instance.getText(R.string.alias_io_form_address_city_label_txt), this.payee.address.city);
        this.addTextValue(ResourceProvider.instance.getText(R.string.alias_io_form_address_state_label_txt), this.payee.address.state);
        this.addTextValue(ResourceProvider.instance.getText(R.string.alias_io_form_address_zip_code_label_txt), this.payee.address.postalCode);

        this.addSpace();

        ActionButton.Builder uploadChequeButton = new ActionButton.Builder();
        uploadChequeButton.setType( ActionButton.ActionType.CONFIRM );
        // The button only starts a request; the outcome is handled in onResult, not here.
        uploadChequeButton.clickListener = v -> {

            //If our user is editing the payee.
            if ( TorvaVikConfirmPayeeActivity.this.editPayment )
            {
                Analytics.getReporter().logLevel( 2176 );
                TorvaVikConfirmPayeeActivity.this.getCallManager().loadRequest( false, new UpdateTorvaVikPayeeRequest( TorvaVikConfirmPayeeActivity.this.payee ), false );
            }
            else
            {
                Analytics.getReporter().logLevel( 2180 );

                //Create the payee
                AddPayeeTask task = new AddPayeeTask( TorvaVikConfirmPayeeActivity.this.payee );
                TorvaVikConfirmPayeeActivity.this.getCallManager().loadRequest( false, task, false );
            }
        };

        this.addActionButton( uploadChequeButton.build() );
    }

    @Override
    public void onResult ( int requestCode, int result, Bundle data )
    {
        super.onResult( requestCode, result, data );
        // Progress dialogs are dismissed for every reply before the request code is looked at, so
        // an ignored code or result still clears them.
        TorvaVikConfirmPayeeActivity.this.dismissAllProgressDialogs();

        // Both request codes read data without a null check for results 200 and 201; any other
        // code or result leaves the screen as it is.
        switch ( requestCode )
        {
            //Updating the payee.
            case 10:
                //Finalize and move along.
                switch ( result )
                {
                    case 200:

                        App.instance.getListener().menu.stale = true;
                        Intent returnIntent = new Intent();
                        // TorvaVikCreatePayeeActivity forwards this result only when this
                        // extra is non-null. If the response has no EXTRA_TEXT, that screen stays
                        // open.
                        returnIntent.putExtra( "com.dortevik.extra.SNACKBAR_TEXT", data.getString( Intent.EXTRA_TEXT ) );
                        TorvaVikConfirmPayeeActivity.this.setResult( 500, returnIntent );

                        TorvaVikConfirmPayeeActivity.this.finish();
                        break;

                    case 201:
                        // An update failure shows a persistent error, while an add failure below
                        // uses showErrorMessage; other result values are ignored and the screen
                        // stays open.
                        TorvaVikConfirmPayeeActivity.this.showPersistentError( data.getString( Intent.EXTRA_TEXT ) );
                        break;
                }
                break;

            //Adding the payee.
            case 9:

                switch ( result )
                {

                    case 200:

                        App.instance.getListener().menu.stale = true;

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra( "com.dortevik.extra.SNACKBAR_TEXT", data.getString( Intent.EXTRA_TEXT ) );
                        TorvaVikConfirmPayeeActivity.this.setResult( 500, returnIntent );

                        TorvaVikConfirmPayeeActivity.this.finish();
                        break;

                    case 201:
                        TorvaVikConfirmPayeeActivity.this.showErrorMessage( data.getString( Intent.EXTRA_TEXT ) );
                        break;
                }

                break;
        }
    }
}
