/*
 * Builds the create/edit transfer form and hands the result to TransferSubmitActivity. buildRows
 * adds one row per field: from account, to account, transfer option, amount, start date,
 * recurrence and memo. In edit mode, a field whose rule from transferRules has bounds.endInclusive
 * false becomes a read-only row; otherwise it is an editable widget. Account selections and
 * onRowsReady call updateRecurrenceOptions, which reloads the frequency and termination lists from
 * the listener's cartItems. onRowsReady fills the rows from the TransactionBuilder extra, or with
 * defaults when there is none. The done button writes the row values back into a builder and
 * starts the submit screen, and a RESULT_OK from it finishes this screen too.
 */
package com.dortevik.app.transfer.standard.activity;

import android.content.Intent;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.alias.ResourceProvider;
import app.account.model.Account;
import app.account.model.ReadableAccount;
import app.account.model.Transaction;
import app.account.model.TransactionType;
import app.payments.model.alerts.Alert;
import bank.payments.network.DateRangeConfig;
import e.g.f.l.ids.Identifier;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.Named;
import bank.payments.schedule.NamedItem;
import app.bills.schedule.ScheduleSummary;
import app.bills.schedule.TransactionBuilder;
import app.bills.schedule.RangeFilter;
import app.transfer.create.validators.AmountValidator;
import app.transfer.create.validators.DescriptionValidator;
import app.transfer.create.validators.SameAccountValidator;
import app.calendar.ui.CalendarDialogFragment;
import calronex.row.FormRow;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import ui.form.widget.ReadOnlyWidget;
import app.ui.recurrence.RecurrenceFragment;
import app.ui.spinner.items.NamedSpinnerItem;
import io.form.validation.RecurrenceEndValidator;
import app.res.Analytics;
import text.format.MoneyFormats;
import app.value.Equator;
import app.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Transfer Create Screen
 */
public class TransferCreateActivity extends CalroNexActivity {
   // Nullable Rows
   public FormRow<BigDecimal, ?>      amount;
   /**
    * Holds the same widget as startDateField; it is assigned at the end of the start-date block in
    * buildRows.
    */
   public FormRow<Date, ?>            startDate;
   public FormRow<String, ?>          memo;
   /**
    * Holds a ReadOnlyWidget when locked and a spinner otherwise. The to-account listener refills
    * it with the selected account's details.
    */
   public FormRow<Named, ?>           transferOption;
   public FormRow<Account, ?>         fromAccount;
   public FormRow<Account, ?>         toAccount;
   /**
    * Holds a RecurrenceFragment or a ReadOnlyWidget. Code that reaches the frequency lists checks
    * with instanceof first.
    */
   public FormRow<FrequencySchedule, ?> recurrence;

   /**
    * Per-field rules, read once when the activity is built. Indices used by buildRows: 0 from
    * account, 1 to account, 2 start date, 3 recurrence, 4 memo, 5 amount, 6 transfer option.
    */
   public final ScheduleSummary transferRules;
   /**
    * True when the intent has the TRANSFER_OBJECT extra. Only the extra's presence is checked, not
    * its value.
    */
   public       boolean         editMode;
   public DateComponent startDateField;

   public TransferCreateActivity()
   {
      // This is a snapshot. updateRecurrenceOptions reads cartItems.value again at call time
      // instead of using this field.
      this.transferRules = App.instance.getListener().cartItems.value;
   }

