/*
 * Shows person-to-person payments and payees as two pages of a history screen, and gives each row
 * a popup menu and a click action that open review, edit, create, cancel or delete flows.
 * loadContent reads the shared Inbox and checks its stale flags. It then starts one combined load,
 * one separate load, or no load, and fills the up-to-date list from the store. Loads go through
 * loadRequestOnce, which records each request class in runningRequestTypes. onResult removes the
 * class for codes 20, 21 and 22 and copies fresh store data into the adapters. onActivityResult
 * reloads payees or payments when a child activity reports success, and initTabs wraps the
 * adapters that initPages assigns, so initPages needs to run first.
 */
package app.persontoperson.history;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.widget.ImageButton;

import com.dortevik.App;
import com.dortevik.app.norvozo.activity.NorvoZoCreatePayee;
import com.dortevik.app.norvozo.activity.NorvoZoCreatePayment;
import com.dortevik.app.norvozo.activity.NorvoZoReviewPayee;
import com.dortevik.app.norvozo.activity.NorvoZoReviewPayment;
import com.dortevik.pioneer.R;

import app.res.Analytics;
import app.account.model.SimpleAccount;
import app.account.model.TransactionType;
import e.g.f.l.ids.Identifier;
import account.api.Inbox;
import account.api.Payee;
import account.api.Transaction;
import account.api.Transaction.TransactionData;
import api.response.BaseResponse;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.api.request.CancelP2pPaymentRequest;
import app.api.request.DeleteInternalP2pPayeeTask;
import app.api.request.LoadInternalP2pRequest;
import app.api.request.LoadInternalP2pPaymentsRequest;
import app.api.request.PayeesRequest;
import app.sami.task.SamiCall;
import app.norvozo.adapter.PayeeAdapter;
import app.norvozo.adapter.TransferAdapter;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.history.BaseHistoryFragment;
import app.history.model.HistorySection;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Payment and Payee History for p2p payments
 */
public class NorvoZoFragment extends BaseHistoryFragment
{
	public static final String TAG = NorvoZoFragment.class.getCanonicalName();

	// Returns a reference to the data in the data store.
	public static Inbox getPersonToPersonData()
	{
		return App.instance.getListener().navigator;
	}

	/**
	 * Dialog for handling payment deletion
	 */
	public ResultDialog     paymentDialog;

	/**
	 * Adapter for managing the display of payment history items.
	 */
	public TransferAdapter  paymentAdapter;

	// Adapter for Payees
	public PayeeAdapter     payeeAdapter;

	/**
	 * Dialog for handling payee deletion
	 */
	public ResultDialog     payeeDialog;

	/**
	 * Classes of the load requests now running. This set keeps loadRequestOnce from queuing a second
	 * call of the same type.
	 */
	public final Set<Class<? extends SamiCall>> runningRequestTypes = new HashSet<>();

	// Used to load parallax header buttons
	public final DrawableLoader buttonStyler = new DrawableLoader();

	@Override
	public int getHeaderColor()
	{
		return R.string.alias_internal_person_to_person_background_button_img;
	}

