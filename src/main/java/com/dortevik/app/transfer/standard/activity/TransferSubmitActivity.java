package com.dortevik.app.transfer.standard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.pioneer.R;

import app.api.request.CreateTransferTask;
import app.api.request.UpdateTransferRequest;
import app.alias.ResourceProvider;
import app.bills.schedule.TransactionBuilder;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.res.Analytics;
import text.format.DateFormats;

/**
 * Confirmation screen that sends a built transfer as either a new transfer or an update.
 */
public class TransferSubmitActivity extends TemplateActivity
{
	public TransactionBuilder transfer;
	
	@Override
	public String getToolbarTitle()
	{
		return ResourceProvider.instance.getText( R.string.alias_dashboard_screentitlesubmittransfer_txt );
	}
	
	/**
	 * Render data to represent our transfer by resolving all needed pieces together.
	 */
	@Override
	public void loadContent()
	{
		Intent intent = getIntent();
		// Read under the same key startTransferEdit uses. The transfer must be present.
		transfer = (TransactionBuilder) intent.getSerializableExtra( "com.dortevik.intent.extra.TRANSFER_OBJECT" );
		
		ResourceProvider resourceProvider = ResourceProvider.instance;
		addRawAmount( resourceProvider.getText( R.string.alias_scheduletransfer_amountdisplay_txt ), transfer.amount );
		
		addTextValue( resourceProvider.getText( R.string.alias_scheduletransfer_fromaccountdisplay_txt ),
		              transfer.fromAccountLabel + " " + transfer.fromAccount.getNickname() );
		addTextValue( resourceProvider.getText( R.string.alias_scheduletransfer_toaccountdisplay_txt ),
		              transfer.toAccountLabel + " " + transfer.toAccount.getNickname() );
		
		addTextValue( resourceProvider.getText( R.string.alias_scheduletransfer_deliverbydisplay_txt ), DateFormats
				.formatMedium( transfer.startDate ) );
		
		if ( transfer.accountRef != null )
		{
			addTextValue( resourceProvider.getText( R.string.alias_scheduletransfer_transferoptiondisplay_txt ),
			              transfer.accountRef.getName() );
		}
		
		if ( transfer.recurring )
		{
			//Use the pre-formatted recurrence
			addSchedule( transfer.recurrence );
		}
		
		if ( transfer.scheduleId != null )
			addTextValue( resourceProvider.getText( R.string.alias_transfers_referencenumberdisplay_txt ),
			              transfer.scheduleId );
		addTextValue( resourceProvider.getText( R.string.alias_scheduletransfer_notedisplay_txt ), transfer.description );
		
		ActionButton.Builder confirmBuilder = new ActionButton.Builder();
		confirmBuilder.setType( ActionButton.ActionType.CONFIRM );
		confirmBuilder.clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Analytics.getReporter().logLevel( 1186 );
				// The click only starts the request. The outcome comes back through onResult.
				TransferSubmitActivity.runSubmit( TransferSubmitActivity.this );
				
			}
		};
		
		addActionButton( confirmBuilder.build() );
	}
	
	/**
	 * Start the process of submitting our transfer object to the server to be scheduled.
	 */
	public final void submitTransfer()
	{
		// The mode comes from the intent, defaulting to create. Every resubmission repeats the
		// same choice.
		if ( getIntent().getBooleanExtra( "com.dortevik.intent.extra.IS_EDIT_TRANSFER", false ) )
		{
			getCallManager().loadRequest( false, new UpdateTransferRequest( transfer ),
			                              false );
		}
		else
		{
			//Submit the transaction to the server to create it
			getCallManager().loadRequest( false, new CreateTransferTask( transfer ), false );
		}
	}
	
	public static void runSubmit( final TransferSubmitActivity activity )
	{
		activity.submitTransfer();
	}
	
	/**
	 * Receive result from user confirmed submission of the transaction and pass on the result up the hierarchy.
	 *
	 * @param reqCode  Unique code which identifies the request
	 * @param resCode  Result code passed by the Response
	 * @param bundle Bundle passed by the response
	 */
	@Override
	public void onResult( int reqCode, int resCode, Bundle bundle )
	{
		super.onResult( reqCode, resCode, bundle );
		
		// Only request code 2 is acted on. 200 finishes with RESULT_OK, 201 shows the error, and
		// other codes are ignored.
		if ( reqCode == 2 )
		{
			if ( resCode == 200 )
			{
				setResult( Activity.RESULT_OK, new Intent().putExtras( bundle ) );
				finish();
			}
			else if ( resCode == 201 )
			{
				showErrorMessage( bundle.getString( Intent.EXTRA_TEXT ) );
			}
		}
	}
	
	/**
	 * Submit the transfer again once the requested data has been received.
	 *
	 * @param data data passed from the caller
	 */
	@Override
	public void onRequestDataReceived( Bundle data )
	{
		// Resubmits the same transfer once the requested data is in, still in create or update
		// mode as the intent says.
		submitTransfer();
	}
	
}