   @Override
   public void buildRows()
   {
      ResourceProvider res = ResourceProvider.instance;

      Analytics.loadDefaultBackground( findViewById( android.R.id.content ) );
      // Must be set before any row is built, because every lock check below reads it.
      this.editMode =  getIntent().hasExtra( "com.dortevik.intent.extra.TRANSFER_OBJECT" );

      final String title = res.getText(
         editMode ? R.string.alias_dashboard_screentitleedittransfers_txt
                  : R.string.alias_dashboard_screentitlecreatetransfer_txt );
      Analytics.setupActionBar( this, title, false );

      /* Determine if the card should have a spinner or blank entry
         depending on the applicable transfer rules */

      // From Account
      final RangeFilter fromRule = this.transferRules.aggregate( 0 );
      // A row is locked only in edit mode. In create mode the editable widget is built whatever
      // the rule says.
      if ( editMode && ! fromRule.bounds.endInclusive )
      {
         final ReadOnlyWidget widget = addBlankEntryRow(
            res.getText( R.string.alias_scheduletransfer_fromaccountdisplay_txt ),
            "from_acct" );
         // The non-editable colour resource marks the row as read-only.
         StringUtils.applyBackgroundColor( res,
               R.string.alias_io_form_non_editable_color_col, widget );
         this.fromAccount = widget;
      }
      else
      {
         // Read once here; the lambda below uses this captured value on every selection.
         final boolean showRecurrence =
            res.getBoolean( R.string.alias_is_recurring_transfers_enabled, false );

         final SpinnerComponent widget = addToAccountSpinner(
            res.getText( R.string.alias_scheduletransfer_fromaccountdisplay_txt ),
            "from_acct",
            null );
         // Offers only accounts of type TRANSFER_FROM.
         widget.setItems( App.instance.getListener()
                                      .getItemsByType( TransactionType.TRANSFER_FROM ) );

         // Match accounts by account number rather than by reference
         widget.setValueMatcher( (Equator<Account>) (l, r) -> l != null && r != null &&
            l.getAccountNumber().equals( r.getAccountNumber() ) );

         // The lambda reads the recurrence and toAccount fields when it fires, not when it is
         // registered. Both fields are assigned later in buildRows. The to-account value passed on
         // may still be null.
         widget.getSelectionObservable().subscribe( selection -> {
            Analytics.getReporter().logLevel( 1173 );
            if ( showRecurrence && recurrence.getView() != null )
            {
               updateRecurrenceOptions(
                  (ReadableAccount) selection, (ReadableAccount) toAccount.getValue() );
            }
         } );
         this.fromAccount = widget;
      }

      // To Account
      final RangeFilter toRule = this.transferRules.aggregate( 1 );
      if ( editMode && ! toRule.bounds.endInclusive )
      {
         final ReadOnlyWidget widget = addBlankEntryRow(
            res.getText( R.string.alias_scheduletransfer_toaccountdisplay_txt ),
            "to_acct" );
         StringUtils.applyBackgroundColor( res,
            R.string.alias_io_form_non_editable_color_col, widget );
         this.toAccount = widget;
      }
      else
      {
         final boolean showRec =
            res.getBoolean( R.string.alias_is_recurring_transfers_enabled, false );

         // Same structure as the from-account spinner, but it lists TRANSFER_TO accounts and also
         // validates against the from account.
         final SpinnerComponent widget = addToAccountSpinner(
                  res.getText( R.string.alias_scheduletransfer_toaccountdisplay_txt ),
                  "to_acct",
                  null );
         widget.setItems( App.instance.getListener()
                                      .getItemsByType( TransactionType.TRANSFER_TO ) );

         // Match accounts by account number rather than by reference
         widget.setValueMatcher( (Equator<Account>) ( l, r ) -> l != null && r != null &&
            l.getAccountNumber().equals( r.getAccountNumber() ) );

         widget.addValidator( new SameAccountValidator(this, res) );
         // The null filter keeps the Transaction cast and getDetails call below from running on a
         // cleared selection.
         widget.getSelectionObservable().filter(o -> o != null ).subscribe(selectObject ->
         {
            Analytics.getReporter().logLevel( 1174 );
            // This stays null when the option row is a locked ReadOnlyWidget, so only
            // visibility-free work is skipped, not the recurrence update.
            SpinnerComponent widget2 = transferOption instanceof SpinnerComponent
               ? (SpinnerComponent) transferOption : null;

            // Update transfer options
            Transaction acct = (Transaction) selectObject;
            int visibility;
            List list;
            // Example: an account with two detail entries shows the option row with those two
            // items. An account with null details hides the row and empties it.
            if(acct.getDetails() != null) {
               visibility = View.VISIBLE;
               list = acct.getDetails();
            } else {
               visibility = View.GONE;
               list = Collections.<Named>emptyList();
            }

            if ( widget2 != null )
            {
               widget2.setRowVisibility( visibility );
               widget2.setItems( list );
            }

            // Unlike the from-account listener, this recomputes only once a from account is
            // chosen.
            if ( showRec && recurrence.getView() != null && fromAccount.getValue() != null )
            {
               updateRecurrenceOptions(
                  (ReadableAccount) fromAccount.getValue(), (ReadableAccount) selectObject );
            }
         } );
         this.toAccount = widget;
      }

      // Transfer Option
      final RangeFilter optionRule = this.transferRules.aggregate( 6 );
      if ( editMode && ! optionRule.bounds.endInclusive )
      {
         final ReadOnlyWidget widget = addBlankEntryRow(
            res.getText( R.string.alias_scheduletransfer_transferoptiondisplay_txt ),
            "transfer_option" );
         StringUtils.applyBackgroundColor( res,
            R.string.alias_io_form_non_editable_color_col, widget );
         this.transferOption = widget;
      }
      else
      {
         // The spinner starts empty; it is filled and shown by the to-account listener.
         this.transferOption = addSpinnerRow(
            res.getText( R.string.alias_scheduletransfer_transferoptiondisplay_txt ),
            "transfer_option",
            new NamedSpinnerItem(),
            RowType.SPINNER_GENERIC );
      }

      /*
       * Create the amount entry so we can pass the widget to the
       * amount validator
       */
      final RangeFilter amountRule = this.transferRules.aggregate( 5 );
      if ( editMode && ! amountRule.bounds.endInclusive )
      {
         final ReadOnlyWidget widget = addBlankEntryRow(
            res.getText( R.string.alias_scheduletransfer_amountdisplay_txt ),
            "amount" );
         StringUtils.applyBackgroundColor( res,
            R.string.alias_io_form_non_editable_color_col, widget );
         this.amount = widget;
      }
      else
      {
         final CurrencyEntry widget = addCurrencyRow(res.getText( R.string.alias_scheduletransfer_amountdisplay_txt ), "amount");
         widget.setFocusListener( ( v, focused) -> {
            Analytics.getReporter().logLevel( focused ? 1176 : 1171 );
         } );

         // The validator is handed the amount widget it checks, which is why the widget is created
         // first.
         final AmountValidator av = new AmountValidator(this, widget);
         widget.validators.add(av);
         this.amount = widget;
      }

      // Start Date
      final RangeFilter startDateRule = this.transferRules.aggregate( 2 );
      // Captured once at build time. A calendar opened later still defaults to this instant, and
      // so does the locked date.
      final Date currentDate = new Date();
      this.startDateField = addDateRow( res.getText( R.string.alias_scheduletransfer_deliverbydisplay_txt ),
         "start_date" );
      // Defaults to true when the resource is absent, unlike the recurrence flag, which defaults
      // to false.
      final boolean futureTransfersAllowed = res.getBoolean( R.string.alias_futuretransfersallowed, true );

      if ( futureTransfersAllowed )
      {
         this.startDateField.addClickListener(v -> {
            Analytics.getReporter().logLevel( 1170 );
            final DateRangeConfig dateRangeConfig = new DateRangeConfig();

            dateRangeConfig.setToday();

            // With no date chosen, the calendar starts at today truncated to the day; otherwise it
            // starts at the current selection.
            if ( startDate.getValue() == null )
            {
               dateRangeConfig.startDate =
                  dateRangeConfig.truncateToDay( currentDate );
            }
            else
            {
               dateRangeConfig.setStartDate(
                  startDate.getValue() );
            }

            final CalendarDialogFragment calendarFragment =
               new CalendarDialogFragment();
            calendarFragment.setArguments( dateRangeConfig.toBundle() );
            // After a pick, the date is stored, the recurrence end date is kept no earlier than
            // the new start, and any error on the memo's input layout is cleared.
            calendarFragment.dateSelectedListener = date -> {
               Analytics.getReporter().logLevel( 1175 );
               startDateField.setDate(date);
               if ( recurrence instanceof RecurrenceFragment)
                  ((RecurrenceFragment) recurrence).setMinEndDate(date);
               if ( memo instanceof TextEntryWidget)
               {
                  final TextInputLayout inputLayout =
                     ((TextEntryWidget) memo).inputLayout;
                  if ( inputLayout != null )
                     inputLayout.setError(null);
               }
            };
            calendarFragment.show(
               getSupportFragmentManager(),
               CalendarDialogFragment.TAG );
         } );
         // When future dates are not allowed, the field is fixed to today and cannot be changed.
         this.startDateField.setWidgetEnabled( true );
      }
      else
      {
         this.startDateField.setDate( currentDate );
         this.startDateField.setWidgetEnabled( false );
      }
      // Runs after the enable calls above, so a locked start-date rule in edit mode wins over
      // futureTransfersAllowed.
      if ( editMode && ! startDateRule.bounds.endInclusive )
      {
         this.startDateField.setWidgetEnabled( false );
      }
      this.startDate = this.startDateField;

      // Recurrence
      final RangeFilter recurrenceRule = this.transferRules.aggregate( 3 );
      final boolean showRecurrence =
              res.getBoolean(
                      R.string.alias_is_recurring_transfers_enabled, false );
      // A locked recurrence row still follows the feature flag for visibility.
      if ( editMode && ! recurrenceRule.bounds.endInclusive )
      {
         final ReadOnlyWidget widget = addBlankEntryRow(
            res.getText( R.string.alias_scheduletransfer_frequency_label_txt ),
            "recurrence" );
         StringUtils.applyBackgroundColor( res,
            R.string.alias_io_form_non_editable_color_col, widget );
         widget.setRowVisibility( showRecurrence ? View.VISIBLE : View.GONE );
         this.recurrence = widget;
      }
      else
      {
         final RecurrenceFragment rec = addRecurrenceRow( "recurrence" );
         rec.autoHideSingleOption = false;
         // Validate the recurrence against the delivery date
         rec.validators.add( new RecurrenceEndValidator(startDateField) );
         rec.setRowVisibility( showRecurrence ? View.VISIBLE : View.GONE );
         this.recurrence = rec;
      }

      // Memo
      final RangeFilter memoRule = this.transferRules.aggregate( 4 );
      if ( editMode && ! memoRule.bounds.endInclusive )
      {
         final ReadOnlyWidget widget = addBlankEntryRow(
            res.getText( R.string.alias_scheduletransfer_notedisplay_txt ),
            "memo" );
         StringUtils.applyBackgroundColor( res,
            R.string.alias_io_form_non_editable_color_col, widget );
         this.memo = widget;
      }
      else
      {
         final TextEntryWidget widget = addNoteRow(
            res.getText( R.string.alias_scheduletransfer_notedisplay_txt ),
            "memo",
            RowType.NOTE );
         // Validation is kept when the rule sets its forward flag or a positive endIndex. Example:
         // with endIndex 140, the counter, counter limit and input length are all set to 140. With
         // neither, validation is turned off.
         if ( memoRule.getForward() ||
              memoRule.endIndex > 0)
         {
            final DescriptionValidator descriptionValidator = new DescriptionValidator(this, memoRule);
            widget.validators.add( descriptionValidator );
            if(memoRule.endIndex > 0)
            {
               widget.setCounterEnabled(true);
               widget.setCounterMaxLength(memoRule.endIndex);
               widget.setMaxLength(memoRule.endIndex);
            }
         }
         else
         {
            widget.setValidationEnabled( false );
         }
         this.memo = widget;
      }

      //Set Placement
      this.showMarketingMessage(Alert.Placement.TRANSFERS);
   }