	@Override
	public void initPages()
	{
		// Captured once and used by every menu and click lambda below.
		final ResourceProvider resources = ResourceProvider.instance;

		// Set up the payment history list
		this.paymentAdapter = new TransferAdapter( new ArrayList<>(0) );
		// Runs each time a payment row's options open and builds a new menu. Details is always
		// added, and Edit and Cancel are added only for recurring rows.
		this.paymentAdapter.optionsListener = ( popup, list, position ) ->
		{
			Transaction selected = (Transaction) list.get( position );

			popup.getMenu().add( resources.getText( R.string.alias_history_item_action_details_txt ) )
			     .setOnMenuItemClickListener( item ->
			     {
				     // The row is read again from the list when Details is tapped, not taken from
				     // the selected variable captured when the menu opened.
				     Transaction transaction = (Transaction) list.get( position );

				     Intent reviewTransaction = new Intent( getActivity(),
				                                            NorvoZoReviewPayment.class );
				     reviewTransaction.putExtra( "com.dortevik.extra.PAYMENT", transaction );

				     // Request code 5 is the review-payment case in onActivityResult, where
				     // results 7 and 13 reload the payments list.
				     startActivityForResult( reviewTransaction, 5 );
				     return true;
			     } );

			// Every row in this list is cast to TransactionData. A row that is not recurring gets
			// only the Details item.
			if ( ( (TransactionData) selected ).recurring )
			{
				MenuItem editItem;
				MenuItem cancelItem;
				// A oneTime schedule uses the single-payment wording; any other frequency uses the
				// series wording for both items.
				if ( ( (TransactionData) selected ).schedule.frequency.oneTime )
				{
					editItem = popup.getMenu().add( resources.getText( R.string.alias_internal_person_to_person_edit_payment_message_txt ) );
					cancelItem = popup.getMenu().add( resources.getText( R.string.alias_internal_person_to_person_cancel_payment_txt ) );
				}
				else
				{
					editItem = popup.getMenu().add( resources.getText( R.string.alias_internal_person_to_person_edit_series_message_txt ) );
					cancelItem = popup.getMenu().add( resources.getText( R.string.alias_internal_person_to_person_cancel_series_txt ) );
				}

				// For a SimpleAccount the edit item is hidden, but the cancel item stays visible.
				if ( ( (TransactionData) selected ).account instanceof SimpleAccount )
				{
					editItem.setVisible( false );
				}

				editItem.setOnMenuItemClickListener( item ->
				{
					// Without any eligible INTERNAL_PERSON_TO_PERSON account, the user sees a
					// snackbar and the edit screen does not open.
					if ( App.instance.getListener().getItemsByType( TransactionType.INTERNAL_PERSON_TO_PERSON ).isEmpty() )
					{
						showSnackbar( resources.getText( R.string.alias_internal_person_to_person_erroraccounteligibility_txt ) );
					}
					else
					{
						Intent editPayment = new Intent( getActivity(),
						                                 NorvoZoCreatePayment.class );
						Bundle bundle = new Bundle();
						bundle.putBoolean( "com.dortevik.extra.IS_THIS_AN_EDIT", true );
						bundle.putParcelable( "com.dortevik.extra.PAYMENT_FOR_EDIT", selected );
						editPayment.putExtras( bundle );
						// Request code 4 is handled in onActivityResult, where only result 7
						// reloads payments.
						startActivityForResult( editPayment, 4 );
					}
					return true;
				} );

				final String paymentMessage =
						( ( (TransactionData) selected ).schedule.frequency.oneTime )
								? ResourceProvider.instance.getText( R.string.alias_internal_person_to_person_cancel_payment_message_txt )
								: ResourceProvider.instance.getText( R.string.alias_internal_person_to_person_cancel_series_message_txt );

				DialogConfig config = new DialogConfig();
				config.cancelable = true;
				config.message = paymentMessage;
				config.setPositiveText( R.string.alias_global_usermsgbuttonconfirm_txt );
				config.setNegativeText( R.string.alias_global_usermsgbuttoncancel_txt );

				// A dialog tagged confirm_delete_payment is created each time a recurring row's
				// menu is built, and the callback below is subscribed to it.
				paymentDialog = ResultDialog.create( getFragmentManager(), "confirm_delete_payment", config );

				final Action1<ResultDialog.ButtonType> callback = btn ->
				{
					// The payload is read when a button is pressed. The cancel item sets it just
					// before showing the dialog, so it is the row whose Cancel was tapped.
					final Transaction payment = (Transaction) paymentDialog.getPayload();
					// Ordinal 0 counts as confirm; any other button does nothing.
					if ( btn.ordinal() == 0 )
					{
						Analytics.getReporter().logLevel( 2371 );
						// The cancel request goes straight to the call manager, not through
						// loadRequestOnce, so it is not checked against runningRequestTypes.
						getCallManager().loadRequest( false, new CancelP2pPaymentRequest( payment ), false );
					}
				};

				paymentDialog.observeButtons( this ).subscribe( callback );

				cancelItem.setOnMenuItemClickListener( item ->
				{
					// The payload must be set before the dialog is shown, because the callback
					// casts it back to Transaction.
					paymentDialog.setPayload( selected );
					paymentDialog.showIfNotAdded( getFragmentManager() );
					return true;
				} );
			}

			popup.show();
		};

		// Tapping a row does the same as its Details item and uses the same request code 5.
		this.paymentAdapter.clickListener = ( list, position ) ->
		{
			Transaction selected = (Transaction) list.get( position );

			Intent reviewTransaction = new Intent( getActivity(), NorvoZoReviewPayment.class );
			reviewTransaction.putExtra( "com.dortevik.extra.PAYMENT", selected );

			startActivityForResult( reviewTransaction, 5 );
		};

		// Set up the payee list
		this.payeeAdapter = new PayeeAdapter( new ArrayList<>() );
		// Builds the payee menu in this order: Details, Pay again, Edit, Delete. The delete dialog
		// is created each time the menu opens.
		this.payeeAdapter.optionsListener = ( popup, list, position ) ->
		{
			popup.getMenu().add( resources.getText( R.string.alias_history_item_action_details_txt ) )
			     .setOnMenuItemClickListener( item ->
			     {
				     Payee payee = (Payee) list.get( position );
				     Intent reviewPayee = new Intent( getActivity(), NorvoZoReviewPayee.class );
				     reviewPayee.putExtra( "com.dortevik.extra.PAYEE", (Parcelable) payee );
				     // Request code 3 is the review-payee case, where results 11 and 30 reload
				     // payees.
				     startActivityForResult( reviewPayee, 3 );
				     return true;
			     } );


			popup.getMenu().add( resources.getText( R.string.alias_internal_person_to_person_pay_again_txt ) )
			     .setOnMenuItemClickListener( menuItem ->
			     {
				     Payee payee = (Payee) list.get( position );
				     if ( App.instance.getListener().getItemsByType( TransactionType.INTERNAL_PERSON_TO_PERSON ).isEmpty() )
				     {
					     showSnackbar( resources.getText( R.string.alias_internal_person_to_person_erroraccounteligibility_txt ) );
				     }
				     else
				     {
					     Analytics.getReporter().logLevel( 2372 );
					     Intent createPayment = NorvoZoCreatePayment.createIntent( payee );
					     // Request code 1 calls loadContent on return whatever the result code, so
					     // stale parts are fetched after a payment.
					     startActivityForResult( createPayment, 1 );
				     }
				     return true;
			     } );

			popup.getMenu().add( resources.getText( R.string.alias_history_item_action_edit_txt ) )
			     .setOnMenuItemClickListener( item ->
			     {
				     Payee payee = (Payee) list.get( position );

				     if ( App.instance.getListener().getItemsByType( TransactionType.INTERNAL_PERSON_TO_PERSON ).isEmpty() )
				     {
					     showSnackbar( resources.getText( R.string.alias_internal_person_to_person_erroraccounteligibility_txt ) );
				     }
				     else
				     {
					     Intent editPayee = new Intent( getActivity(), NorvoZoCreatePayee.class );
					     editPayee.putExtra( "com.dortevik.extra.PAYEE", (Parcelable) payee );
					     editPayee.putExtra( "com.dortevik.extra.EDIT_PAYEE", true );
					     // Request code 12 is the edit-payee case, where results 11 and 30 reload
					     // payees. The EDIT_PAYEE flag tells the create screen to edit.
					     startActivityForResult( editPayee, 12 );
				     }
				     return true;
			     } );

			DialogConfig config = new DialogConfig();
			config.cancelable = true;
			config.message = resources.getText( R.string.alias_io_form_delete_payee_dialog_message_txt );
			config.setPositiveText( R.string.alias_global_usermsgbuttonconfirm_txt );
			config.setNegativeText( R.string.alias_global_usermsgbuttoncancel_txt );

			this.payeeDialog = ResultDialog.create( getFragmentManager(), "confirm_delete_payee", config );

			final Action1<ResultDialog.ButtonType> callback = btn ->
			{
				final Payee payee = (Payee) this.payeeDialog.getPayload();
				if ( btn.ordinal() == 0 )
				{
					// Only the payee's Identifier goes to the delete task; the rest of the payee
					// is not used.
					Identifier identifier = payee.getId();
					Analytics.getReporter().logLevel( 2375 );
					getCallManager().loadRequest( false, new DeleteInternalP2pPayeeTask( identifier ), false );

					// Reload the payee data.
					this.showPayeesTab();
				}
			};

			this.payeeDialog.observeButtons( this ).subscribe( callback );

			popup.getMenu().add( resources.getText( R.string.alias_history_item_action_delete_payee_txt ) )
			     .setOnMenuItemClickListener( item ->
			     {
				     // The row's payee becomes the payload, and the callback reads it back when a
				     // button is pressed.
				     this.payeeDialog.setPayload( (Parcelable) list.get( position ) );
				     this.payeeDialog.showIfNotAdded( getFragmentManager() );
				     return true;
			     } );

			popup.show();
		};

		// Tapping a payee row does the same as its Details item, with request code 3.
		this.payeeAdapter.clickListener = ( list, position ) ->
		{
			Intent reviewPayee = new Intent( getActivity(), NorvoZoReviewPayee.class );
			reviewPayee.putExtra( "com.dortevik.extra.PAYEE", (Parcelable) list.get( position ) );
			startActivityForResult( reviewPayee, 3 );
		};
	}

