/*
 * Shows a read-only review of one transfer taken from the intent extra
 * "com.dortevik.extra.TRANSFER", built as labelled rows: amount, from and to accounts, schedule,
 * dates, service type, fee, memo and confirmation number. For recurring transfers it adds edit and
 * delete buttons. Delete goes through a confirmation ResultDialog built in onContentReady, whose
 * positive button sends a CancelTransferRequest. Edit opens AccountToAccountCreateTransfer with
 * request code 1, and onActivityResult hands that screen's result back. onResume re-requests
 * details for editable transfers, and onResult takes in the refreshed transfer (request 8) or
 * returns to the caller (request 5).
 */
package com.dortevik.app.a2a.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.CancelTransferRequest;
import app.api.request.TransferDetailsRequest;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import bank.payments.schedule.FrequencyOption;
import app.payments.model.transfer.Contact;
import app.payments.model.transfer.TransferRequest;
import app.res.Analytics;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Class that displays the user's Transfer Review Transfer history 
 */
public class AccountToAccountReviewTransfer extends TemplateActivity
{

    /**
     * transfer is read from the intent in loadContent and may be replaced by refreshed details
     * in onResult. transferAccount is the frequency option matched from transfer.frequency, and
     * stays null when nothing matched.
     */
    public TransferRequest  transfer        = null;
    public FrequencyOption  transferAccount = null;
    /**
     * Created in onContentReady; the delete button stores the transfer as its payload just before
     * showing it, and the button subscription reads that payload back.
     */
    public ResultDialog     deleteDialog    = null;

    @Override
    public String getToolbarTitle()
    {
        return ResourceProvider.instance.getText( R.string.alias_dashboard_screentitlea2a_reviewhistorytransfer_txt );
    }