   /**
    * Does nothing unless recurrence is an editable RecurrenceFragment. The frequency list comes
    * from filterTransfers on the account pair, and the termination list from the from account's
    * extras. Both lists are empty when fromAccount is null. The row is visible only when the
    * frequency list is non-empty and the feature flag is on.
    */
   public final void updateRecurrenceOptions( final ReadableAccount fromAccount, final ReadableAccount toAccount )
   {
      final ResourceProvider res = ResourceProvider.instance;
      boolean showRec =
              res.getBoolean( R.string.alias_is_recurring_transfers_enabled, false );
      if ( recurrence instanceof RecurrenceFragment )
      {
         List iter;
         if ( fromAccount == null )
            iter = new ArrayList();
         else {
            iter = App.instance.getListener().cartItems.value.filterTransfers(
                    fromAccount, toAccount);
         }

         List el;
         if ( fromAccount == null )
         {
            el = new ArrayList();
         }
         else
         {
            // The ReadableAccount is cast to Transaction to reach its extras.
            el = ((Transaction) fromAccount).extras;
         }

         // In edit mode, keep only the frequency of the transfer being edited
         if ( this.editMode )
         {
            // In edit mode the extra is read again here so the list can be narrowed to the edited
            // transfer's frequency.
            TransactionBuilder serializableExtra =
               (TransactionBuilder)
                  getIntent().getSerializableExtra( "com.dortevik.intent.extra.TRANSFER_OBJECT" );
            FrequencyOption option;
            // Without a saved recurrence, the first available frequency is used. If none is
            // available, a built one-time option is used instead.
            if ( serializableExtra.recurrence == null )
            {
               if ( iter.size() > 0 )
               {
                  option = (FrequencyOption) iter.get( 0 );
               }
               else
               {
                  final NamedItem.NamedItemBuilder itemBuilder = new NamedItem.NamedItemBuilder();
                  itemBuilder.itemId = new Identifier( "OneTime" );
                  itemBuilder.itemName = "One Time";
                  final FrequencyOption.FrequencyOptionBuilder optionBuilder =
                     new FrequencyOption.FrequencyOptionBuilder( itemBuilder );
                  optionBuilder.oneTime = true;
                  option = new FrequencyOption( optionBuilder );
               }
            }
            else
            {
               option = serializableExtra.recurrence.frequency;
            }
            // Keeps only the options whose itemId matches the chosen option; toBlocking collects
            // the result on the calling thread. Example: saved Monthly with [Weekly, Monthly]
            // leaves [Monthly]. An empty list stays empty even with the one-time option, which
            // hides the row.
            final rx.Single filtered = rx.Observable.from( iter ).filter(
                  o -> ((FrequencyOption) o).itemId.equals( option.itemId ) )
               .toList().toSingle();
            iter = (List) filtered.toBlocking().value();
         }
         ( (RecurrenceFragment) recurrence ).frequencyComponent.setItems( iter);
         ( (RecurrenceFragment) recurrence ).terminationTypeComponent.setItems( el);
         if ( !iter.isEmpty() && showRec )
         {
            recurrence.setRowVisibility( View.VISIBLE );
         }
         else
         {
            recurrence.setRowVisibility( View.GONE );
         }
      }
   }

