/*
 * Shows a read-only summary of a scheduled payment passed in the launching intent and sends it to
 * the server as either a new payment or an update. onContentReady inflates the layout, reads the
 * payment and the resubmit flag from the intent and caches the row groups; onSessionStarted reads
 * those fields, so it relies on onContentReady having run first. onSessionStarted gives each group
 * one read-only row or hides it, then wires the submit button. The request result comes back
 * through onResult for task ids 14 and 15, where success hands a result code back to the caller
 * and finishes the screen.
 */
package com.dortevik.app.fenberia.standard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.users.ScheduledPayment;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import app.ui.base.BaseActivity;
import app.api.request.PaymentCreate;
import app.api.request.UpdatePayment;
import app.alias.ResourceProvider;
import ui.form.widget.ReadOnlyWidget;
import app.res.Analytics;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;

/**
 * Shows a summary of a payment and submits it.
 */
public class FenbeRiaSubmitPayment extends BaseActivity {

  /**
   * Deserialized from the intent in onContentReady; onSessionStarted dereferences it and several
   * of its members (payee, paymentOption, amount, effectiveDate) without null checks, so the extra
   * must be present.
   */
  public ScheduledPayment payment;
  /**
   * Chooses between UpdatePayment and PaymentCreate on submit and between result codes 2 and 1 on
   * success; false when the intent lacks the extra.
   */
  public boolean resubmit;

  // Date and Money formats
  public final DateFormat dateFormat = DateFormats.newMediumFormat();
  /**
   * Money formatter for the amount row; the date formatter above serves both the payment date row
   * and the end-date row.
   */
  public final NumberFormat numberFormat = MoneyFormats.newAmountFormat();

  // Cached views
  public ScrollView      scrollView;
  /**
   * Each group below gets at most one read-only row from Analytics.addReadOnlyWidget in
   * onSessionStarted, or is set to GONE when its value does not apply.
   */
  public ViewGroup       payeeGroup;
  public ViewGroup       fromAccountGroup;
  public ViewGroup       paymentMethodGroup;
  public ViewGroup       paymentTypeGroup;
  public ViewGroup       originatingIdGroup;
  public ViewGroup       currencyGroup;
  public ViewGroup       amountGroup;
  public ViewGroup       frequencyGroup;
  public ViewGroup       recurrenceGroup;
  public ViewGroup       recurrenceRepeatGroup;
  public ViewGroup       paymentDateGroup;
  public ViewGroup       endDateGroup;
  public ViewGroup       noteGroup;
  public MaterialButton  submitButton;