    @Override
    public void loadContent()
    {
        // Get transfer information from the intent
        transfer = ( TransferRequest ) getIntent().getSerializableExtra( "com.dortevik.extra.TRANSFER" );

        // Read once here; at the end of loadContent this flag alone decides whether the edit and
        // delete buttons are added, whatever the count or frequency.
        boolean isRecurring = transfer.recurring;

        // Find the frequency for the transfer
        if( transfer.frequency != null )
        {
            // findDeliveryOption may find nothing, in which case the whole schedule row is left out.
            transferAccount = App.instance.getListener().banner.value
                    .findDeliveryOption( transfer.frequency );
        }

        // The execution date shown is the transfer's updatedDate, and it appears only when the
        // banner's showExecutionDates is on.
        Date executionDate = transfer.updatedDate;
        // Shown as the confirmation number row further down only when it is non-null and
        // non-empty.
        String confirmationNumber = transfer.referenceCode;

        // add amount row
        addRawAmount( ResourceProvider.instance.getText( R.string.alias_io_form_amount_label_txt ), transfer.fee );

        // Add from Account
        String fromString;
        // With no source account the raw reference string is shown instead, and it is used as is
        // even if null.
        if ( transfer.sourceAccount != null )
        {
            fromString = formatAccountLabel( transfer.sourceAccount );
        }
        else
        {
            fromString = transfer.reference;
        }
        addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_from_account_txt ), fromString );

        // Add to Account
        String toString;
        // Same fallback as the from row: the contact goes through formatAccountLabel, otherwise
        // the destinationAccount string is shown unchanged.
        if ( transfer.contact != null )
        {
            toString = formatAccountLabel( transfer.contact );
        }
        else
        {
            toString = transfer.destinationAccount;
        }
        addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_to_account_txt ), toString );

        // If transferAccount found, use its data
        if( transferAccount != null )
        {
            // add frequency row
            if( transfer.count > 1 )
            {
                // If Recurring frequency, show the frequency name if available, otherwise the count
                String recurringCount = ResourceProvider.instance.getText( R.string.alias_a2a_label_recurring_count_txt );
                String countOrName = null;
                if( transfer.frequencyName == null )
                {
                    countOrName = new StringBuilder().append( recurringCount ).append( ": " )
                            .append( String.valueOf( transfer.count ) ).toString();
                }
                else
                {
                    countOrName = transfer.frequencyName;
                }
                // A frequencyName, when present, replaces the count line entirely rather than
                // being added to it.
                String valueText = transferAccount.itemName + "\n" + countOrName;
                addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_schedule_option_txt ), valueText );
            }
            else
            {
                // If not Recurring, display only the frequency label
                addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_schedule_option_txt ),
                        transferAccount.itemName );
            }
        }

        // Show the start and/or execution dates
        if( transfer.startDate != null )
        {
            // Show execution date if showExecutionDates true
            if( App.instance.getListener().banner.value.showExecutionDates )
            {
                // With both a start date and execution dates enabled, one row holds two lines: the
                // start label and date, then the execution label and the updatedDate.
                String valueText = new StringBuilder()
                        .append( ResourceProvider.instance.getText( R.string.alias_a2a_label_start_date_txt ) + ": " )
                        .append( DateFormats.formatMedium( transfer.startDate ) ).toString();
                valueText += "\n" + ResourceProvider.instance.getText( R.string.alias_a2a_label_execution_date_txt ) + ": "
                        + DateFormats.formatMedium( executionDate );
                addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_confirmation_date_txt ), valueText );
            }
            else
            {
                // Show start date
                String valueText = new StringBuilder()
                        .append( ResourceProvider.instance.getText( R.string.alias_a2a_label_start_date_txt ) + ": " )
                        .append( DateFormats.formatMedium( transfer.startDate ) ).toString();
                addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_confirmation_date_txt ), valueText );
            }
        }
        else
        {
            // Show execution date only
            if( App.instance.getListener().banner.value.showExecutionDates )
            {
                // With no start date and execution dates turned off, no date row is added at all.
                String valueText = ResourceProvider.instance.getText( R.string.alias_a2a_label_execution_date_txt ) + ": "
                        + DateFormats.formatMedium( executionDate );
                addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_confirmation_date_txt ), valueText );
            }
        }

        // add service type row if appropriate
        if( App.instance.getListener().banner.value.allowsEdit &&
            transfer.deliveryMethod != null )
        {
            String serviceTypeText = "";
            // Rows are added only when the banner allows editing and deliveryMethod is set; any
            // method other than STANDARD or EXPRESS still adds the row, with an empty value.
            switch( transfer.deliveryMethod )
            {
                case STANDARD:
                    serviceTypeText = ResourceProvider.instance.getText( R.string.alias_a2a_dropdown_option_standard_txt );
                    break;
                case EXPRESS:
                    serviceTypeText = ResourceProvider.instance.getText( R.string.alias_a2a_dropdown_option_express_txt );
                    break;
                default:
                    serviceTypeText = "";
                    break;
            }
            addTextValue(
                    ResourceProvider.instance.getText( R.string.alias_a2a_label_service_type_txt ),
                    serviceTypeText );
        }

        // add fee row if there is a fee
        showFee( transfer.amount );

        // add memo row if necessary
        if( transfer.note != null && !transfer.note.isEmpty() )
        {
            addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_memo_txt ), transfer.note );
        }

        // add confirmation number if we have one (post transfer)
        if( confirmationNumber != null && !confirmationNumber.isEmpty() )
        {
            addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_confirmation_number_txt ),
                    confirmationNumber );
        }

        // The buttons depend only on the recurring flag read at the top, not on transfer.editable.
        if( isRecurring )
        {
            // add edit and delete buttons
            ActionButton.Builder ab = new ActionButton.Builder();

            ab.setType( ActionButton.ActionType.EDIT );
            ab.clickListener = v ->
            {
                // track edit attempt on this screen
                Analytics.getReporter().logLevel( 2013 );
                // Edit opens the edit screen only when the banner is marked stale or its value
                // reports not complete; in every other case a snackbar message is shown instead.
                if( App.instance.getListener().banner.stale ||
                    !App.instance.getListener().banner.value.isComplete() )
                {
                    openEditScreen();
                }
                else
                {
                    showMessageSnackbar( ResourceProvider.instance.getText( R.string.alias_a2a_user_msg_zero_external_accounts_txt ) );
                }
            };

            // add the completed button
            addActionButton( ab.build() );

            // set the cancel button text
            updateItemText( ResourceProvider.instance.getText( R.string.alias_global_transfers_cancelbutton_txt ), 1 );
            // A fresh builder is used so the delete button does not carry over the edit button's
            // type or listener.
            ab = new ActionButton.Builder();
            ab.setType( ActionButton.ActionType.DELETE );
            ab.clickListener = v ->
            {
                // The payload is set on every click so the dialog's button handler cancels exactly
                // this transfer.
                deleteDialog.setPayload( transfer );
                deleteDialog.showIfNotAdded( getSupportFragmentManager() );
            };

            // add the completed button
            addActionButton( ab.build() );
        }
    }

    /**
     * Sends the cancel request for the given transfer, and its outcome arrives in onResult. It is
     * called from the confirmation dialog's POSITIVE button.
     */
    public void onNegativeClicked( TransferRequest transfer )
    {
        getCallManager().loadRequest( false, new CancelTransferRequest( transfer ), false );
    }

    @Override
    public void onContentReady( Bundle savedInstanceState )
    {

        FragmentManager fm = getSupportFragmentManager();

        // Build the confirmation dialog for cancelling the transfer
        DialogConfig config = new DialogConfig();
        config.cancelable = true;
        config.message = ResourceProvider.instance.getText( R.string.alias_io_form_cancel_payment_dialog_message_txt );
        config.positiveText = ResourceProvider.instance.getText( R.string.alias_global_usermsgbuttonconfirm_txt );
        config.negativeText = ResourceProvider.instance.getText( R.string.alias_global_usermsgbuttoncancel_txt );

        // The dialog is created under the tag "confirm_delete_payment" before its buttons are
        // subscribed, so the delete action needs onContentReady to have run before it is clicked.
        deleteDialog = ResultDialog.create( fm, "confirm_delete_payment", config );

        // Only POSITIVE leads to a request; the negative button and any other result just close
        // the dialog with no call.
        rx.functions.Action1<ResultDialog.ButtonType> delete = newResult ->
        {
            // declare a local copy of the selected transfer for use in the
            // type switch
            TransferRequest theTransfer = ( TransferRequest ) deleteDialog.getPayload();
            switch( newResult )
            {
                case POSITIVE:
                    onNegativeClicked( theTransfer );
                    break;

                default:
                    break;
            }
        };

        // subscribe to button actions
        deleteDialog.observeButtons( this ).subscribe( delete );
    }

    @Override
    public void onResume()
    {
        // The guard below also covers a resume while transfer is still unset, and it skips the
        // refresh whenever hasShowingProgressDialog reports true.
        super.onResume();

        // If the transfer is editable, retrieve the transfer details again to get the most recent
        // data.
        if( transfer != null && transfer.editable && !hasShowingProgressDialog() )
        {
            // retrieve transfer details
            getCallManager().loadRequest( false, new TransferDetailsRequest( transfer ), false );
        }
    }

    /**
     * Uses the contact's toString; an empty string becomes the "account missing" text. Callers
     * check for null first, because a null account would throw here.
     */
    public final String formatAccountLabel( Contact account )
    {
        String label = account.toString();
        if( label.isEmpty() )
        {
            label = ResourceProvider.instance.getText( R.string.alias_a2a_account_missing_txt );
        }
        return label;
    }

    /**
     * Adds a fee row only for a strictly positive value, so null, zero or negative amounts add
     * nothing. For example, 1.50 is formatted by MoneyFormats and shown, and 0.00 is skipped.
     */
    public final void showFee( BigDecimal fee )
    {
        if( fee != null && fee.compareTo( BigDecimal.ZERO ) > 0 )
        {
            String feeValue = MoneyFormats.formatAmount( fee );
            addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_fee_txt ), feeValue );
        }
    }

    @Override
    public void onResult( int requestCode, int resultCode, Bundle data )
    {
        super.onResult( requestCode, resultCode, data );

        switch( resultCode )
        {
            // success
            case 200:
                switch( requestCode )
                {
                    case 8:
                        // Replaces the field with the refreshed transfer from the "transfer" key
                        // of the result bundle.
                        transfer = ( TransferRequest ) data.getSerializable( "transfer" );
                        // Writing the refreshed transfer back into the intent keeps the extra in
                        // step with the field, so anything re-reading
                        // "com.dortevik.extra.TRANSFER" sees the latest details.
                        getIntent().putExtra( "com.dortevik.extra.TRANSFER", transfer );
                        showFee( transfer.amount );
                        break;

                    case 5:
                        // Marks the banner stale, which also changes the edit button's check, then
                        // returns the whole result bundle to the caller as RESULT_OK and closes
                        // the screen.
                        App.instance.getListener().banner.stale = true;
                        Intent transferResponse = new Intent().putExtras( data );
                        setResult( Activity.RESULT_OK, transferResponse );
                        finish();
                        break;

                }
                break;

            // error
            case 201:
                // The error text comes from Intent.EXTRA_TEXT in the result bundle; other result
                // codes get only the base class handling.
                showPersistentError( data.getString( Intent.EXTRA_TEXT ) );
                break;
        }
    }

    /**
     * Reuses the create screen in edit mode: NEW_TRANSFER false plus the current transfer. Request
     * code 1 is the one onActivityResult matches.
     */
    public void openEditScreen()
    {
        Intent intent = new Intent( this, AccountToAccountCreateTransfer.class );
        intent.putExtra( "com.dortevik.extra.NEW_TRANSFER", false );
        intent.putExtra( "com.dortevik.extra.TRANSFER", transfer );
        startActivityForResult( intent, 1 );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        switch( requestCode )
        {
            case 1:
                // Pass back data from a2a screen
                setResult( resultCode, data );
                if( resultCode != Activity.RESULT_CANCELED )
                {
                    finish();
                }
                break;

            default:
                super.onActivityResult( requestCode, resultCode, data );
                break;
        }
    }

}