   /**
    * When ready with a builder, edit values are copied into each row, and read-only rows also get
    * display text. With no builder, defaults are set. When not ready, only the recurrence options
    * are refreshed from the current selections.
    */
   @Override
   public void onRowsReady( final boolean isReady )
   {
      if ( isReady )
      {
         final TransactionBuilder tb = (TransactionBuilder)
         getIntent().getSerializableExtra( "com.dortevik.intent.extra.TRANSFER_OBJECT" );
         if ( tb != null )
         {
            final ReadableAccount ra = (ReadableAccount) tb.fromAccount;
            // Runs before the saved recurrence is set, so the frequency and termination lists are
            // already loaded for that value.
            updateRecurrenceOptions(ra, (ReadableAccount) tb.toAccount);
            if( tb.recurrence != null )
            {
               this.recurrence.setValue(tb.recurrence);
               if ( this.recurrence instanceof ReadOnlyWidget)
               {
                  ( (ReadOnlyWidget) this.recurrence).setText(
                        tb.recurrence.frequency.itemName );
               }
            }
            this.fromAccount.setValue( ra );
            if ( this.fromAccount instanceof ReadOnlyWidget)
            {
               ( (ReadOnlyWidget) this.fromAccount).setText(
                     ra.getName() );
            }
            this.toAccount.setValue( tb.toAccount);
            if ( this.toAccount instanceof ReadOnlyWidget)
            {
               ( (ReadOnlyWidget) this.toAccount).setText( tb.toAccount.getName() );
            }
            // A null accountRef hides the option row. Otherwise a read-only row shows the
            // reference's name.
            this.transferOption.setValue( tb.accountRef);
            if ( this.transferOption instanceof ReadOnlyWidget &&
                   tb.accountRef != null)
            {
               ( (ReadOnlyWidget) this.transferOption).setText( tb.accountRef.getName() );
            }
            else if ( tb.accountRef == null)
            {
               this.transferOption.setRowVisibility( View.GONE );
            }
            this.amount.setValue( tb.amount);
            // Read-only amount rows show the amount formatted with MoneyFormats.
            if ( this.amount instanceof ReadOnlyWidget)
            {
               ( (ReadOnlyWidget) this.amount).setText( MoneyFormats.formatAmount(
                     tb.amount ) );
            }
            this.startDate.setValue( tb.startDate);
            this.memo.setValue( tb.description);
            if ( this.memo instanceof ReadOnlyWidget)
            {
               ( (ReadOnlyWidget) this.memo).setText( tb.description);
            }
         }
         else
         {
            // Create defaults: today's date, and the option row hidden until a to account is
            // chosen.
            this.startDate.setValue( new Date() );
            this.transferOption.setRowVisibility( View.GONE );
            // Preselects the to account at index 1 when there are at least two. Example: with
            // three items, the second one is selected.
            if ( ( (SpinnerComponent) this.toAccount ).getItems()
                  .size() >= 2 )
            {
               this.toAccount.setValue( (Account) ( (SpinnerComponent) this.toAccount ).getItems()
                     .get( 1 ) );
            }
         }
         // Sets the recurrence's minimum end date to the saved start date, or to now when there is
         // no builder.
         if ( recurrence instanceof RecurrenceFragment &&
                 ResourceProvider.instance.getBoolean(
                         R.string.alias_is_recurring_transfers_enabled,
                         false ) )
         {
            if( tb != null )
               ((RecurrenceFragment) recurrence).setMinEndDate( tb.startDate );
            else
               ((RecurrenceFragment) recurrence).setMinEndDate( new Date() );
         }

      }
      else
      {
         updateRecurrenceOptions(
            (ReadableAccount) this.fromAccount.getValue(), (ReadableAccount) this.toAccount.getValue() );
      }
   }

