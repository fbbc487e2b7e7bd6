/*
 * Shows a read-only summary of one scheduled transfer taken from the launching intent, and offers
 * cancel and edit actions depending on the transfer's flags. loadContent stores the
 * TransactionBuilder in the transfer field and adds labelled rows. It then adds DELETE buttons
 * whose listeners show one of three confirmation dialogs that onStart builds and subscribes to. A
 * confirm press calls deleteTransfer with a series flag, which queues a
 * DeleteFutureTransferRequest. The EDIT button opens TransferCreateActivity for a result that
 * onActivityResult passes back to the caller, while onResult closes the screen or shows an error
 * for request code 3.
 */
package com.dortevik.app.transfer.standard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentManager;

import app.api.request.DeleteFutureTransferRequest;
import app.alias.ResourceProvider;
import app.account.model.ReadableAccount;
import app.account.model.Transaction;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.TerminateCondition;
import app.bills.schedule.TransactionBuilder;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.res.Analytics;
import text.format.DateFormats;

import java.text.DateFormat;
import java.util.List;

public class TransferReviewActivity extends TemplateActivity
{
	/**
	 * Request code for the edit screen started by startTransferEdit; onActivityResult matches on
	 * it to pass the edited result back to the caller.
	 */
	private static final int UPDATE_TRANSFER = 1;
	public final DateFormat dateFormat = DateFormats.newMediumFormat();
	/**
	 * Set in loadContent from the intent extra and read later by the click listeners,
	 * deleteTransfer and startTransferEdit, so all of these assume loadContent has already run.
	 */
	public TransactionBuilder transfer;
	/**
	 * The three dialogs are rebuilt on every onStart; the click listeners read these fields only
	 * at click time, so they always use the latest instances.
	 */
	public ResultDialog deleteOneTimeDialog;
	public ResultDialog deleteSeriesDialog;
	public ResultDialog deleteNextInstanceDialog;
	
	@Override
	public String getToolbarTitle()
	{
		return ResourceProvider.instance.getText( R.string.alias_dashboard_screentitlereviewtransfer_txt );
	}
	
	/**
	 * Render data representing transfer details from the extras in our intent.
	 */
	@Override
	public void loadContent()
	{
		Intent intent = getIntent();
		// The review screen reads this key, while startTransferEdit passes the same object on
		// under a different key.
		transfer = (TransactionBuilder) intent.getSerializableExtra( "com.dortevik.extra.TRANSFER" );
		
		ResourceProvider resourceProvider = ResourceProvider.instance;
		addRawAmount( resourceProvider.getText( R.string.alias_scheduletransfer_amountdisplay_txt ), transfer.amount );
		
		// Empty defaults mean that a missing account, or a null name or nickname, still yields a
		// row, and that the trim checks below never run on null.
		String fromAccId = "";
		String fromAccNick = "";
		
		if ( transfer.fromAccount != null )
		{
			fromAccId = transfer.fromAccount.getName() != null ? transfer.fromAccount.getName() : "";
			fromAccNick = transfer.fromAccount.getNickname() != null ? transfer.fromAccount.getNickname() : "";
		}
		
		String toAccId = "";
		String toAccNick = "";
		
		if ( transfer.toAccount != null )
		{
			toAccId = transfer.toAccount.getName() != null ? transfer.toAccount.getName() : "";
			toAccNick = transfer.toAccount.getNickname() != null ? transfer.toAccount.getNickname() : "";
		}
		
		// Names are prefixed only when both sides have a non-blank name, so the two rows stay
		// consistent. For example, name "1234" with nickname "Savings" gives "1234 Savings", but
		// if the destination name is blank both rows show nicknames only.
		if ( !fromAccId.trim().isEmpty() && !toAccId.trim().isEmpty() )
		{
			fromAccNick = fromAccId + " " + fromAccNick;
			toAccNick = toAccId + " " + toAccNick;
		}
		
		addTextValue( resourceProvider.getText( R.string.alias_scheduletransfer_fromaccountdisplay_txt ), fromAccNick );
		addTextValue( resourceProvider.getText( R.string.alias_scheduletransfer_toaccountdisplay_txt ), toAccNick );
		
		addTextValue( resourceProvider.getText( R.string.alias_scheduletransfer_deliverbydisplay_txt ), dateFormat.format( transfer.startDate ) );
		
		if ( transfer.accountRef != null )
		{
			addTextValue( resourceProvider.getText( R.string.alias_scheduletransfer_transferoptiondisplay_txt ), transfer.accountRef.getName() );
		}
		
		if ( transfer.recurring )
		{
			//Use the pre-formatted recurrence
			addSchedule( transfer.recurrence );
		}
		
		if ( transfer.type != null )
			addTextValue( resourceProvider.getText( R.string.alias_transfers_typedisplay_txt ), transfer.type );
		
		if ( transfer.scheduleId != null )
			addTextValue( resourceProvider.getText( R.string.alias_transfers_referencenumberdisplay_txt ), transfer.scheduleId );
		// Unlike the type, reference and status rows, the note row is added even when description
		// is null.
		addTextValue( resourceProvider.getText( R.string.alias_scheduletransfer_notedisplay_txt ), transfer.description );
		if ( transfer.status != null )
			addTextValue( resourceProvider.getText( R.string.alias_transfers_statusdisplay_txt ), transfer.status );
		
		//Offer cancellation if the transfer is eligible
		if ( transfer.deletable && transfer.pending && ( ( !transfer.recurring ) ||
				                                                 (
						                                                 App.instance.getListener().cartItems.value.hasNextOccurrence()
								                                                 || App
								                                                 .instance.getListener().cartItems.value.hasSeries()
				                                                 ) ) )
		{
			// Reached only when the transfer is both deletable and pending, and it is either
			// one-time or the shared listener's cartItems value reports a next occurrence or a
			// series. The cancel label is set on item index 1.
			updateItemText( resourceProvider.getText( R.string.alias_history_item_action_cancel_transfer_txt ), 1 );
			
			ActionButton.Builder delBuilder = new ActionButton.Builder();
			delBuilder.setType( ActionButton.ActionType.DELETE );
			// For a recurring transfer this listener shows the next-instance dialog, and otherwise
			// the one-time dialog. It backs the specific-occurrence button or the single cancel
			// button, and it logs analytics level 1166 before showing either dialog.
			delBuilder.clickListener = new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Analytics.getReporter().logLevel( 1166 );
					
					( transfer.recurring ? deleteNextInstanceDialog : deleteOneTimeDialog )
							.showIfNotAdded( getSupportFragmentManager() );
				}
			};
			