	@Override
	public void initTabs()
	{
		// Payments are added to pages before payees. This reads paymentAdapter, so initPages must
		// already have assigned it.
		final HistorySection<Object> payments = new HistorySection<>( ResourceProvider.instance.getText( R.string.alias_internal_person_to_person_history_tab_title_txt ), this.paymentAdapter );
		// The payment refresh goes through loadRequestOnce, so a pull while payments are loading is
		// ignored.
		payments.refreshListener = () -> this.loadRequestOnce( new LoadInternalP2pPaymentsRequest() );
		this.pages.add( payments );

		final HistorySection<Object> payees = new HistorySection<>( ResourceProvider.instance.getText( R.string.alias_internal_person_to_person_payees_tab_title_txt ), this.payeeAdapter );
		// The payees refresh also goes through loadRequestOnce, by way of showPayeesTab.
		payees.refreshListener = this::showPayeesTab;
		this.pages.add( payees );
	}

	/**
	 * Loads payees and payments from the server where the stored data needs it,
	 * otherwise shows the stored data.
	 */
	public final void loadContent()
	{
		// The same shared Inbox is read by onResult after a load, so this path and the result path
		// show the same stored data.
		final Inbox inbox = NorvoZoFragment.getPersonToPersonData();

		// scheduleState holds the payee list (payeeAdapter is filled from its value), and upcoming
		// is the first part of the payment list. history is not checked, so its stored value is
		// shown as it is.
		final boolean scheduleState = inbox.scheduleState.stale;
		final boolean upcoming      = inbox.upcoming.stale;

		SamiCall<BaseResponse> request;
		// When both parts are expired, one combined request replaces two separate ones. Only the
		// request whose data is expired runs. The other list is filled from the store on this
		// path.
		if ( scheduleState && upcoming )
		{
			// Both stale: one LoadInternalP2pRequest. Its class is removed in onResult code 20,
			// which refreshes both lists from the store.
			request = new LoadInternalP2pRequest();
		}
		else if ( scheduleState )
		{
			// Only payees stale: payments come from the store now, and only PayeesRequest is
			// fetched (result code 22).
			this.updatePaymentList( inbox );
			request = new PayeesRequest();
		}
		else if ( upcoming )
		{
			// Only payments stale: payees come from the store, and the payment request's result
			// comes back under code 21.
			this.refreshPayees( inbox );
			request = new LoadInternalP2pPaymentsRequest();
		}
		else
		{
			// Nothing stale: both lists are filled from the store and no request runs.
			// resetRefreshing stops any refresh spinner because no result will arrive.
			this.payeeAdapter.setItems( inbox.scheduleState.value );
			this.resetRefreshing();
			this.updatePaymentList( inbox );

			return;
		}

		this.loadRequestOnce( request );
	}