   /**
    * Static accessor for the from-account row of the given activity.
    */
   public static FormRow getFromAccountRow( final TransferCreateActivity activity )
   {
      return activity.fromAccount;
   }

   /**
    * Each click reuses the edited builder when the extra is present, so its other fields carry
    * through; otherwise a fresh builder is used. The submit screen starts only when
    * scrollToFirstInvalid returns true.
    */
   @Override
   public void bindDoneButton( final MaterialButton button )
   {
      // Setup the done button click
      button.setOnClickListener( v -> {
         Analytics.getReporter().logLevel( 1178 );
         if ( scrollToFirstInvalid() )
         {
            final Intent clickIntent = new Intent(TransferCreateActivity.this, TransferSubmitActivity.class);

            final TransactionBuilder tb = getIntent().hasExtra(
               "com.dortevik.intent.extra.TRANSFER_OBJECT" )
                  ? (TransactionBuilder)
                     getIntent().getSerializableExtra(
                        "com.dortevik.intent.extra.TRANSFER_OBJECT" )
                  : new TransactionBuilder();

            // Each account is stored together with its display name as the label.
            tb.setFromAccount(fromAccount.getValue());
            tb.fromAccountLabel = fromAccount.getValue().getName();

            tb.setToAccount(toAccount.getValue());
            tb.toAccountLabel = toAccount.getValue().getName();

            tb.accountRef = transferOption.getValue();

            tb.setAmount(amount.getValue());
            tb.setStartDate(startDate.getValue());
            // A hidden recurrence row sends null rather than its current value.
            tb.setRecurrence(recurrence.isRowShown() ? recurrence.getValue() : null);
            tb.setDescription(memo.getValue());

            clickIntent.putExtra( "com.dortevik.intent.extra.TRANSFER_OBJECT", tb);
            // Forwards the edit flag with the builder so the submit screen knows which mode
            // produced it.
            clickIntent.putExtra( "com.dortevik.intent.extra.IS_EDIT_TRANSFER", editMode );
            startActivityForResult( clickIntent, 1 );
         }
      } );
   }

   /**
    * Request code 1 is the submit screen. Its RESULT_OK, with the returned data, is passed back
    * and this screen closes. Any other result for code 1 leaves the form open. Other request codes
    * go to the superclass.
    */
   @Override
   public void onActivityResult( final int requestCode,
                                 final int resultCode,
                                 final Intent data )
   {
      switch ( requestCode ) {
         case 1:
            if ( resultCode == RESULT_OK )
            {
               setResult( RESULT_OK, data);
               finish();
            }
            break;
         default:
            super.onActivityResult(requestCode, resultCode, data);
      }
   }
}
