/*
 * Shows a read-only summary of the TransactionModel carried in the launching intent. On confirm,
 * it sends the model through the call manager as an AddSweepTransferRequest, or as an
 * UpdateSweepTransferRequest when the model has a name. loadContent is final and adds the rows in
 * a fixed order. It then calls the overridable addActionButtons hook, which
 * SmartTransferReviewActivity replaces with edit and delete buttons. Responses arrive in onResult:
 * a 200 finishes with RESULT_OK and the response extras, and a 201 shows a persistent error.
 */
package com.dortevik.app.transfer.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.pioneer.R;

import app.bills.transaction.TransactionModel;
import app.api.request.AddSweepTransferRequest;
import app.api.request.UpdateSweepTransferRequest;
import app.alias.ResourceProvider;
import app.template.TemplateActivity;
import app.template.model.ActionButton;

public class SmartTransferSubmitActivity extends TemplateActivity
{
    @Override
    public final String getToolbarTitle ()
    {
        // The title comes from getTitleRes, which SmartTransferReviewActivity overrides.
        return ResourceProvider.instance.getText ( getTitleRes () );
    }

    @Override
    public final void loadContent ()
    {
        final TransactionModel transfer = getTransfer ();

        addRawAmount(ResourceProvider.instance.getText( R.string.alias_smarttransfers_amountlabel_txt), transfer.amount);

        // status and message are the labels shown when the model carries no account objects.
        String fromAccount = transfer.status;
        String toAccount = transfer.message;

        if (transfer.fromAccount != null)
        {
            // An account's name and nickname are joined by a space; for example, name "Checking"
            // and nickname "Bills" shows as "Checking Bills".
            fromAccount = transfer.fromAccount.getName() + ' ' + transfer.fromAccount.getNickname();
        }

        if (transfer.toAccount != null)
        {
            toAccount = transfer.toAccount.getName() + ' ' + transfer.toAccount.getNickname();
        }

        addTextValue(ResourceProvider.instance.getText(R.string.alias_smarttransfers_monitoraccountlabel_txt), fromAccount);
        addTextValue(ResourceProvider.instance.getText(R.string.alias_smarttransfers_transferaccountlabel_txt), toAccount);
        // schedule and owner are dereferenced without a null check, so both must be set in any
        // model shown here.
        addTextValue(ResourceProvider.instance.getText(R.string.alias_smarttransfers_balancetypelabel_txt), transfer.schedule.name);
        addTextValue(ResourceProvider.instance.getText(R.string.alias_smarttransfers_balanceconditionlabel_txt), transfer.owner.name);
        addTextValue(ResourceProvider.instance.getText(R.string.alias_smarttransfers_notelabel_txt), transfer.type);
        // The user notice is added as a value row with an empty label.
        addTextValue("", ResourceProvider.instance.getText( R.string.alias_smarttransfers_notice_to_user_txt ));

        addActionButtons();
    }

    public void addActionButtons ()
    {
        final TransactionModel transfer = getTransfer();

        final ActionButton.Builder builder = new ActionButton.Builder();
        builder.setType( ActionButton.ActionType.CONFIRM );
        // The listener keeps the model read when the button was added.
        builder.clickListener = (View.OnClickListener) v-> addDetailNoTitle( transfer);
        addActionButton( builder.build());
    }

    /**
     * Trigger the appropriate API call for the current create or edit transfer. Posts either the
     * AddSweepTransferRequest which creates a new transfer or the UpdateSweepTransferRequest, which
     * modifies an existing transfer.
     * @param transfer the transfer to submit
     */
    public void addDetailNoTitle(TransactionModel transfer)
    {
        // A non-null name marks an existing transfer, as set by SmartTransferEditActivity, so it
        // is updated rather than added.
        if (transfer.name != null)
        {
            getCallManager().loadRequest ( false, new UpdateSweepTransferRequest( transfer ), false);
        }
        else
        {
            getCallManager().loadRequest ( false, new AddSweepTransferRequest( transfer ), false);
        }
    }

    public int getTitleRes ()
    {
        return R.string.alias_smarttransfers_screen_title_submit_txt;
    }

    public final TransactionModel getTransfer ()
    {
        // Reads the intent extra again on every call and returns null when the intent has no such
        // extra.
        return ( TransactionModel ) getIntent ().getSerializableExtra ( "com.dortevik.intent.extra.SMART_TRANSFER" );
    }

    /**
     * Handle the result of the add or update sweep transfer request
     * @param requestId An identifier unique to the request.
     * @param responseId An identifier that states whether the request was successful.
     * @param extras The response data
     */
    @Override
    public void onResult ( final int requestId, final int responseId, final Bundle extras )
    {
        // The base class handles the result first; SmartTransferReviewActivity then adds its own
        // request code 3.
        super.onResult(requestId, responseId, extras);
        Intent intent;
        // Request ids 1 and 2 are handled the same way, and any other request id or response code
        // does nothing here.
        switch (requestId)
        {
            case 1:

                switch ( responseId )
                {
                    case 200:
                        intent = new Intent ();
                        // This RESULT_OK reaches the onActivityResult of the create or review
                        // screen, which passes it on and finishes in turn.
                        setResult ( RESULT_OK, intent.putExtras ( extras ) );
                        finish ();
                        break;

                    case 201:
                        showPersistentError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            case 2:

                switch ( responseId )
                {
                    case 200:
                        intent = new Intent ();
                        setResult ( RESULT_OK, intent.putExtras ( extras ) );
                        finish ();
                        break;

                    case 201:
                        showPersistentError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
        }

    }
}
