/*
 * Shows a bill-pay history screen with two tabs, one listing payees (Transfer) and one listing
 * payments (Invoice), both filled from the shared session held by App.instance. initPages builds
 * the two adapters and wires their tap, action and popup-menu handlers; initTabs then wraps each
 * adapter in a HistorySection with pull-to-refresh. Loading goes through
 * getCallManager().loadRequest, and results come back to onResult, which repopulates the adapters
 * or marks the session stale and reloads. Confirmation dialogs are rebuilt in onStart and must
 * exist before any delete or cancel menu item is tapped, since those handlers only set a payload
 * and show a dialog.
 */
package app.mibera.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.app.mibera.activity.MibeRaCreatePayeeActivity;
import com.dortevik.app.mibera.activity.MibeRaCreatePaymentActivity;
import com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity;
import com.dortevik.app.mibera.activity.MibeRaReviewPayeeActivity;
import com.dortevik.app.mibera.activity.MibeRaReviewPaymentActivity;
import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentManager;

import app.res.Analytics;
import app.net.TitledScreen;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.api.request.BillPayInfoRequest;
import app.api.request.BillPayRuleDeleteRequest;
import app.api.request.BillPayPayeeDeleteRequest;
import app.api.request.BillPayPaymentDeleteRequest;
import app.payments.model.alerts.Alert;
import bank.payments.model.Invoice;
import bank.payments.model.Transfer;
import payee.history.adapter.PayeeHistoryAdapter;
import payee.history.adapter.TransferHistoryAdapter;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.history.BaseHistoryFragment;
import app.history.listeners.ItemMenuListener;
import app.history.listeners.PageCallback;
import app.history.listeners.PageLoadListener;
import app.history.model.HistorySection;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages and tabs are supplied through the BaseHistoryFragment hooks initPages and initTabs;
 * initTabs reads payeeAdapter and paymentAdapter, so it relies on initPages having already
 * assigned them.
 */