	/**
	 * Refreshes the payee adapter with the given data.
	 */
	public final void refreshPayees( final Inbox payData )
	{
		// Takes the payee list from scheduleState.value and ends the refresh state.
		this.payeeAdapter.setItems( payData.scheduleState.value );
		this.resetRefreshing();
	}

	/**
	 * Updates the payment adapter with the transaction data.
	 */
	public final void updatePaymentList( final Inbox transactionData )
	{
		// A new list is built so that addAll does not change the stored upcoming list. For
		// example, 2 upcoming and 3 history items give 5 rows, with upcoming at indexes 0 and 1.
		List<Object> items = new ArrayList<>( transactionData.upcoming.value );
		items.addAll( transactionData.history.value );
		this.paymentAdapter.setItems( items );
		this.resetRefreshing();
	}

	@Override
	public String getTitle()
	{
		return ResourceProvider.instance.getText( R.string.alias_dashboard_screentitle_internal_person_to_person_txt );
	}

	// Runs the request unless one of the same type is already running.
	public final void loadRequestOnce( SamiCall<BaseResponse> request )
	{
		// A request is dropped when one of the same class is still in runningRequestTypes. The
		// class is removed only in onResult for request codes 20, 21 and 22. A second load of the
		// same type started before that result arrives never runs.
		boolean result = this.runningRequestTypes.add( request.getClass() );
		// Set.add returns false when the class is already present, so a duplicate request is never
		// passed to the call manager.
		if ( result )
		{
			getCallManager().loadRequest( false, request, false );
		}
	}