  /**
   * Fills the summary rows from payment, top to bottom, and binds the submit action; payment and
   * the view fields must already be set by onContentReady.
   */
  @Override
  public void onSessionStarted() {

    // Set the row background color
    scrollView.setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_io_form_row_background_color_txt ) );

    // Payee
    ReadOnlyWidget payeeRow = Analytics.addReadOnlyWidget( payeeGroup,
                                                         ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_payee_display_txt),
                                                         "payee");
    payeeRow.setText( payment.payee.name );
    // When the ach-unbalanced setting is on and the option key matches "ACH" ignoring case (so
    // "ach" matches too), the from-account row shows a fixed label text from resources instead of
    // the payment's own id.
    if 	(App.instance.getListener().fenbeRia.value.getSettings().achUnbalancedEnabled && payment.paymentOption.getOptionKey().equalsIgnoreCase("ACH")) {
      String	accountTitle = ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_unbalanced_from_account_txt);
      ReadOnlyWidget fromAccount = Analytics.addReadOnlyWidget(fromAccountGroup,
                                                         ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_from_account_display_txt ),
                                                         "from_acct");
      fromAccount.setText( accountTitle );
    } else {
      ReadOnlyWidget fromAccount = Analytics.addReadOnlyWidget( fromAccountGroup,
                                                              ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_from_account_display_txt ),
                                                              "from_acct"  );
      // Every other case shows payment.id in the from-account row.
      fromAccount.setText( payment.id );
    }

    // Payment Method
    ReadOnlyWidget paymentMethodRow = Analytics.addReadOnlyWidget( paymentMethodGroup,
                                                                 ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_method_display_txt ),
                                                                 "payment_method" );
    paymentMethodRow.setText( payment.paymentOption.name );

    // Payment Type
    if( payment.paymentOption.getOptionKey().equalsIgnoreCase( "ACH" ) ) {

      // Debit/Credit Type
      String type = payment.credit
                    ? ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_type_credit_txt )
                    : ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_type_debit_txt );

      // Bind the row
      ReadOnlyWidget paymentTypeRow = Analytics.addReadOnlyWidget( paymentTypeGroup,
                                                                 ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_type_display_txt ),
                                                                 "payment_type" );
      paymentTypeRow.setText( type );
    } else {
      // Hide the row
      paymentTypeGroup.setVisibility( View.GONE );
    }

    // Originating id is optional; a null value hides its group instead of adding a row.
    if (payment.originatingId != null) {
      // Originating Id
      ReadOnlyWidget originatingIdRow = Analytics.addReadOnlyWidget( originatingIdGroup,
                                                                   ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_originating_id_display_txt ),
                                                                   "originating_id" );
      originatingIdRow.setText( payment.originatingId.name );

    } else {
      originatingIdGroup.setVisibility(View.GONE);
    }

    if(payment.currency != null){
	  // Currency Type
      ReadOnlyWidget currencyRow = Analytics.addReadOnlyWidget( currencyGroup,
                                                              ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_currency_display_txt ),
                                                              "currency" );
      // Shows the currency code followed by its symbol in parentheses, so a code "EUR" with symbol
      // "€" reads "EUR (€)".
      currencyRow.setText( payment.currency.getCurrencyCode() + " (" + payment.currency.getSymbol() + ")" );
    }
    else{
      currencyGroup.setVisibility(View.GONE);
    }

    // Amount
    ReadOnlyWidget amountRow = Analytics.addReadOnlyWidget( amountGroup,
                                                          ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_amount_display_txt ),
                                                          "amount" );
    // The amount goes through the money NumberFormat, so grouping and decimals follow that
    // formatter rather than the raw BigDecimal string.
    amountRow.setText( numberFormat.format( payment.amount ) );

    // Recurrence parameters
    FrequencySchedule schedule = payment.recurrence;


    // Shown only when the payment is flagged or its schedule has a frequency
    if (schedule != null && schedule.frequency != null &&
    ( payment.isOneTime || schedule.frequency.itemName != null )) {
      // Frequency
      ReadOnlyWidget frequencyRow = Analytics.addReadOnlyWidget( frequencyGroup,
                                                               ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_frequency_display_txt ),
                                                               "frequency" );
      frequencyRow.setText( schedule.frequency.itemName );
      // Only recurring frequencies get a termination row and a value row; a one-time frequency
      // falls to the branch that hides the three termination-related groups.
      if( !schedule.frequency.oneTime ) {

        // Termination Condition
        ReadOnlyWidget terminationRow = Analytics.addReadOnlyWidget( recurrenceGroup,
                                                                   ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_terminate_condition_display_txt ),
                                                                   "termination" );
        // Reads schedule.terminateCondition without a null check, so a recurring schedule must
        // carry one; its condition then decides which of the end-date and count groups stays
        // visible.
        terminationRow.setText( schedule.terminateCondition.condition.label );

          // ... to be hidden depending on Termination Condition
          // Termination end date
          if( schedule.terminateCondition.condition == TerminateCondition.TerminateOption.END_DATE ) {

            // Hide number of payments recurrence value
            recurrenceRepeatGroup.setVisibility( View.GONE );

            // Unhide and set end date recurrence value
            ReadOnlyWidget recurrenceRepeatRow = Analytics.addReadOnlyWidget( endDateGroup,
                                                                            ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_end_date_display_txt ),
                                                                            "repeat" );

            // Under END_DATE the condition value goes to dateFormat, while under NUMBER it goes
            // through String.valueOf, so the value held must suit the condition; both branches
            // register their row under the analytics key "repeat".
            recurrenceRepeatRow.setText( dateFormat.format( schedule.terminateCondition.value ) );
          }

          // Termination number of payments
          else if( schedule.terminateCondition.condition == TerminateCondition.TerminateOption.NUMBER ) {

            // Hide end date recurrence value
            endDateGroup.setVisibility( View.GONE );

            // Unhide and set number of payments recurrence value
            ReadOnlyWidget recurrenceRepeatRow = Analytics.addReadOnlyWidget( recurrenceRepeatGroup,
                                                                            ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_number_of_payments_display_txt ),
                                                                            "repeat" );

            recurrenceRepeatRow.setText( String.valueOf( schedule.terminateCondition.value ) );
          }

          // Hide the number of payments and end date recurrence value rows
          else {
            recurrenceRepeatGroup.setVisibility( View.GONE );
            endDateGroup.setVisibility( View.GONE );
          }
        }
        // Hide all subsequent recurrence rows if one time schedule
        else {
          recurrenceGroup.setVisibility( View.GONE );
          recurrenceRepeatGroup.setVisibility( View.GONE );
          endDateGroup.setVisibility( View.GONE );
        }
      }
    // Hide all recurrence rows when there is no frequency to show
    else {
      frequencyGroup.setVisibility( View.GONE );
      recurrenceGroup.setVisibility( View.GONE );
      recurrenceRepeatGroup.setVisibility( View.GONE );
      endDateGroup.setVisibility( View.GONE );
    }

    // Payment Date
    ReadOnlyWidget paymentDateRow = Analytics.addReadOnlyWidget( paymentDateGroup,
                                                               ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_date_display_txt ),
                                                               "start_date" );
    // The payment date comes from effectiveDate through the same medium DateFormat used for the
    // end date.
    paymentDateRow.setText( dateFormat.format( payment.effectiveDate ) );

    // Note
    ReadOnlyWidget noteRow = Analytics.addReadOnlyWidget( noteGroup,
                                                        ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_note_display_txt ),
                                                        "memo" );
    // The note row is added unconditionally, unlike the optional rows above.
    noteRow.setText( payment.memo );

    // Show the submit button and bind actions
    Analytics.stylePositiveButton( submitButton,
                               ResourceProvider.instance.getText( R.string.alias_global_submitbutton_txt ) );
    // Each click first reports one of four fixed codes, picked by resubmit and isOneTime, to the
    // analytics reporter, then sends the matching request; every click sends a new request.
    submitButton.setOnClickListener( v -> {
    	if (resubmit) {
    		Analytics.getReporter().logLevel(payment.isOneTime ? 2140 : 1875);
    		resubmitPayment();
    	} else {
    		Analytics.getReporter().logLevel(payment.isOneTime ? 2139 : 1874);
    		submitPayment();
    	}
    });
  }

  /**
   * Sends a create request for the payment through the call manager; its result arrives later in
   * onResult.
   */
  public void submitPayment() {
    getCallManager().loadRequest(false, new PaymentCreate(payment), false );
  }
  
  /**
   * Same as submitPayment but sends an UpdatePayment request, the path taken when the screen was
   * opened as a resubmission.
   */
  public void resubmitPayment() {
	    getCallManager().loadRequest(false, new UpdatePayment( payment ), false );
  }

  /**
   * The base class sees every result first; this method then handles only task ids 14 and 15, and
   * result codes other than 200 and 201 get no extra handling here.
   */
  @Override
  public void onResult( int taskId, int resultCode, Bundle data ) {
    super.onResult( taskId, resultCode, data );

    if( taskId == 14 || taskId == 15 ) {

      switch( resultCode ) {
        // Success sets the shared fenbeRia stale flag, copies the server text into the RESULT_TEXT
        // extra and closes this screen.
        case 200:

          // Inform App that an action on a Transaction has occurred
          App.instance.getListener().fenbeRia.stale = true;

          // Create intent to attach bundle
          Intent result = new Intent();

          // Load bundle into intent result
          result.putExtra( "com.dortevik.extra.RESULT_TEXT", data.getString( Intent.EXTRA_TEXT ) );
          
          // Result code 2 marks an update and 1 a new payment, so the caller can tell the two
          // apart.
          if (resubmit) {
                setResult(2, result);
          } else {
        	  setResult(1, result);
          }
          
          finish();
          break;

        // 201 keeps the screen open and shows the server text as a persistent error.
        case 201:
          showPersistentError( data.getString( Intent.EXTRA_TEXT ) );
          break;
      }
    }
  }

  /**
   * Sets up everything onSessionStarted reads: layout, background, action bar, the intent extras
   * and every cached row group.
   */
  @Override
  public void onContentReady( Bundle savedInstanceState ) {
    // The layout must be set before the findViewById calls below, or those lookups return null.
    setContentView( R.layout.small_business_submit_payment );
    Analytics.loadDefaultBackground(findViewById(android.R.id.content));
    Analytics.setupActionBar( this, ResourceProvider.instance.getText( (R.string.alias_retail_plus_screen_title_submit_txt) ), false );

    // Get the payment from the intent
    payment = (ScheduledPayment)getIntent().getSerializableExtra( "com.dortevik.extra.PAYMENT" );
    resubmit = getIntent().getBooleanExtra("com.dortevik.extra.IS_RESUBMIT", false);

    // Cache views
    scrollView = findViewById( R.id.create_payment_scrollview );
    payeeGroup = findViewById( R.id.grp_payee );
    fromAccountGroup = findViewById( R.id.grp_from_account );
    paymentMethodGroup = findViewById( R.id.grp_payment_method );
    paymentTypeGroup = findViewById( R.id.grp_payment_type );
    originatingIdGroup = findViewById( R.id.grp_originating_id );
    currencyGroup = findViewById( R.id.grp_payment_currency );
    amountGroup = findViewById( R.id.grp_payment_amount );
    frequencyGroup = findViewById( R.id.grp_frequency );
    recurrenceGroup = findViewById( R.id.grp_recurrence );
    recurrenceRepeatGroup = findViewById( R.id.grp_recurrence_repeat_value );
    paymentDateGroup = findViewById( R.id.grp_payment_date );
    endDateGroup = findViewById( R.id.grp_end_date );
    noteGroup = findViewById( R.id.grp_note );
    submitButton = findViewById( R.id.grp_submit_button );
  }
}