			// A recurring transfer can get up to two DELETE buttons, one for the next occurrence
			// and one for the series. Either, both or, in principle, none may appear, depending on
			// the cartItems checks.
			if ( transfer.recurring )
			{
				if ( App.instance.getListener().cartItems.value.hasNextOccurrence() )
				{
					//Change the view's text item to remove recurring specific occurrence
					delBuilder.setText( R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_specificOccurencetxt );
					addActionButton( delBuilder.build() );
				}
				
				// The series button uses a fresh builder, so it gets its own text and a listener
				// that always opens the series dialog.
				if ( App.instance.getListener().cartItems.value.hasSeries() )
				{
					//Change the view's text item to remove entire series
					delBuilder = new ActionButton.Builder();
					delBuilder.setType( ActionButton.ActionType.DELETE );
					delBuilder.setText( R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_allfuturetransfer_txt );
					delBuilder.clickListener = new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							Analytics.getReporter().logLevel( 1166 );
							
							deleteSeriesDialog.showIfNotAdded( getSupportFragmentManager() );
						}
					};
					
					addActionButton( delBuilder.build() );
				}
			}
			else
			{
				addActionButton( delBuilder.build() );
			}
			
		}
		
		// Try find edit routing set.
		List<FrequencyOption> frequencyOptions = null;
		List<TerminateCondition.TerminateOption> terminateOptions = null;
		
		// Routing options are read only for a Transaction. Otherwise both lists stay null and
		// editing is not offered.
		if ( transfer.fromAccount instanceof Transaction )
		{
			// Routing options come from the Transaction's attachments and extras lists; for any
			// other account type both stay null.
			frequencyOptions = ( (Transaction) transfer.fromAccount ).attachments;
			terminateOptions = ( (Transaction) transfer.fromAccount ).extras;
		}
		
		// Editing needs both lists to be non-null and non-empty. For example, three frequency
		// options with an empty terminate list give false, and no EDIT button is added.
		final boolean routingSetExists = frequencyOptions != null && terminateOptions != null
				&& !frequencyOptions.isEmpty() && !terminateOptions.isEmpty();
		
		// If routing set doesn't exist, don't allow update.
		if ( ResourceProvider.instance.getBoolean(
				R.string.alias_is_transfer_update_enabled )
				&& transfer.editable && routingSetExists )
		{
			// Added only when the resource flag allows updates, the transfer is editable and the
			// routing set exists.
			ActionButton.Builder editButton = new ActionButton.Builder();
			editButton.setType( ActionButton.ActionType.EDIT );
			editButton.clickListener = new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					openEdit( TransferReviewActivity.this );
				}
			};
			
			addActionButton( editButton.build() );
		}
	}
	
	/**
	 * Request the deletion of the transfer
	 *
	 */
	public void deleteTransfer( boolean entireSeries )
	{
		// When entireSeries is true the request asks for the whole series, and when false only the
		// next instance. The request is built from transfer.fromAccountId.
		getCallManager().loadRequest( false, new DeleteFutureTransferRequest( transfer.fromAccountId, entireSeries ),
		                              false );
	}
	
	/**
	 * Create the deletion confirmation dialogs and attach their callbacks.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Each dialog is created with its own fragment tag, so the three confirmations stay
		// distinct inside the same fragment manager.
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		//Create dialog to confirm one time transfer deletion
		DialogConfig deleteOneTimeConfig = new DialogConfig();
		deleteOneTimeConfig.cancelable = true;
		deleteOneTimeConfig.setMessage( R.string.alias_dashboard_usermsgtitlecanceltransfer_txt )
				.setPositiveText( R.string.alias_global_usermsgbuttonconfirm_txt )
				.setNegativeText( R.string.alias_global_usermsgbuttoncancel_txt );
		deleteOneTimeDialog = ResultDialog.create( fragmentManager, "confirm_delete_one_time", deleteOneTimeConfig );
		
		fragmentManager = getSupportFragmentManager();
		//Create dialog to confirm series deletion
		DialogConfig deleteSeriesConfig = new DialogConfig();
		deleteSeriesConfig.cancelable = true;
		deleteSeriesConfig.setMessage( R.string.alias_io_form_cancel_entire_series_dialog_message_txt )
				.setPositiveText( R.string.alias_global_usermsgbuttonconfirm_txt )
				.setNegativeText( R.string.alias_global_usermsgbuttoncancel_txt );
		deleteSeriesDialog = ResultDialog.create( fragmentManager, "confirm_delete_series", deleteSeriesConfig );
		
		fragmentManager = getSupportFragmentManager();
		//Create dialog to confirm next instance cancellation
		DialogConfig deleteNextInstanceConfig = new DialogConfig();
		deleteNextInstanceConfig.cancelable = true;
		deleteNextInstanceConfig.setMessage( R.string.alias_io_form_cancel_next_instance_dialog_message_txt )
				.setPositiveText( R.string.alias_global_usermsgbuttonconfirm_txt )
				.setNegativeText( R.string.alias_global_usermsgbuttoncancel_txt );
		deleteNextInstanceDialog = ResultDialog
				.create( fragmentManager, "confirm_delete_next_instance", deleteNextInstanceConfig );
		
		// Each callback acts only on POSITIVE. NEGATIVE and any other button type fall through to
		// the default branch and do nothing.
		rx.functions.Action1 deleteOneTimeCallback = new rx.functions.Action1()
		{
			@Override
			public void call( Object result )
			{
				switch ( (ResultDialog.ButtonType) result )
				{
					case POSITIVE:
						//Cancel single transfer
						deleteTransfer( true );
						break;
					case NEGATIVE:
					default:
						//Cancel dialog
						break;
				}
			}
		};
		
		rx.functions.Action1 deleteSeriesCallback = new rx.functions.Action1()
		{
			@Override
			public void call( Object result )
			{
				switch ( (ResultDialog.ButtonType) result )
				{
					case POSITIVE:
						//Cancel recurrence
						deleteTransfer( true );
						break;
					case NEGATIVE:
					default:
						//Cancel dialog
						break;
				}
			}
		};
		
		// A confirm press here passes false, so only the upcoming occurrence is targeted.
		rx.functions.Action1 deleteNextCallback = new rx.functions.Action1()
		{
			@Override
			public void call( Object result )
			{
				switch ( (ResultDialog.ButtonType) result )
				{
					case POSITIVE:
						//Cancel single instance
						deleteTransfer( false );
						break;
					case NEGATIVE:
					default:
						//Cancel dialog
						break;
				}
			}
		};
		
		//Set callbacks to all our dialogs
		deleteOneTimeDialog.observeButtons( this ).subscribe( deleteOneTimeCallback );
		// Each dialog's button stream is subscribed with this activity passed to observeButtons,
		// once per onStart call.
		deleteSeriesDialog.observeButtons( this ).subscribe( deleteSeriesCallback );
		deleteNextInstanceDialog.observeButtons( this ).subscribe( deleteNextCallback );
	}
	
	/**
	 * Static entry point used by the EDIT button's listener; it only delegates to the instance
	 * method.
	 */
	public static void openEdit( TransferReviewActivity activity )
	{
		activity.startTransferEdit();
	}
	
	public final void startTransferEdit()
	{
		Intent intent = new Intent( this, TransferCreateActivity.class );
		intent.putExtra( "com.dortevik.intent.extra.TRANSFER_OBJECT", transfer );
		// The outcome of the edit screen arrives in onActivityResult under UPDATE_TRANSFER.
		startActivityForResult( intent, UPDATE_TRANSFER );
	}
	
	/**
	 * Receive the result of our transfer being deleted and forward the result up the hierarchy.
	 *
	 * @param reqCode  Unique code which identifies the request
	 * @param resCode  Result code passed by the Response
	 * @param bundle Bundle passed by the response
	 */
	@Override
	public void onResult( int reqCode, int resCode, Bundle bundle )
	{
		super.onResult( reqCode, resCode, bundle );
		
		// For request code 3, status 200 returns the response bundle as RESULT_OK extras and
		// closes the screen. Status 201 shows the bundle's EXTRA_TEXT as an error, and any other
		// status leaves the screen unchanged.
		if ( reqCode == 3 )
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
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		switch(requestCode)
		{
			case UPDATE_TRANSFER:
				// The decision rests on whether data is non-null, not on resultCode; a null intent
				// keeps this screen open.
				if(data != null)
				{
					setResult( Activity.RESULT_OK, data );
					finish();
				}
				break;
		}
		
		// The superclass still receives every request code, after any forwarding done above.
		super.onActivityResult( requestCode, resultCode, data );
	}
	
}