	@Override
	public void setupParallaxButton( final ImageButton button )
	{
		// The image name is a string resource looked up through the loader's own context, then
		// loaded into the button.
		this.buttonStyler.loadImage( button, this.buttonStyler.context.getString( R.string.alias_internal_person_to_person_createtransferbutton_img ) );
		button.setContentDescription( ResourceProvider.instance.getText( R.string.alias_internal_person_to_person_largebuttonone_accessibility_txt ) );
		button.setOnClickListener( click ->
		                           {
			                           // Same eligibility check as the menus: with no
			                           // INTERNAL_PERSON_TO_PERSON account, a snackbar shows in
			                           // place of the create screen.
			                           if ( App.instance.getListener().getItemsByType( TransactionType.INTERNAL_PERSON_TO_PERSON ).isEmpty() )
			                           {
				                           showSnackbar( ResourceProvider.instance.getText( R.string.alias_internal_person_to_person_erroraccounteligibility_txt ) );
			                           }
			                           else
			                           {
				                           Intent createPayment = new Intent( getActivity(), NorvoZoCreatePayment.class );
				                           // Request code 1 leads to loadContent in
				                           // onActivityResult.
				                           startActivityForResult( createPayment, 1 );
			                           }
		                           } );
	}

	@Override
	public void setupSecondParallaxButton( final ImageButton button )
	{
		this.buttonStyler.loadImage( button, this.buttonStyler.context.getString( R.string.alias_internal_person_to_person_createpayeebutton_img ) );
		button.setContentDescription( ResourceProvider.instance.getText( R.string.alias_internal_person_to_person_largebuttontwo_accessibility_txt ) );
		// Request code 2 is the create-payee case, where result 14 reloads payees.
		button.setOnClickListener( click -> startActivityForResult( new Intent( getActivity(), NorvoZoCreatePayee.class ), 2 ) );
	}

