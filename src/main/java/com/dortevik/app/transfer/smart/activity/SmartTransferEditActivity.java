/*
 * Reuses the smart transfer form to edit an existing transfer. Once the rows are ready, it fills
 * them from the transfer in the launching intent and keeps that transfer's name as transferId. The
 * name is written back into every built model, and a non-null name is what makes
 * SmartTransferSubmitActivity send an update rather than an add. transferId is saved in instance
 * state so it survives recreation of the activity.
 */
package com.dortevik.app.transfer.smart.activity;

import android.os.Bundle;

import com.dortevik.pioneer.R;

import app.bills.transaction.TransactionModel;

/** Subclass of SmartTransferCreateActivity to edit existing transfers */
public class SmartTransferEditActivity extends SmartTransferCreateActivity
{
    /** ID of the transfer being edited */
    public String transferId;

    @Override
    public TransactionModel buildTransfer ()
    {
        final TransactionModel transfer = super.buildTransfer ();
        // A null transferId leaves the name null, which the submit screen treats as a new
        // transfer.
        transfer.name = this.transferId;

        return transfer;
    }

    /**
     * Fill the form with transfer data
     *
     * @param transfer transfer to display
     */
    public void fillFromTransfer ( final TransactionModel transfer )
    {
        // The account and option spinners find their entries through the matchers set in
        // buildRows, by account number and by id.
        monitorAccountSpinner.setValue ( transfer.fromAccount );
        transferAccountSpinner.setValue ( transfer.toAccount );
        amountField.setAmount ( transfer.amount );
        balanceTypeSpinner.setValue ( transfer.schedule );
        balanceConditionSpinner.setValue ( transfer.owner );
        noteField.setText ( transfer.type );

        this.transferId = transfer.name;
    }

    @Override
    public int getTitleRes ()
    {
        return R.string.alias_smarttransfers_screen_title_edit_txt;
    }

    @Override
    public void onRowsReady ( final boolean success )
    {
        super.onRowsReady ( success );

        if ( success )
        {
            // Reads the same extra key the create form writes; with no extra, the rows stay empty.
            final TransactionModel transfer = ( TransactionModel ) getIntent ().getSerializableExtra ( "com.dortevik.intent.extra.SMART_TRANSFER" );
            if ( transfer != null )
            {
                fillFromTransfer ( transfer );
            }
        }

    }

    @Override
    public void onRestoreInstanceState ( final Bundle state )
    {

        super.onRestoreInstanceState ( state );

        // Restores the id that fillFromTransfer set, so the rebuilt model still carries the name.
        this.transferId = state.getString ( "transfer_id" );
    }

    @Override
    public void onSaveInstanceState ( final Bundle outState )
    {
        outState.putString ( "transfer_id", this.transferId );

        super.onSaveInstanceState ( outState );
    }

}