public class MibeRaHistoryFragment
        extends BaseHistoryFragment
        implements TitledScreen
{

	///////////////////////////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////////////////////////

	public static final String TAG = MibeRaHistoryFragment.class.getCanonicalName();

	///////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////

	public ResultDialog cancelRecurringDialog;
	/**
	 * Created in onStart along with the other two dialogs; a menu handler stores the selected item
	 * with setPayload, and the button listener reads it back with getPayload when a button is
	 * pressed.
	 */
	public ResultDialog deletePayeeDialog;
	public ResultDialog deletePaymentDialog;
	/**
	 * Payee rows come from session.value.transfers, and payment rows come from
	 * session.value.invoices on the next field.
	 */
	public PayeeHistoryAdapter payeeAdapter;
	public TransferHistoryAdapter paymentAdapter;
	/**
	 * Set true by loadHistory and cleared only when request id 1 finishes with result 200 or its
	 * error dialog is dismissed; while it is true, onResume skips refreshIfNeeded so that a second
	 * load is not started.
	 */
	public boolean refreshing;

	///////////////////////////////////////////////////////////////////
	// Pages and Loading
	///////////////////////////////////////////////////////////////////

	@Override
	public int getHeaderColor()
	{
		return R.string.alias_payee_billpay_action_buttons_background_img;
	}

	/**
	 * Creates both adapters with empty lists; rows appear only once populateAdapters copies lists
	 * from a session that is not stale.
	 */
	@Override
	public void initPages()
	{
		payeeAdapter = new PayeeHistoryAdapter( new ArrayList<>() );
		paymentAdapter = new TransferHistoryAdapter( new ArrayList<>() );

		// Tapping a payee row opens the payee review screen for the tapped Transfer, found by its
		// index in the adapter's list, and waits for a result under request code 103.
		payeeAdapter.clickListener = new PageCallback<Transfer>()
		{
			@Override
			public void onPageReady( List<Transfer> everything, int which )
			{
				Analytics.getReporter().logLevel( 2152 );
				Intent payeeReviewIntent = new Intent( MibeRaHistoryFragment.this.getActivity(), MibeRaReviewPayeeActivity.class );
				payeeReviewIntent.putExtra( "com.dortevik.extra.PAYEE", everything.get( which ) );
				startActivityForResult( payeeReviewIntent, 103 );
			}
		};
		// The row action opens the payment form for the chosen payee, but only when the session
		// holds at least one account.
		payeeAdapter.actionListener = (PageLoadListener<Transfer>) (eligiblePage, selected) ->
		{
			final Transfer selectedPayee = eligiblePage.get( selected );
			Analytics.getReporter().logLevel( 2151 );

			// With no accounts there is nothing to pay from, so an eligibility message is shown
			// and no screen is opened; each schedule menu item below repeats this same check.
			if (App.instance.getListener().session.value.accounts.isEmpty()) {
				showMessage(
						ResourceProvider.instance.getText(R.string.alias_payee_billpay_erroraccounteligibility_txt)
				);
			}
			else {
				Intent payeeFormIntent = new Intent( MibeRaHistoryFragment.this.getActivity(), MibeRaCreatePaymentActivity.class );
				payeeFormIntent.putExtra( "extra.PAYEE", selectedPayee );
				startActivityForResult( payeeFormIntent, 103 );
			}
		};
		payeeAdapter.sort((transfer1, transfer2) ->
		{
			if(((Transfer) transfer1).transferId.equals(((Transfer) transfer2).transferId)) {
				return 0;
			}

			return -1;
		});
		// Builds the popup menu for a payee row. Details and Delete payee are always added; the
		// schedule items in between depend on the payee's first schedule.
		payeeAdapter.optionsListener = new ItemMenuListener<Transfer>()
		{
			@Override
			public void showItemMenu( PopupMenu menu, List<Transfer> raw, int which )
			{
				final Transfer transfer = raw.get( which );

				menu.getMenu().add( ResourceProvider.instance.getText( R.string.alias_history_item_action_details_txt ) )
						.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener()
						{
							@Override
							public boolean onMenuItemClick( MenuItem item )
							{
								Analytics.getReporter().logLevel( 2152 );
								Intent payeeReviewIntent = new Intent( MibeRaHistoryFragment.this.getActivity(), MibeRaReviewPayeeActivity.class );
								payeeReviewIntent.putExtra( "com.dortevik.extra.PAYEE", transfer );
								startActivityForResult( payeeReviewIntent, 103 );
								return true;
							}
						} );

				// A payee with no schedules offers both Add recurrence and Add reminder, and each
				// one opens the rule screen with its own RuleType.
				if ( transfer.schedules.isEmpty() )
				{
					menu.getMenu().add( ResourceProvider.instance.getText( R.string.alias_history_item_action_add_recurrence_txt ) )
							.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener()
							{
								@Override
								public boolean onMenuItemClick( MenuItem item )
								{
									if (App.instance.getListener().session.value.accounts.isEmpty()) {
										showMessage(
												ResourceProvider.instance.getText(R.string.alias_payee_billpay_erroraccounteligibility_txt)
										);
									}
									else {
										startRuleActivity( transfer, MibeRaCreateRuleActivity.RuleType.CREATE_RECURRENCE );
									}
									return true;
								}
							} );
					menu.getMenu().add( ResourceProvider.instance.getText( R.string.alias_history_item_action_add_reminder_txt ) )
							.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener()
							{
								@Override
								public boolean onMenuItemClick( MenuItem item )
								{
									if (App.instance.getListener().session.value.accounts.isEmpty()) {
										showMessage(
												ResourceProvider.instance.getText(R.string.alias_payee_billpay_erroraccounteligibility_txt)
										);
									}
									else {
										startRuleActivity( transfer, MibeRaCreateRuleActivity.RuleType.CREATE_REMINDER );
									}
									return true;
								}
							} );
				}
				else if ( transfer.schedules.get( 0 ).isManual() )
				{
					// Reached when the first schedule is manual, so only Edit reminder is offered;
					// if the first schedule is neither manual nor recurring, no schedule item is
					// added at all.
					menu.getMenu().add( ResourceProvider.instance.getText( R.string.alias_history_item_action_edit_reminder_txt ) )
							.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener()
							{
								@Override
								public boolean onMenuItemClick( MenuItem item )
								{
									if (App.instance.getListener().session.value.accounts.isEmpty()) {
										showMessage(
												ResourceProvider.instance.getText(R.string.alias_payee_billpay_erroraccounteligibility_txt)
										);
									}
									else {
										startRuleActivity( transfer, MibeRaCreateRuleActivity.RuleType.EDIT_REMINDER );
									}
									return true;
								}
							} );
				}
				else if(transfer.schedules.get( 0 ).isRecurring())
				{
					menu.getMenu().add( ResourceProvider.instance.getText( R.string.alias_history_item_action_edit_recurrence_txt ) )
							.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener()
							{
								@Override
								public boolean onMenuItemClick( MenuItem item )
								{
									if (App.instance.getListener().session.value.accounts.isEmpty()) {
										showMessage(
												ResourceProvider.instance.getText(R.string.alias_payee_billpay_erroraccounteligibility_txt)
										);
									}
									else {
										startRuleActivity( transfer, MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE );
									}
									return true;
								}
							} );
				}

				// Nothing is deleted here; the payee is stored as the dialog payload, and the
				// request is sent only if the onStart listener receives button ordinal 0.
				menu.getMenu().add( ResourceProvider.instance.getText( R.string.alias_history_item_action_delete_payee_txt ) )
						.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener()
						{
							@Override
							public boolean onMenuItemClick( MenuItem item )
							{
								deletePayeeDialog.setPayload( transfer );
								deletePayeeDialog.showIfNotAdded( getFragmentManager() );
								return true;
							}
						} );

				menu.show();
			}
		};

		// Tapping a payment row opens the payment review screen for that Invoice under request
		// code 103, the same code used by every screen this fragment launches.
		paymentAdapter.clickListener = new PageCallback<Invoice>()
		{
			@Override
			public void onPageReady( List<Invoice> everything, int currentIndex )
			{
				Analytics.getReporter().logLevel( 2153 );
				Intent intent = new Intent( MibeRaHistoryFragment.this.getActivity(), MibeRaReviewPaymentActivity.class );
				intent.putExtra( "com.dortevik.extra.PAYMENT", everything.get( currentIndex ) );
				startActivityForResult( intent, 103 );
			}
		};

		// Payment menu: Details is always present, and a cancel item is added only for invoices
		// whose paid flag is set.
		paymentAdapter.optionsListener = new ItemMenuListener<Invoice>()
		{
			@Override
			public void showItemMenu( PopupMenu menu, List<Invoice> raw, int which )
			{
				final Invoice invoice = raw.get( which );

				menu.getMenu().add( ResourceProvider.instance.getText( R.string.alias_history_item_action_details_txt ) )
						.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener()
						{
							@Override
							public boolean onMenuItemClick( MenuItem menuItem )
							{
								Analytics.getReporter().logLevel( 2153 );
								Intent intent = new Intent( MibeRaHistoryFragment.this.getActivity(), MibeRaReviewPaymentActivity.class );
								intent.putExtra( "com.dortevik.extra.PAYMENT", invoice );
								startActivityForResult( intent, 103 );
								return true;
							}
						} );

				if ( invoice.paid )
				{
					menu.getMenu().add( ResourceProvider.instance.getText( R.string.alias_history_item_action_cancel_payment_txt ) )
							.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener()
							{
								@Override
								public boolean onMenuItemClick( MenuItem item )
								{
									// The overdue flag chooses which dialog opens. An overdue
									// invoice gets the three-button dialog, which can send either
									// a rule delete or a payment delete, while any other invoice
									// gets the plain confirm dialog that sends only a payment
									// delete.
									if ( invoice.overdue )
									{
										cancelRecurringDialog.setPayload( invoice );
										cancelRecurringDialog.showIfNotAdded( getFragmentManager() );
									}
									else
									{
										deletePaymentDialog.setPayload( invoice );
										deletePaymentDialog.showIfNotAdded( getFragmentManager() );
									}
									return true;
								}
							} );
				}

				menu.show();
			}
		};

		paymentAdapter.sort((invoice1, invoice2) ->
		{
			if(((Invoice) invoice1).reference.equals(((Invoice) invoice2).reference)) {
				return 0;
			}

			return -1;
		});
	}

	/**
	 * Adds the payee tab first and the activity tab second; each one's swipe refresh calls
	 * loadHistory, which always reloads the whole bill-pay info for both tabs.
	 */
	@Override
	public void initTabs()
	{
		HistorySection<Transfer> eligibleHistory = new HistorySection(
				ResourceProvider.instance.getText( R.string.alias_payee_billpay_payees_tab_title_txt ),
				payeeAdapter
		);

		eligibleHistory.refreshListener = new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				loadHistory();
			}
		};
		addPage( eligibleHistory );

		HistorySection<Invoice> activityHistory = new HistorySection(
				ResourceProvider.instance.getText( R.string.alias_payee_billpay_activity_tab_title_txt ),
				paymentAdapter
		);

		activityHistory.refreshListener = new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				loadHistory();
			}
		};
		addPage( activityHistory );
	}

	/**
	 * Copies lists from the session only when it is not stale, so stale data is never shown; if
	 * the session is stale, the adapters keep whatever they already hold.
	 */
	public void populateAdapters()
	{
		if ( !App.instance.getListener().session.stale )
		{
			payeeAdapter.setItems( App.instance.getListener().session.value.transfers );
			paymentAdapter.setItems( App.instance.getListener().session.value.invoices );
		}
	}

	/**
	 * A stale session starts a network load. A fresh session fills the adapters only when both are
	 * empty, so a fresh session with rows already showing is left alone. For example, on first
	 * resume with a fresh session and empty adapters, populateAdapters runs and no request is
	 * sent.
	 */
	public void refreshIfNeeded()
	{
		if ( App.instance.getListener().session.stale )
		{
			loadHistory();
		}
		else
		{
			if ( paymentAdapter.isEmpty() && payeeAdapter.isEmpty() )
			{
				populateAdapters();
			}
		}
	}

	/**
	 * Sets the flag before sending the request, so a resume during the load sees refreshing as
	 * true and does not start another one.
	 */
	public void loadHistory()
	{
		refreshing = true;
		getCallManager().loadRequest( false, new BillPayInfoRequest(), false );
	}

	///////////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////////

	public final void cancelPayment( Invoice invoiceId )
	{
		Analytics.getReporter().logLevel( 2158 );
		getCallManager().loadRequest( false, new BillPayPaymentDeleteRequest( invoiceId ), false );
	}

	/**
	 * Called only from the delete-payee dialog listener with the Transfer stored as that dialog's
	 * payload.
	 */
	public final void deletePayee( Transfer payee )
	{
		Analytics.getReporter().logLevel( 2159 );
		getCallManager().loadRequest( false, new BillPayPayeeDeleteRequest( payee ), false );
	}

	/**
	 * Unlike cancelPayment, this sends BillPayRuleDeleteRequest built from the invoice's transfer
	 * field rather than from the invoice itself.
	 */
	public final void deletePayment( Invoice invoice )
	{
		Analytics.getReporter().logLevel( 2158 );
		getCallManager().loadRequest( false, new BillPayRuleDeleteRequest( invoice.transfer ), false );
	}

	/**
	 * Passes the payee and the RuleType as extras, so the rule screen can tell creating from
	 * editing and reminder from recurrence.
	 */
	public final void startRuleActivity( Transfer payee, MibeRaCreateRuleActivity.RuleType type )
	{
		Intent createRuleIntent = new Intent( getActivity(), MibeRaCreateRuleActivity.class );
		createRuleIntent.putExtra( "extra.PAYEE", payee );
		createRuleIntent.putExtra( "extra.RULE_TYPE", type );
		startActivityForResult( createRuleIntent, 103 );
	}

	///////////////////////////////////////////////////////////////////
	// BaseHistoryFragment Implementation
	///////////////////////////////////////////////////////////////////

	@Override
	public void onErrorDismissed( int requestId )
	{
		// Only request id 1 clears refreshing here; a failed load does not clear it in onResult,
		// so onResume stays blocked until the error dialog is dismissed.
		if ( requestId == 1 )
		{
			refreshing = false;
		}
	}

	/**
	 * The base class handles the result first. Request id 1 either repopulates the adapters and
	 * handles the bill-pay alert, or shows an error with true as the second argument; request ids
	 * 7, 4 and 10 share one handler. Result ids other than 200 and 201 are ignored.
	 */
	@Override
	public void onResult( int requestId, int resultId, Bundle data )
	{
		super.onResult( requestId, resultId, data );

		switch ( requestId )
		{

			case 1:
			{
				switch ( resultId )
				{
					case 200:
					{
						refreshing = false;
						populateAdapters();
						this.handleMessageAction( Alert.Placement.BILL_PAY );
					}
					break;
					case 201:
					{
						showErrorDialog( data.getString( Intent.EXTRA_TEXT ), true );
					}
					break;
				}
			}
			break;

			case 7:
			{
				switch ( resultId )
				{

					case 200:
					{
						showMessage( data.getString( "com.dortevik.extra.SNACKBAR_TEXT" ) );
						// Marking the session stale makes the following refreshIfNeeded take its
						// loadHistory branch, so the lists are reloaded from the server instead of
						// being refilled from the cached session.
						App.instance.getListener().session.stale = true;
						refreshIfNeeded();
					}
					break;
					case 201:
					{
						showErrorDialog( data.getString( Intent.EXTRA_TEXT ), false );
					}
					break;

				}
			}
			break;

			// Request ids 4 and 10 fall through to the same handling as 7: a snackbar and a reload
			// on 200, or an error dialog with false on 201.
			case 4:
			case 10:
			{
				switch ( resultId )
				{

					case 200:
					{
						showMessage( data.getString( "com.dortevik.extra.SNACKBAR_TEXT" ) );
						App.instance.getListener().session.stale = true;
						refreshIfNeeded();
					}
					break;
					case 201:
					{
						showErrorDialog( data.getString( Intent.EXTRA_TEXT ), false );
					}
					break;

				}
			}
			break;

		}
	}

	///////////////////////////////////////////////////////////////////
	// Lifecycle
	///////////////////////////////////////////////////////////////////

	@Override
	public void onStart()
	{
		// The three dialogs and their button subscriptions are rebuilt on every start, so a menu
		// tapped before onStart would meet null dialog fields.
		super.onStart();

		FragmentManager fm = getFragmentManager();

		DialogConfig deletePayeeConfig = new DialogConfig();
		deletePayeeConfig.cancelable = true;
		deletePayeeConfig.setMessage( R.string.alias_io_form_delete_payee_dialog_message_txt );
		deletePayeeConfig.setPositiveText( R.string.alias_global_usermsgbuttonconfirm_txt );
		deletePayeeConfig.setNegativeText( R.string.alias_global_usermsgbuttoncancel_txt );
		deletePayeeDialog = ResultDialog.create( fm, "confirm_delete_payee", deletePayeeConfig );

		// The config for the plain payment confirm comes from Analytics.cancelPaymentDialogConfig
		// rather than being built inline like the other two.
		deletePaymentDialog = ResultDialog.create( getFragmentManager(), "confirm_delete_payment", Analytics.cancelPaymentDialogConfig() );

		FragmentManager fragmentManager = getFragmentManager();
		DialogConfig recurringPaymentConfig = new DialogConfig();
		recurringPaymentConfig.cancelable = true;
		recurringPaymentConfig.setMessage( R.string.alias_io_form_cancel_recurrence_dialog_message_txt );
		recurringPaymentConfig.setPositiveText( R.string.alias_io_form_dialog_cancel_series_button_txt );
		recurringPaymentConfig.setNegativeText( R.string.alias_io_form_dialog_cancel_once_button_txt );
		recurringPaymentConfig.setNeutralText( R.string.alias_global_usermsgbuttoncancel_txt );
		cancelRecurringDialog = ResultDialog.create( fragmentManager, "confirm_delete_recurring", recurringPaymentConfig );

		// Each listener casts the emitted object to ResultDialog.ButtonType and switches on its
		// ordinal; for the payee dialog, only ordinal 0 sends a delete, and every other button
		// closes without a request.
		Action1 confirmDeletedPayeeListener = new Action1()
		{

			@Override
			public void call( Object object )
			{
				ResultDialog.ButtonType which = (ResultDialog.ButtonType) object;
				Transfer payload = (Transfer) deletePayeeDialog.getPayload();

				// Index of the pressed dialog button
				switch ( which.ordinal() )
				{
					case 0:
					{
						deletePayee( payload );
					}
					break;
				}
			}

		};

		Action1 confirmDeletePaymentListener = new Action1()
		{

			@Override
			public void call( Object object )
			{
				ResultDialog.ButtonType which = (ResultDialog.ButtonType) object;
				Invoice payload = (Invoice) deletePaymentDialog.getPayload();

				switch ( which.ordinal() )
				{
					case 0:
					{
						cancelPayment( payload );
					}
					break;
				}
			}

		};

		Action1 confirmCancelRecurringListener = new Action1()
		{
			@Override
			public void call( Object object )
			{
				ResultDialog.ButtonType which = (ResultDialog.ButtonType) object;
				Invoice payload = (Invoice) cancelRecurringDialog.getPayload();

				// This dialog maps two buttons to different requests: ordinal 0 sends the rule
				// delete through deletePayment, ordinal 1 sends the payment delete through
				// cancelPayment, and any other ordinal does nothing.
				switch ( which.ordinal() )
				{
					case 0:
					{
						deletePayment( payload );
					}
					break;

					case 1:
					{
						cancelPayment( payload );
					}
					break;
				}
			}

		};

		// Subscribing with this fragment passed to observeButtons links each button stream to the
		// fragment; the subscriptions are made after all three dialogs exist, because each
		// listener reads its own dialog's payload.
		deletePayeeDialog.observeButtons( this ).subscribe( confirmDeletedPayeeListener );
		deletePaymentDialog.observeButtons( this ).subscribe( confirmDeletePaymentListener );
		cancelRecurringDialog.observeButtons( this ).subscribe( confirmCancelRecurringListener );
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Skipped while a load is in flight; otherwise, returning from a launched screen either
		// reloads a stale session or refills adapters that are still empty.
		if ( !refreshing )
		{
			refreshIfNeeded();
		}
	}

	@Override
	public String getTitle()
	{
		return ResourceProvider.instance.getText( R.string.alias_payee_billpay_screen_title_txt );
	}

	/**
	 * Sets up the floating button: it gets an accessibility description, an image loaded by
	 * DrawableLoader, and a click handler that opens the create-payee screen under request code
	 * 103.
	 */
	@Override
	public void setupParallaxButton(ImageButton parallaxButton) {

		parallaxButton.setContentDescription(ResourceProvider
				.instance.getText(R.string.alias_payee_billpay_largebuttonone_accessibility_txt));

		DrawableLoader drawableLoader = new DrawableLoader();
		drawableLoader.loadImage(parallaxButton, drawableLoader.context.getString(R.string.alias_payee_billpay_create_payee_button_img));
		parallaxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Analytics.getReporter().logLevel(2150);
				Intent payeeFormIntent = new Intent( MibeRaHistoryFragment.this.getActivity(), MibeRaCreatePayeeActivity.class );
				startActivityForResult( payeeFormIntent, 103 );

			}
		});

	}
}