	@Override
	public void onResult( final int requestCode, final int resultCode, final Bundle data )
	{
		super.onResult( requestCode, resultCode, data );

		// Runs for every request code, so a refresh spinner stops even for results that the switch
		// ignores.
		this.resetRefreshing();

		switch ( requestCode )
		{
			// Code 18: on success (200) it shows the returned text and reloads payees; on 201 it
			// shows an error dialog. Both branches expect data to hold EXTRA_TEXT.
			case 18:
				switch ( resultCode )
				{
					case 200:
						this.showSnackbar( data.getString( Intent.EXTRA_TEXT ) );
						this.showPayeesTab();
						break;

					case 201:
						this.showErrorDialog( data.getString( Intent.EXTRA_TEXT ), true );
						break;

					default:
						break;
				}
				break;

			// Code 24: same pattern as 18, but success reloads payments.
			case 24:
				switch ( resultCode )
				{
					case 200:
						this.showSnackbar( data.getString( Intent.EXTRA_TEXT ) );
						this.showHistoryTab();
						break;

					case 201:
						this.showErrorDialog( data.getString( Intent.EXTRA_TEXT ), true );
						break;

					default:
						break;
				}
				break;

			// Payees and payments loaded together
			case 20:
				// The class is removed before the result code is checked, so a failed or unknown
				// result also frees the slot. Without this, later loads of this type would be
				// dropped for good.
				this.runningRequestTypes.remove( LoadInternalP2pRequest.class );
				switch ( resultCode )
				{
					case 200:
						this.updatePaymentList( getPersonToPersonData() );
						this.refreshPayees( getPersonToPersonData() );
						break;

					case 201:
						this.showErrorDialog( data.getString( Intent.EXTRA_TEXT ), true );
						break;

					default:
						break;
				}
				break;

			// Payments loaded
			case 21:
				// Frees LoadInternalP2pPaymentsRequest, so the next payments refresh or
				// showHistoryTab can run again.
				this.runningRequestTypes.remove( LoadInternalP2pPaymentsRequest.class );
				switch ( resultCode )
				{
					case 200:
						this.updatePaymentList( getPersonToPersonData() );
						break;

					case 201:
						this.showErrorDialog( data.getString( Intent.EXTRA_TEXT ), true );
						break;

					default:
						break;
				}
				break;

			// Payees loaded
			case 22:
				// Frees PayeesRequest, which showPayeesTab and the delete callback depend on.
				this.runningRequestTypes.remove( PayeesRequest.class );
				switch ( resultCode )
				{
					case 200:
						this.refreshPayees( getPersonToPersonData() );
						break;

					case 201:
						this.showErrorDialog( data.getString( Intent.EXTRA_TEXT ), true );
						break;

					default:
						break;
				}
				break;

			// Code 23: success reloads payees without a snackbar.
			case 23:
				switch ( resultCode )
				{
					case 200:
						this.showPayeesTab();
						break;

					case 201:
						this.showErrorDialog( data.getString( Intent.EXTRA_TEXT ), true );
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Only queues a payee load through loadRequestOnce; no tab is selected in this code.
	 */
	public void showPayeesTab()
	{
		this.loadRequestOnce( new PayeesRequest() );
	}

	public final void showHistoryTab()
	{
		// Only queues a payments load, with the same check against runningRequestTypes.
		this.loadRequestOnce( new LoadInternalP2pPaymentsRequest() );
	}

	// Handles the results of the activities started from this screen.
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Request codes are the ones given to startActivityForResult above. Each success path
		// shows the returned text, then reloads only the affected list.
		switch ( requestCode )
		{
			// Create payee
			case 2:
				switch ( resultCode )
				{
					case 14:
						// Assumes the create-payee screen returns an Intent with EXTRA_TEXT
						// whenever it reports result 14.
						showSnackbar( data.getStringExtra( Intent.EXTRA_TEXT ) );
						this.showPayeesTab();
						break;

					default:
						break;
				}
				break;

			// Review payee
			case 3:
				switch ( resultCode )
				{
					case 11:
					case 30:
						showSnackbar( data.getStringExtra( Intent.EXTRA_TEXT ) );
						// The progress dialog is shown before the payee reload is queued.
						showProgressDialog( 104 );
						this.showPayeesTab();
						break;

					default:
						break;
				}
				break;

			// Create payment
			case 1:
				// Create payment is the only case that checks for a null Intent, such as when the
				// child returns no data; it then only reloads.
				if ( data != null )
				{
					showSnackbar( data.getStringExtra( Intent.EXTRA_TEXT ) );
				}
				// Uses loadContent, not showHistoryTab, so only the parts the Inbox marks as stale
				// are fetched.
				loadContent();
				break;

			// Review payment
			case 5:
				switch ( resultCode )
				{
					case 7:
					case 13:
						showSnackbar( data.getStringExtra( Intent.EXTRA_TEXT ) );
						// Results 7 and 13 from review both lead to a payments reload after the
						// progress dialog.
						showProgressDialog( 104 );
						showHistoryTab();
						break;
					default:
						break;

				}
				break;

			// Edit payment
			case 4:
				switch ( resultCode )
				{
					// From edit payment, only result 7 triggers a reload; other results leave the
					// list as it is.
					case 7:
						showSnackbar( data.getStringExtra( Intent.EXTRA_TEXT ) );
						showProgressDialog( 104 );
						showHistoryTab();
						break;
					default:
						break;
				}

				break;

			// Edit payee
			case 12:
				switch ( resultCode )
				{
					case 11:
					case 30:
						showSnackbar( data.getStringExtra( Intent.EXTRA_TEXT ) );
						showProgressDialog( 104 );
						showPayeesTab();
						break;
					default:
						break;
				}
				break;

			default:
				// Codes not started by this fragment go to the base class.
				super.onActivityResult( requestCode, resultCode, data );
				break;
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// loadContent writes into payeeAdapter and paymentAdapter, so initPages must have assigned
		// them by the time this runs.
		this.loadContent();
	}
}
