/*
 * Shows an existing smart transfer read-only and offers edit and delete buttons, each only when
 * the transfer's action list contains that action. Edit opens SmartTransferEditActivity with the
 * same transfer; when that chain returns RESULT_OK, this screen passes the result up and finishes.
 * Delete goes through a confirmation dialog built in onStart, whose first button posts a
 * DeleteSweepTransferRequest using the transfer name. A success response to request code 3
 * finishes with the response extras, and an error response shows the error text.
 */
package com.dortevik.app.transfer.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentManager;

import rx.functions.Action1;

import app.res.Analytics;
import app.bills.transaction.TransactionModel;
import app.api.request.DeleteSweepTransferRequest;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.template.model.ActionButton;

/** Specialization of SmartTransferSubmitActivity that is meant to delete & edit existing transfers */
public class SmartTransferReviewActivity extends SmartTransferSubmitActivity
{
    /** Dialog to confirm deleting smart transfers */
    public ResultDialog confirmDeleteDialog;

    @Override
    public void addActionButtons ()
    {
        final TransactionModel transfer = getTransfer();
        // Replaces the submit screen's single confirm button; if neither action is listed, no
        // button is added.
        if ( transfer.actions.contains( TransactionModel.Action.EDIT ) )
        {
            final ActionButton.Builder builder = new ActionButton.Builder();
            builder.setType( ActionButton.ActionType.EDIT );
            builder.clickListener = (View.OnClickListener) view ->
                    addDetailNoTitle( transfer);
            addActionButton( builder.build());
        }

        if ( transfer.actions.contains( TransactionModel.Action.DELETE) )
        {
            final ActionButton.Builder builder = new ActionButton.Builder();
            builder.setType( ActionButton.ActionType.DELETE );
            builder.clickListener = (View.OnClickListener) v -> {
                Analytics.getReporter().logLevel ( 2143 );
                confirmDeleteDialog.showIfNotAdded ( getSupportFragmentManager () );
            };
            addActionButton( builder.build());
        }
    }

    @Override
    public void onStart ()
    {
        super.onStart ();

        final FragmentManager childFm = getSupportFragmentManager ();

        DialogConfig config = new DialogConfig();
        config.setMessage(R.string.alias_smarttransfers_confirm_delete_dialog_message_txt);
        config.setPositiveText(R.string.alias_global_delete_button_label_txt);
        config.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        config.cancelable = true;

        // The dialog is created and subscribed again on every onStart, so the field always holds
        // the instance made in the latest start.
        this.confirmDeleteDialog = ResultDialog.create( childFm ,"confirm_delete", config);
        this.confirmDeleteDialog.observeButtons ( this ).subscribe ( new Action1()
        {
            @Override
            public void call ( final Object input )
            {
                // the first button type is the delete button
                if ( ( ( ResultDialog.ButtonType ) input ).ordinal () == 0 )
                {
                    // Deletion needs only the transfer's name, read again from the intent.
                    getCallManager().loadRequest ( false, new DeleteSweepTransferRequest ( getTransfer ().name ), false);
                }
            }
        } );
    }

    @Override
    public int getTitleRes ()
    {
        return R.string.alias_smarttransfers_screen_title_review_txt;
    }

    @Override
    public void onResult ( final int requestCode, final int resultCode, final Bundle data )
    {
        // The base class handles request codes 1 and 2 first; code 3 is handled here.
        super.onResult ( requestCode, resultCode, data );
        if ( requestCode == 3 )
        {
            final int id = resultCode;
            switch ( id )
            {
                // A 200 finishes with RESULT_OK and the response extras, a 201 shows the text
                // under EXTRA_TEXT, and any other code is ignored.
                case 200:
                    setResult ( RESULT_OK, new Intent ().putExtras ( data ) );
                    finish ();
                    break;

                case 201:
                    showErrorMessage ( data.getString ( Intent.EXTRA_TEXT ) );
                    break;
            }
        }
    }

    @Override
    public void addDetailNoTitle(TransactionModel transfer) {
        Analytics.getReporter().logLevel ( 2142 );

        Intent intent = new Intent ( this, SmartTransferEditActivity.class );
        intent.putExtra ( "com.dortevik.intent.extra.SMART_TRANSFER", transfer );
        // Request code 1 links this call to onActivityResult below. The editor passes up a success
        // from its submit screen, and this screen then passes it on to its own caller.
        startActivityForResult ( intent, 1 );
    }

    @Override
    public void onActivityResult ( final int requestCode, final int resultCode, final Intent data )
    {
        switch ( requestCode )
        {
            case 1:
                if ( resultCode == RESULT_OK )
                {
                    setResult ( resultCode, data );
                    finish ();
                }
                break;

            default:
                super.onActivityResult ( requestCode, resultCode, data );
        }
    }
}
