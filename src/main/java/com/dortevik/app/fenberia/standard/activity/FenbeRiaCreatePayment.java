/*
 * Builds and runs an Android form for creating or editing a payment: payee, method, credit or
 * debit type, offset account, originating id, amount, date, recurrence, currency and memo. The
 * shared state is `paymentData`, which almost every listener and helper reads and writes.
 * `onCreate` takes it from the intent or saved state and sends two background requests.
 * `buildRows` creates the rows and validators, and `onRowsReady` wires the selection listeners and
 * restores stored values. `onResult` stores calendar bounds and amount limits and unlocks the
 * date. The done button copies field values into `paymentData` and opens the submit screen, whose
 * result `onActivityResult` forwards before finishing. In resubmit mode, payee and method appear
 * as read-only rows and stored values are restored instead of cleared.
 */
package com.dortevik.app.fenberia.standard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.fenberia.createpayment.validation.FromAccountValidator;
import app.fenberia.createpayment.validation.AmountSelector;
import app.fenberia.spinner.holder.CurrencyChoiceFactory;
import app.fenberia.spinner.holder.OriginatingIdChoiceFactory;
import app.fenberia.spinner.holder.PayeeChoiceFactory;
import app.fenberia.spinner.holder.PaymentMethodChoiceFactory;
import app.api.request.RetailCalendarInfoRequest;
import app.api.request.RetailPaymentsRequest;
import app.account.model.Transaction;
import app.account.model.TransactionType;
import app.users.PaymentSettings;
import app.users.OriginatingId;
import app.users.PaymentGroups;
import app.users.PayeeRecord;
import app.users.ScheduledPayment;
import app.users.PaymentOption;
import bank.payments.network.DateRangeConfig;
import bank.payments.network.DateBounds;
import bank.payments.network.AchTransactionLimits;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import app.res.Analytics;
import app.res.MinHolder;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import app.ui.recurrence.RecurrenceFragment;
import app.ui.spinner.items.TextSpinnerItem;
import ui.form.widget.ReadOnlyWidget;
import io.form.validation.BaseValidator;
import io.form.validation.RecurrenceEndValidator;
import app.alias.ResourceProvider;
import app.util.StringUtils;
import text.format.DateFormats;
import app.core.widgets.dropdown.ComponentConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;

/**
 * Most editable spinners here have a read-only twin with the same label. `setupPayeeSection`,
 * `onRowsReady` and `updateOffsetAccounts` switch visibility so that only one row of each pair is
 * shown.
 */
public class FenbeRiaCreatePayment
    extends
    CalroNexActivity {

    public SpinnerComponent<PayeeRecord>    payeeSpinner;
    public ReadOnlyWidget                   payeeNonEditField;
    public SpinnerComponent<Transaction>    offsetAccountSpinner;
    /**
     * The payment under construction. It is replaced in `onCreate`, filled by the selection
     * listeners and `collectFormData`, sent to the submit screen and written to the saved state
     * bundle.
     */
    public ScheduledPayment paymentData;
    public SpinnerComponent<PaymentOption>  methodSpinner;
    public ReadOnlyWidget                   methodNonEditField;
    public SpinnerComponent<OriginatingId>  originIdSpinner;
    public SpinnerComponent<String>         typeSpinner;
    public ReadOnlyWidget offsetAccountNonEditField;
    public CurrencyEntry                        amountField;
    public DateComponent                        dateField;
    /**
     * Set only when the intent carries a payment and the resubmit flag is true. Without a payment
     * extra it stays false, whatever the flag says.
     */
    public boolean                              isResubmit;
    public TextEntryWidget                      memoField;
    public RecurrenceFragment recurrenceField;
    public SpinnerComponent<Currency>           currencySpinner;
    /**
     * Holds the payee records that `getEligibleFromAccounts` returns. `setupPayeeSection` copies
     * them into the payee spinner.
     */
    public List<PayeeRecord>                    fromAccounts;
    /**
     * Copied from the `achUnbalancedEnabled` setting in `buildRows` and again on result 3310/200.
     * When true, `updateOffsetAccounts` replaces the offset account spinner with the unbalanced
     * read-only row for ACH.
     */
    public boolean                              allowEdit;
    /**
     * Null until result 16/200 arrives or `onRestoreInstanceState` supplies it. The date picker,
     * `isDateAllowed` and `resetDate` all depend on it.
     */
    public DateBounds calendarInfo;
    /**
     * Filled together with `calendarInfo`. `getPaymentLimit` dereferences it, so amount limits can
     * only be computed after it is loaded.
     */
    public AchTransactionLimits amountLimitInfo;
    /**
     * The full account list loaded in `onRowsReady`. `updateOffsetAccounts` filters it per payment
     * method.
     */
    public List<Transaction>                    offsetAccounts;
    /**
     * Kept so that `setupPayeeSection` can drop its previous payee listener before subscribing
     * again. Without that, each call from `onResult` would stack another handler on the same
     * spinner.
     */
    public rx.Subscription                      payeeSelection;

    public FenbeRiaCreatePayment() {
        DateFormats.newMediumFormat();
    }

    @Override
    public void buildRows() {
        fromAccounts = getEligibleFromAccounts();

        // A snapshot of the setting at build time. Result 3310/200 refreshes it later.
        allowEdit = App.instance
            .getListener().fenbeRia
            .value
            .getSettings().achUnbalancedEnabled;

        // The resubmit flag is read only when a payment extra exists. A flag without a payment is
        // ignored.
        if ( getIntent().hasExtra( INTENT_PAYMENT ) ) {
            isResubmit = getIntent()
                .getBooleanExtra( INTENT_IS_RESUBMIT, false );
        }

        Analytics.loadDefaultBackground( findViewById( android.R.id.content ) );

        // The screen title switches between the edit and create texts according to `isResubmit`.
        Analytics.setupActionBar(
            this,
            isResubmit
            ? ResourceProvider.instance.getText( R.string.alias_dashboard_screentitleretailplus_editpayment_txt )
            : ResourceProvider.instance.getText( R.string.alias_dashboard_screentitleretailplus_createpayment_txt ),
            false );

        this.payeeSpinner = addSpinnerRow(
            ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_payee_display_txt ),
            SPINNER_PAYEE,
            new PayeeChoiceFactory(),
            RowType.TO_ACCOUNT );

        this.payeeNonEditField = addBlankEntryRow( ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_payee_display_txt ),
            ENTRY_PAYEE_2 );

        // Gives the read-only payee row the non-editable background color. The method and offset
        // account twins below get the same treatment.
        StringUtils.applyBackgroundColor(
            ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, this.payeeNonEditField );

        this.methodSpinner = addSpinnerRow(
            ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_method_display_txt ),
            SPINNER_METHOD,
            new PaymentMethodChoiceFactory(),
            RowType.PAYMENT_METHOD );

        this.methodNonEditField = addBlankEntryRow( ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_method_display_txt ),
            ENTRY_METHOD_2 );

        StringUtils.applyBackgroundColor(
            ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, this.methodNonEditField );

        // This row's items (debit, then credit) are set in `onRowsReady`, which also hides it for
        // any method other than ACH.
        this.typeSpinner = addSpinnerRow(
            ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_type_display_txt ),
            SPINNER_TYPE,
            new TextSpinnerItem(),
            RowType.CREDIT_DEBIT );

        this.offsetAccountSpinner = addFromAccountSpinner(
            ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_from_account_display_txt ),
            ENTRY_FROM_1,
            ComponentConfig.ItemListener.PRIMARY,
            ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_select_from_account_hint_txt ) );

        this.offsetAccountNonEditField = addBlankEntryRow(
            ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_from_account_display_txt ),
            ENTRY_FROM_2 );

        StringUtils.applyBackgroundColor(
            ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, this.offsetAccountNonEditField );

        this.originIdSpinner = addSpinnerRow(
            ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_originating_id_display_txt ),
            SPINNER_ORIGIN,
            new OriginatingIdChoiceFactory(),
            RowType.SPINNER_GENERIC );

        // Tells an empty item list apart from a missing choice. `showError` reads `errorCode`, so
        // it relies on `isInvalid` having run first on this same instance.
        this.originIdSpinner.addValidator( new BaseValidator<OriginatingId, Spinner>() {

            public int errorCode;

            @Override
            public boolean isInvalid( OriginatingId value ) {
                // The code is computed before the null check, so it is current even when the value
                // passes. For example, no items and a null value give code 1 and the "not
                // available" message. Items present with a null value give code 0 and the
                // required-field message.
                errorCode = originIdSpinner.getItems().isEmpty()
                    ? 1
                    : 0;

                if ( value == null ) {
                    return true;
                }
                return false;
            }

            @Override
            public void showError( Spinner errorView ) {
                Spinner spinner = errorView;

                String errorMessage;

                if ( errorCode != 1 ) {
                    errorMessage = ResourceProvider.instance
                        .getText( R.string.alias_io_form_required_field_error_message_txt );
                } else {
                    errorMessage = ResourceProvider.instance
                        .getText( R.string.alias_fenberia_errormessage_orig_id_not_available_txt );
                }

                // The message appears as a snackbar rather than on the spinner view.
                showMessageSnackbar( errorMessage );
            }
        } );

        this.amountField = addCurrencyRow(
            ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_amount_display_txt ),
            ENTRY_AMOUNT );

        // Codes: 1 for a null or non-positive amount, 2 for insufficient funds, 3 for reaching the
        // payment limit. Equality fails too, because both checks use `>= 0`. For example, a
        // same-day payment of 500 from an account with a 500 balance gets code 2.
        this.amountField.validators.add( new BaseValidator<BigDecimal, TextInputLayout>() {
            public int errorCode;

            @Override
            public boolean isInvalid( BigDecimal bigDecimal ) {
                if ( bigDecimal != null && bigDecimal.compareTo( BigDecimal.ZERO ) > 0 ) {
                    // The balance check applies only when the chosen date is today. A future or
                    // unset date skips it and checks only the limit.
                    if ( dateField.getValue() != null && DateFormats
                        .isSameDay( new Date(), dateField.getValue() ) ) {
                        // When no account is set, as in unbalanced mode, the balance test is
                        // skipped and the limit test decides.
                        if ( paymentData.getAccount() != null
                            && bigDecimal.compareTo( paymentData
                            .getAccount().getAvailableBalance() ) >= 0 ) {
                            errorCode = 2;
                            return true;
                        } else if ( getPaymentLimit( paymentData ) != null
                            && bigDecimal.compareTo( getPaymentLimit( paymentData ) )
                            >= 0 ) {
                            // The field error is set at once here, and code 3 makes `showError`
                            // set the same text again.
                            amountField.setError( ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_error_above_limit_txt ) );
                            errorCode = 3;
                            return true;
                        }
                    } else if ( getPaymentLimit( paymentData ) != null
                        && bigDecimal.compareTo( getPaymentLimit( paymentData ) ) >= 0 ) {
                        errorCode = 3;
                        return true;
                    }
                    // A positive amount passes when it is under both the balance and the limit, or
                    // when `getPaymentLimit` returns null because no method is chosen.
                    return false;
                } else {
                    errorCode = 1;
                    return true;
                }
            }

            @Override
            public void showError( TextInputLayout errorView ) {
                String errorMessage;
                // Any code other than 1 to 3 leaves the field without an error text.
                switch ( errorCode ) {
                    case 1:
                        errorMessage = ResourceProvider.instance
                            .getText( R.string.alias_io_form_amount_error_message_txt );
                        break;
                    case 2:
                        errorMessage = ResourceProvider.instance
                            .getText( R.string.alias_retail_plus_create_payment_error_insufficient_funds_txt );
                        break;
                    case 3:
                        errorMessage = ResourceProvider.instance
                            .getText( R.string.alias_retail_plus_create_payment_error_above_limit_txt );
                        break;
                    default:
                        return;
                }
                errorView.setError( errorMessage );
            }
        } );

        this.dateField = addDateRow(
            ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_date_display_txt ),
            DATE_FIELD );

        // Builds the allowed date range from the method and, for ACH, the credit or debit type,
        // then opens the picker.
        this.dateField.addClickListener( dateFieldView -> {

            // calendarInfo is dereferenced before anything else, so the picker must not open until
            // the calendar result (code 16) has arrived. onRowsReady keeps the field disabled
            // until then.
            Date minCreditDate = this.calendarInfo.getStartDate();
            Date maxCreditDate = this.calendarInfo.getEndDate();
            Date creditRecurrenceDate = this.calendarInfo.getModifiedDate();

            // Each bound comes from its own `calendarInfo` field. The branches below decide which
            // minimum, maximum and start date apply.
            Date minDebitDate = this.calendarInfo.minDate;
            Date maxDebitDate = this.calendarInfo.firstDate;
            Date debitRecurrenceDate = this.calendarInfo.getMaxDate();

            Date minWireAccountDate = this.calendarInfo.secondDate;
            Date maxWireAccountDate = this.calendarInfo.thirdDate;
            Date minCutoffAccountDate = this.calendarInfo.createdDate;

            // When same-day ACH is enabled for the current type, the earliest date becomes
            // `minCreditDate` for both credit and debit. Otherwise the later, type-specific
            // minimum is used.
            boolean allowRecur = App.instance.getListener().fenbeRia.value.getSettings().isSameDayAchDebitEnabled();
            boolean allowRecurCredit = App.instance.getListener().fenbeRia.value.getSettings().isSameDayAchCreditEnabled();

            DateRangeConfig config = new DateRangeConfig();

            // For a new payment the method must be chosen first. In resubmit mode the method
            // spinner is hidden and `paymentData.paymentOption` already holds the method.
            if ( methodSpinner.getValue() == null && !isResubmit ) {

                showMessageSnackbar( ResourceProvider.instance.getText( R.string.alias_fenberia_errorselectmethod_txt ) );

            } else {

                // Copies the weekend flags and tags into the config. `isDateAllowed` reads the
                // same `enabled` and `visible` flags as the Saturday and Sunday exclusions.
                config.endSet = this.calendarInfo.enabled;
                config.startSet = this.calendarInfo.visible;
                config.tags = this.calendarInfo.keys;

                //Lets check the payment account data for the dates we need to be setting

            if ( paymentData.paymentOption.getOptionKey().equalsIgnoreCase( "ACH" ) ) {

                // For ACH the type spinner must hold a value, because it is compared against the
                // localized credit label without a null check.
                if ( typeSpinner.getValue()
                    .equalsIgnoreCase(
                        ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_type_credit_txt ) ) ) {

                    // Credit example: with same-day credit on, the range runs from `minCreditDate`
                    // to `creditRecurrenceDate`. With it off, the range starts at `maxCreditDate`,
                    // which is also the default start when no effective date is stored.
                    if ( allowRecurCredit ) {
                        config.setMinDate( minCreditDate );
                    } else {
                        config.setMinDate( maxCreditDate );
                    }
                    config.setMaxDate( creditRecurrenceDate );

                    if ( this.paymentData.effectiveDate == null ) {
                        config.setStartDate( maxCreditDate );
                    } else {
                        config.setStartDate( this.paymentData.effectiveDate );
                    }

                } else {

                    // Debit uses `minCreditDate` as the minimum only when same-day debit is on,
                    // and otherwise `minDebitDate`, which is also the default start.
                    if ( allowRecur ) {
                        config.setMinDate( minCreditDate );
                    } else {
                        config.setMinDate( minDebitDate );
                    }

                    config.setMaxDate( maxDebitDate );

                    if ( this.paymentData.effectiveDate == null ) {
                        config.setStartDate( minDebitDate );
                    } else {
                        config.setStartDate( this.paymentData.effectiveDate );
                    }
                }
            } else {

                // International wire
                if ( this.paymentData.internationalWire ) {

                    // An international wire uses its own pair of bounds. A stored effective date
                    // still wins as the picker's start date.
                    config.setMinDate( maxWireAccountDate );
                    config.setMaxDate( minCutoffAccountDate );
                    if ( this.paymentData.effectiveDate == null ) {
                        config.setStartDate( maxWireAccountDate );
                    } else {
                        config.setStartDate( this.paymentData.effectiveDate );
                    }

                // Domestic wire
                } else {

                    // A domestic wire uses `debitRecurrenceDate` as both minimum and default
                    // start, and `minWireAccountDate` as the maximum.
                    config.setMinDate( debitRecurrenceDate );
                    config.setMaxDate( minWireAccountDate );
                    if ( this.paymentData.effectiveDate == null ) {
                        config.setStartDate( debitRecurrenceDate );
                    } else {
                        config.setStartDate( this.paymentData.effectiveDate );
                    }

                }

            }

            // The callback runs only after a date is picked. It updates recurrence limits, may
            // show a notice, and stores the date on the field and the payment.
            this.dateField.showDatePicker( config, newDate -> {

                Analytics.getReporter().logLevel( 1175 );

                // The recurrence end may not fall before the new payment date.
                this.recurrenceField.setMinEndDate( newDate );
                // Picking exactly `minCreditDate` on an ACH payment shows `calendarInfo.label` as
                // a dialog. A null or empty label shows nothing.
                if ( this.paymentData.paymentOption
                    .getOptionKey()
                    .equalsIgnoreCase( "ACH" ) && newDate
                    .equals( minCreditDate ) ) {
                    String memo = this.calendarInfo.label;
                    if ( memo == null ) {
                        memo = "";
                    }
                    if ( !memo.isEmpty() ) {
                        showMessageDialog( "", memo );
                    }
                }
                this.dateField.setDate( newDate );
                // Storing the date on paymentData lets resetDate and onRowsReady restore it on
                // a resubmit.
                paymentData.effectiveDate = newDate;

            } );
            }

        } );

        // A null date, a disabled weekend day or a listed blocked date fails, and all three report
        // the required-field message.
        this.dateField.addValidator( new BaseValidator<Date, TextInputLayout>() {
            @Override
            public boolean isInvalid( Date value ) {
                return !FenbeRiaCreatePayment.this.isDateAllowed( value );
            }

            @Override
            public void showError( TextInputLayout errorView ) {
                dateField.setErrorMessage(
                    ResourceProvider.instance.getText( R.string.alias_io_form_required_field_error_message_txt ) );
            }
        } );

        // The end validator ties the recurrence end to `dateField`. `refreshRecurrenceOptions`
        // adds another validator of the same kind each time it runs.
        this.recurrenceField = addRecurrenceRow( RECURRENCE );

        this.recurrenceField.validators.add( new RecurrenceEndValidator( this.dateField ) );

        // Hidden by `updateCurrencies` and `updateWireFields` except for international wires.
        this.currencySpinner = addSpinnerRow(
            ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_currency_display_txt ),
            SPINNER_CURRENCY,
            new CurrencyChoiceFactory(),
            RowType.SPINNER_GENERIC );

        this.memoField = addNoteRow(
            ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_note_display_txt ),
            MEMO_FIELD,
            RowType.NOTE );

        // Length is checked only when a positive maximum is set. `updateMemoLimit` sets 80 for
        // ACH, 140 for either wire and 0, meaning unchecked, otherwise. For example, 81 characters
        // on an ACH payment fail.
        this.memoField.validators.add( new BaseValidator<String, TextInputLayout>() {
            @Override
            public boolean isInvalid( String value ) {
                return memoField.getMaxLength() > 0
                    && memoField.getValue().length() > memoField.getMaxLength();
            }

            @Override
            public void showError( TextInputLayout errorView ) {
                // Sets an empty error text on the memo field when the length check fails.
                errorView.setError( "" );
            }
        } );

        this.memoField.setWidgetEnabled( true );
    }

    /**
     * Sends a `RetailCalendarInfoRequest` through the call manager. Its outcome is handled in
     * `onResult`.
     */
    public void requestAccounts() {

        getCallManager().loadRequest( false, new RetailCalendarInfoRequest(), false );

    }

    /**
     * Sends a `RetailPaymentsRequest` through the call manager. `onResult` handles the response.
     */
    public void requestLimits() {

        getCallManager().loadRequest( false, new RetailPaymentsRequest(), false );

    }

    /**
     * A marker entry placed first in the payee list. The payee listener recognizes it with
     * `instanceof` and opens the payee creation screen instead of choosing a payee.
     */
    public static final class AddRecipientOption
        extends
        PayeeRecord {

    }

    /**
     * A payee is kept when its ACH flag is set and ACH is enabled, or its wire flag is set and
     * wire is enabled. For example, an ACH-only payee is dropped when ACH initiation is disabled.
     */
    public final List<PayeeRecord> getEligibleFromAccounts() {
        boolean isAchEnabled = ResourceProvider.instance.getBoolean( R.string.alias_is_ach_initiate_enabled );
        boolean isWireEnabled = ResourceProvider.instance.getBoolean( R.string.alias_is_wire_initiate_enabled );
        List<PayeeRecord> eligibleFromAccounts = new ArrayList<>();

        for ( PayeeRecord transaction : App.instance.getListener().fenbeRia.value.getPayees() ) {
            if ( ( isAchEnabled && transaction.ach && isWireEnabled && transaction.wire )
                || ( isAchEnabled && transaction.ach )
                || ( isWireEnabled && transaction.wire ) ) {
                eligibleFromAccounts.add( transaction );
            }
        }

        return eligibleFromAccounts;

    }

    /**
     * Loads the currency list from settings and preselects the stored currency only for an
     * international wire being resubmitted. In every other case the row is hidden. For a new
     * payment it reappears only when `updateWireFields` sees I_Wire.
     */
    public final void updateCurrencies() {

        PaymentSettings settings = App.instance.getListener().fenbeRia.value.getSettings();

        List<Currency> currencies = new ArrayList<>();

        // With null settings the spinner items stay untouched and the local list stays empty, so
        // the row ends up hidden.
        if ( settings != null ) {

            currencies = settings.currencies;

            currencySpinner.setItems( currencies );

        }

        if ( isResubmit && paymentData.internationalWire && !currencies.isEmpty() ) {

            currencySpinner.setValue(paymentData.currency);

        } else {

            currencySpinner.setRowVisibility( View.GONE );

        }

    }

    /**
     * In resubmit mode the payee cannot change and only its name is shown. Otherwise the payee
     * spinner is filled and a listener drives the rest of the form from the payee choice.
     */
    public final void setupPayeeSection() {

        if ( isResubmit ) {

            payeeSpinner.setRowVisibility( View.GONE );
            this.payeeNonEditField.setRowVisibility( View.VISIBLE );
            this.payeeNonEditField.setText( paymentData.payee.name );

        } else {

            this.payeeSpinner.setRowVisibility( View.VISIBLE );
            this.payeeNonEditField.setRowVisibility( View.GONE );

            // The required-payee error text is set on the spinner up front, before any payee is
            // chosen.
            this.payeeSpinner.setError(
                ResourceProvider.instance
                    .getText( R.string.alias_retail_plus_create_payment_error_required_from_account_txt ) );
            this.payeeSpinner.setIncludeEmptyItem( true );

            // With no eligible payees the spinner gets no items and no listener, so nothing
            // further can be selected.
            if ( this.fromAccounts != null && !this.fromAccounts.isEmpty() ) {
                List<PayeeRecord> options = new ArrayList<>( this.fromAccounts );
                // First entry opens the screen for adding a new recipient
                options.add( 0, new AddRecipientOption() );

                this.payeeSpinner.setItems( options );

                // Drops the previous subscription first, because this method runs again on result
                // 3310/200.
                if ( payeeSelection != null ) payeeSelection.unsubscribe();
                payeeSelection = payeeSpinner.getSelectionObservable().subscribe( newPayeeRecord -> {

                    if ( newPayeeRecord != null ) {

                        // The add entry opens the payee creation screen with request code 2 and
                        // moves the selection back to the first item. `onActivityResult` does the
                        // same when that screen returns.
                        if ( newPayeeRecord instanceof FenbeRiaCreatePayment.AddRecipientOption ) {
                            Intent intent = new Intent( getBaseContext(), FenbeRiaCreatePayee.class );
                            startActivityForResult( intent, 2 );
                            payeeSpinner.selectFirst();
                        } else {
                            // A real payee rebuilds the method list with no preselection and hides
                            // recurrence for foreign payees. It also clears the date, since the
                            // date range depends on the method.
                            paymentData.payee =  newPayeeRecord;
                            populatePaymentMethods(null);
                            if ( paymentData.payee.foreign ) {
                                this.recurrenceField.setRowVisibility( View.GONE );
                            } else {
                                this.recurrenceField.setRowVisibility( View.VISIBLE );
                            }
                            resetDate();
                        }
                    }
                } );
            }

        }

    }

    /**
     * Fills the frequency and termination choices from settings, restores a stored schedule on
     * resubmit, and then updates the recurrence end limit. It runs from both `onRowsReady` and
     * result 3310/200, adding an end validator each time.
     */
    public final void refreshRecurrenceOptions() {

        this.recurrenceField.validators.add(
            new RecurrenceEndValidator( this.dateField ) );

        // Set list of frequencies.
        List<FrequencyOption> frequencies = App.instance.getListener().fenbeRia.value.getSettings().frequencies;
        List<FrequencyOption> freeFrequencies = App.instance.getListener().fenbeRia.value.getSettings().optionsFor( this.paymentData );
        List<TerminateCondition.TerminateOption> terminateOptions = App.instance.getListener().fenbeRia.value.getSettings().terminateOptions;

        // Determine if recurrence is available.
        if ( frequencies != null && freeFrequencies != null && terminateOptions != null ) {

            // Load the frequency values for payment method.
            if ( isResubmit ) {
                // A resubmitted payment gets the frequencies that `optionsFor` returns for this
                // payment. A new payment gets the full list.
                this.recurrenceField.frequencyComponent
                    .setItems( freeFrequencies );
            } else {
                this.recurrenceField.frequencyComponent
                    .setItems( frequencies );
            }

            // Load the termination options.
            this.recurrenceField.terminationTypeComponent
                .setItems( terminateOptions );

            if ( isResubmit && this.paymentData.recurrence != null ) {
                // Applies the visibility rules without resetting the selections, then restores the
                // stored schedule. `paymentData.paymentOption` must be non-null here.
                updateRecurrenceVisibility( false );
                this.recurrenceField.setValue(
                    this.paymentData.recurrence );
            }

        }

        updateRecurrenceStartDate();

    }

    /**
     * Enables the date only once `calendarInfo` is loaded, then clears the shown date. A new
     * payment also loses its stored date, so the picker falls back to the calendar defaults. A
     * resubmitted payment gets its stored date back.
     */
    public final void resetDate() {
        dateField.setWidgetEnabled( this.calendarInfo != null );
        if ( !isResubmit ) {
            paymentData.effectiveDate = null;
        }
        dateField.setDate( null );
        if( isResubmit ) {
            dateField.setDate( paymentData.effectiveDate );
        }
    }

    /**
     * Returns the lowest positive configured limit for the method and, for ACH, the type. If no
     * method is stored, it takes the method spinner's value and writes it into `currentPayment`,
     * returning null when none is chosen. `amountLimitInfo` must be loaded.
     */
    public final BigDecimal getPaymentLimit( ScheduledPayment currentPayment ) {
        BigDecimal result = null;
        if ( currentPayment.paymentOption == null ) {
            PaymentOption opt = methodSpinner.getValue();
            if ( opt == null ) {
                return null;
            } else {
                currentPayment.paymentOption = opt;
            }
        }
        String amountLimit;
        String singleTransPerDayLimit;
        String singleTransPerDayAmountLimit;
        // Three limit strings are chosen: ACH credit, ACH debit, or wire. Each must be empty or
        // valid decimal text, because other text makes the `BigDecimal` constructor throw
        // `NumberFormatException`.
        if ( currentPayment.paymentOption.getOptionKey().equalsIgnoreCase( "ACH" ) ) {
            if ( currentPayment.credit ) {
                amountLimit = this.amountLimitInfo.creditAmountLimit;
                singleTransPerDayLimit = this.amountLimitInfo.creditPerDayLimit;
                singleTransPerDayAmountLimit = this.amountLimitInfo.creditPerDayAmountLimit;
            } else {
                amountLimit = this.amountLimitInfo.debitAmountLimit;
                singleTransPerDayLimit = this.amountLimitInfo.debitPerDayLimit;
                singleTransPerDayAmountLimit = this.amountLimitInfo.debitPerDayAmountLimit;
            }
        } else {
            amountLimit = this.amountLimitInfo.wireAmountLimit;
            singleTransPerDayLimit = this.amountLimitInfo.wirePerDayLimit;
            singleTransPerDayAmountLimit = this.amountLimitInfo.wirePerDayAmountLimit;
        }

        // empty or zero limits count as no limit
        // the lowest remaining limit applies
        result = (BigDecimal) rx.Observable
            .just( amountLimit, singleTransPerDayLimit,
                singleTransPerDayAmountLimit )
            .map( text -> TextUtils.isEmpty( text ) ? BigDecimal.ZERO : new BigDecimal( text ) )
            .map( limit -> limit.equals( BigDecimal.ZERO ) ? null : limit )
            .filter( limit -> limit != null )
            .collect( () -> new MinHolder<BigDecimal>(
                    (e1, e2) -> e1.compareTo( e2 ) ),
                (rx.functions.Action2<MinHolder, BigDecimal>) MinHolder::offer )
            .map( AmountSelector.INSTANCE )
            .toBlocking()
            .firstOrDefault( null );
        // For example, "1000", "" and "500" become 1000, 0 and 500. The zero is dropped, leaving
        // 1000 and 500 for `MinHolder`.
        return result;
    }

    /**
     * Moves the recurrence end minimum to the chosen payment date. For a Wire payment with no date
     * yet, it uses `calendarInfo.getMaxDate()` instead, which is null while the calendar is not
     * loaded.
     */
    public final void updateRecurrenceStartDate() {

        Date epStartDate = this.calendarInfo == null ? null
            : this.calendarInfo.getMaxDate();

        Date transferDate = dateField.getValue();

        if ( transferDate != null ) {
            this.recurrenceField.setMinEndDate( transferDate );
        }

        // The match is against "Wire" ignoring case, so I_Wire payments never take the fallback.
        if ( this.paymentData.paymentOption != null
            && this.paymentData.paymentOption.getOptionKey()
            .equalsIgnoreCase( "Wire" ) ) {

            if ( transferDate == null ) {
                this.recurrenceField
                    .setMinEndDate( epStartDate );
            }
        }

    }

    @Override
    public void bindDoneButton(
        MaterialButton doneButton ) {

        Analytics.stylePositiveButton( doneButton, ResourceProvider.instance.getText( R.string.alias_global_nextbutton_txt ) );
        // Form values are copied into `paymentData` before validation. The submit screen opens
        // with request code 1 only when `scrollToFirstInvalid` returns true.
        doneButton.setOnClickListener( ( v ) -> {
            collectFormData();
            if ( scrollToFirstInvalid() ) {
                Analytics.getReporter().logLevel( 1867 );
                Intent intent = new Intent( this, FenbeRiaSubmitPayment.class );
                intent.putExtra( INTENT_PAYMENT, paymentData );
                intent.putExtra( INTENT_IS_RESUBMIT, isResubmit );
                startActivityForResult( intent, 1 );
            }
        } );
    }

    /**
     * Copies the visible field values into `paymentData`. It runs before submitting and before
     * saving instance state.
     */
    public final void collectFormData() {

        // Credit is set only when the type label equals the localized credit text. A null or debit
        // type gives false.
        if ( typeSpinner.getValue() != null && typeSpinner.getValue()
            .equalsIgnoreCase( ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_type_credit_txt ) ) ) {
            this.paymentData.credit = true;
        } else {
            this.paymentData.credit = false;
        }

        // In resubmit mode the method spinner is hidden and null, so the stored method is kept.
        if ( !isResubmit ) {
            paymentData.paymentOption = methodSpinner.getValue();
        }

        paymentData.amountText = amountField.getValue() != null ? amountField.getValue().toString() : null;
        paymentData.amount = amountField.getValue();

        // A hidden recurrence row stores a null schedule, even if the recurrence components still
        // hold selections.
        FrequencySchedule schedule = this.recurrenceField.isRowShown()
            ? this.recurrenceField.getValue()
            : null;

        paymentData.setSchedule( schedule );
        paymentData.originatingId = originIdSpinner.getValue();
        paymentData.memo = memoField.getValue();
        // The currency is copied even when its row is hidden.
        paymentData.currency = currencySpinner.getValue();

    }

    /**
     * The key must be non-null and exactly "I_Wire", case-sensitive, to show the currency row and
     * mark the payment as an international wire. Any other key hides the row and clears the flag.
     */
    public final void updateWireFields(
        String newOptionKey ) {

        if ( newOptionKey.equals( "I_Wire" ) ) {

            this.currencySpinner.setRowVisibility( View.VISIBLE );
            this.paymentData.internationalWire = true;

        } else {

            currencySpinner.setRowVisibility( View.GONE );
            this.paymentData.internationalWire = false;

        }

    }

    /**
     * For ACH the type row is shown and set to the label matching the current credit flag. For a
     * null option or any other method the row is hidden and the payment is forced to debit.
     */
    public final void updateTypeSpinner(
        PaymentOption option ) {

        if ( option != null && option.getOptionKey() != null
            && option.getOptionKey().equalsIgnoreCase( "ACH" ) ) {
            this.typeSpinner.setRowVisibility( View.VISIBLE );
            if ( this.paymentData.credit ) {
                this.typeSpinner.setValue(
                    ResourceProvider.instance
                    .getText( R.string.alias_retail_plus_create_payment_type_credit_txt ) );
            } else {
                this.typeSpinner.setValue(
                    ResourceProvider.instance
                    .getText( R.string.alias_retail_plus_create_payment_type_debit_txt ) );
            }
        } else {
            this.typeSpinner.setRowVisibility( View.GONE );
            paymentData.credit = false;
        }

    }

    /**
     * Decides between unbalanced mode and an offset account list filtered for the method. If there
     * is no payee or no method and neither unbalanced case applies, nothing changes.
     */
    public final void updateOffsetAccounts(
        PayeeRecord newBillerEntity ) {

        PaymentOption selectedPaymentOption;
        List<Transaction> filteredTransactionsAccounts = new ArrayList<>();

        // The method spinner is hidden on resubmit, so its null value means the stored method is
        // used.
        if ( isResubmit && methodSpinner.getValue() == null ) {

            selectedPaymentOption = this.paymentData.paymentOption;

        } else {

            selectedPaymentOption = methodSpinner.getValue();

        }

        // A resubmitted unbalanced payment keeps unbalanced mode: the read-only row is shown and
        // the account, id and number are cleared to null or empty text.
        if ( allowEdit && isResubmit && this.paymentData.unbalanced ) {

            this.offsetAccountSpinner.setRowVisibility( View.GONE );
            this.offsetAccountNonEditField.setRowVisibility( View.VISIBLE );

            this.paymentData.account = null;
            this.paymentData.id = "";
            this.paymentData.accountNumber = "";

        } else if ( allowEdit && !isResubmit && selectedPaymentOption != null && selectedPaymentOption.getOptionKey().equalsIgnoreCase("ACH") ) {

            this.offsetAccountSpinner.setRowVisibility(View.GONE);
            this.offsetAccountNonEditField.setRowVisibility(View.VISIBLE);

            this.paymentData.account = null;
            this.paymentData.id = "";
            this.paymentData.accountNumber = "";
            this.paymentData.unbalanced = true;

        } else if (
            newBillerEntity != null && selectedPaymentOption != null ) {

            // A regular payment clears the unbalanced flag and shows the account spinner.
            this.offsetAccountSpinner.setRowVisibility( View.VISIBLE );
            this.offsetAccountNonEditField.setRowVisibility( View.GONE );

            this.paymentData.unbalanced = false;

            // offsetAccounts must already be loaded (onRowsReady sets it before its first call
            // here). Method keys are compared ignoring case.
            for ( Transaction account : offsetAccounts ) {

                // ACH keeps accounts whose `isDraft` is set, Wire keeps those with `isDeleted`,
                // and I_Wire keeps those with `isHidden`. For example, an account with only
                // `isHidden` set is offered only for I_Wire.
                if ( account.isDraft
                    && selectedPaymentOption.getOptionKey().equalsIgnoreCase(
                    "ACH" ) ) {

                    filteredTransactionsAccounts.add( account );

                } else if ( account.isDeleted
                    && selectedPaymentOption.getOptionKey().equalsIgnoreCase(
                    "Wire" ) ) {

                    filteredTransactionsAccounts.add( account );

                } else if ( account.isHidden
                    && selectedPaymentOption.getOptionKey().equalsIgnoreCase(
                    "I_Wire" ) ) {

                    filteredTransactionsAccounts.add( account );

                }

            }

            if ( !filteredTransactionsAccounts.isEmpty() ) {

                this.offsetAccountSpinner.setItems( filteredTransactionsAccounts );

                // Whatever the spinner reports as its value after the new items are set becomes
                // the payment's account. The nickname goes into `id`.
                Transaction firstItem = this.offsetAccountSpinner.getValue();

                if ( firstItem != null ) {

                    this.paymentData.account = firstItem;
                    this.paymentData.accountNumber = firstItem.accountNumber;
                    this.paymentData.id = firstItem.nickname;

                }

                this.offsetAccountSpinner.setEditable( true );

            } else {

                // With no matching account, the fields are set to null rather than the empty text
                // used in unbalanced mode, and the spinner is locked.
                showMessageSnackbar( ResourceProvider.instance.getText( R.string.alias_fenberia_erroraccounteligibility_txt ) );

                this.paymentData.account = null;
                this.paymentData.accountNumber = null;
                this.paymentData.id = null;

                this.offsetAccountSpinner.setEditable( false );

            }

        }

    }

    /**
     * Fills the originating id spinner for a method and may pick an id automatically. A null
     * option leaves the spinner and payment unchanged.
     */
    public final void loadOriginIds(
        PaymentOption selectedOption ) {

        if ( selectedOption != null ) {

            PaymentGroups paymentGroups = App.instance.getListener().fenbeRia.value.getGroups();

            // A method without an `optionId` gets an empty list, which makes the spinner
            // non-editable and the validator report "not available".
            List<OriginatingId> originIds =
                selectedOption.optionId == null
                ? Collections.<OriginatingId>emptyList()
                : paymentGroups.payeesForType( selectedOption.optionId
                    .value );

            originIdSpinner.setRowVisibility( View.VISIBLE );
            originIdSpinner.setIncludeEmptyItem( true );
            originIdSpinner.setItems( originIds );
            originIdSpinner.setEditable( !originIds.isEmpty() );

            // On resubmit the stored id is shown. If exactly one id exists, it replaces the stored
            // one below.
            if ( isResubmit ) {

                originIdSpinner.setValue(
                    this.paymentData.originatingId );

                if ( originIds.size() != 1 ) {
                    return;
                }

            } else {

                // For a new payment: no ids means return at once, one id removes the empty entry
                // and is chosen below, and several ids keep the empty entry for the user to
                // choose.
                if ( originIds.size() < 1 ) {
                    return;
                }

                originIdSpinner.setIncludeEmptyItem( originIds.size() != 1 );

                if ( originIds.size() != 1 ) {
                    return;
                }

            }

            // A single originating id is selected automatically
            paymentData.originatingId = originIds.get( 0 );

        }

    }

    /**
     * Builds the method list from the payee's flags. A foreign payee gets I_Wire only, and a
     * domestic one gets ACH and Wire. Keys are matched case-sensitively. Nothing happens when no
     * payee is set.
     */
    public final void populatePaymentMethods( PaymentOption selection ) {
        List<PaymentOption> options = new ArrayList<>();
        if ( paymentData.payee != null ) {
            methodSpinner.setEditable( true );
            // For example, a domestic payee with both flags gets ACH and Wire in the order
            // `getPaymentOptions` returns them, before the group filter trims the list.
            for ( PaymentOption option : App.instance.getListener().fenbeRia.value.getPaymentOptions() ) {
                PayeeRecord value = this.paymentData.payee;
                if ( value.foreign ) {
                    if ( value.wire
                        && option.getOptionKey().equals( "I_Wire" ) ) {
                        options.add( option );
                    }
                } else {
                    if ( value.ach
                        && option.getOptionKey().equals( "ACH" ) ) {
                        options.add( option );
                    } else if ( this.paymentData.payee.wire
                        && option.getOptionKey().equals( "Wire" ) ) {
                        options.add( option );
                    }
                }
            }
            methodSpinner.setItems( App.instance.getListener().fenbeRia.value.getGroups().filterPaymentOptions( options ) );
            // Origin ids load for the requested selection before it is applied to the spinner. A
            // null selection leaves them untouched.
            loadOriginIds( selection );
            if ( selection != null ) {
                methodSpinner.setValue( selection );
            }
            // Type and currency rows follow the spinner's resulting value, which may be null after
            // items change.
            if ( methodSpinner.getValue() != null ) {
                updateTypeSpinner( methodSpinner.getValue() );
                updateWireFields( methodSpinner.getValue().getOptionKey() );
            }
        }
    }

    @Override
    public void onResult(
        int ocurrenceCode, int resultCode, Bundle b ) {

        super.onResult( ocurrenceCode, resultCode, b );
        // Progress dialogs are dismissed for every result code, including ones handled nowhere
        // else.
        dismissAllProgressDialogs();

        switch ( ocurrenceCode ) {

            case 3310:

                switch ( resultCode ) {

                    case 200:

                        // Result 3310/200 refreshes everything that comes from settings and
                        // payees: the unbalanced setting, eligible payees, the payee section,
                        // currencies and recurrence choices.
                        this.allowEdit = App.instance.getListener().fenbeRia.value.getSettings().achUnbalancedEnabled;

                        this.fromAccounts = getEligibleFromAccounts();

                        setupPayeeSection();

                        updateCurrencies();

                        refreshRecurrenceOptions();

                        break;

                    case 201:
                        // A 201 result shows the bundle's `EXTRA_TEXT` as a persistent error.
                        showPersistentError( b.getString( Intent.EXTRA_TEXT ) );
                        break;

                    default:
                        break;

                }

                break;


            case 16:

                switch ( resultCode ) {

                    case 200:

                        // Both objects come from the same 16/200 bundle. Until they arrive the
                        // date stays disabled and limits cannot be computed.
                        this.calendarInfo = (DateBounds) b.getSerializable( "com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENT_CALENDAR_INFO" );

                        this.amountLimitInfo = (AchTransactionLimits) b.getSerializable( "com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENT_LIMIT_INFO" );

                        // The date is enabled only when payee and method are already known.
                        // Otherwise `resetDate` enables it later.
                        if ( this.paymentData.payee != null && this.paymentData.paymentOption != null ) {
                            dateField.setWidgetEnabled( true );
                        }

                        updateRecurrenceStartDate();

                        break;

                    case 201:
                        showPersistentError( b.getString( Intent.EXTRA_TEXT ) );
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
     * Shows recurrence for Wire when recurring wires are enabled. For ACH it also requires
     * recurring ACH, and a resubmitted ACH payment must already be recurring. Otherwise it hides
     * the row and clears the schedule. `paymentData.paymentOption` must be non-null.
     */
    public final void updateRecurrenceVisibility(
        boolean resetData ) {

        boolean isWire = this.paymentData.paymentOption.getOptionKey()
            .equalsIgnoreCase( "Wire" );

        boolean canRecurWire = App.instance.getListener().fenbeRia.value.getSettings().recurringWiresEnabled;

        boolean isAch = this.paymentData.paymentOption.getOptionKey()
            .equalsIgnoreCase( "ACH" );

        boolean canRecurAch = App.instance.getListener().fenbeRia.value.getSettings().recurringAchEnabled;

        // For example, resubmitting a non-recurring ACH payment hides the row and keeps
        // `recurring` false, even with recurring ACH enabled.
        if ( ( isWire && canRecurWire )
            || ( isAch && canRecurAch && ( !isResubmit || this.paymentData.recurring ) ) ) {
            recurrenceField.setRowVisibility( View.VISIBLE );
            // A reset selects the first termination type and frequency. The method listener asks
            // for this, and the resubmit path does not.
            if ( resetData ) {
                this.recurrenceField.terminationTypeComponent.selectFirst();
                this.recurrenceField.frequencyComponent.selectFirst();
            }
        } else {
            this.recurrenceField.setRowVisibility( View.GONE );
            paymentData.recurring = false;
            paymentData.setSchedule( null );
        }

    }

    @Override
    public void onRowsReady(
        boolean newContent ) {

        // Order matters: payee, then method, type, offset accounts, currency, date, recurrence,
        // memo and amount. Later steps read what earlier ones write into `paymentData`.
        setupPayeeSection();

        if ( isResubmit ) {

            // Resubmit shows the stored method read-only, so `paymentData.paymentOption` must be
            // non-null.
            this.methodSpinner.setRowVisibility( View.GONE );

            this.methodNonEditField.setRowVisibility( View.VISIBLE );
            this.methodNonEditField.setText( this.paymentData.paymentOption.name );

            loadOriginIds( this.paymentData.paymentOption );

            updateRecurrenceVisibility( false );

        } else {

            // The originating id stays hidden for a new payment until `loadOriginIds` gets a
            // method.
            this.originIdSpinner.setRowVisibility( View.GONE );
            this.methodNonEditField.setRowVisibility( View.GONE );

            this.methodSpinner.setRowVisibility( View.VISIBLE );
            this.methodSpinner.setError( ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_error_required_method_txt ) );
            this.methodSpinner.setIncludeEmptyItem( true );

            PaymentGroups paymentGroups = App.instance.getListener().fenbeRia.value.getGroups();

            List<PaymentOption> options = null;

            // Uses the same payee-flag rules as `populatePaymentMethods`, but with the spinner's
            // current payee rather than `paymentData.payee`.
            if ( payeeSpinner.getValue() != null ) {
                PayeeRecord value = this.payeeSpinner.getValue();
                options = new ArrayList<>();
                methodSpinner.setEditable( true );
                for ( PaymentOption option : App.instance.getListener().fenbeRia.value.getPaymentOptions() ) {
                    if ( value.foreign ) {
                        if ( value.wire
                            && option.getOptionKey().equals( "I_Wire" ) ) {
                            options.add( option );
                        }
                    } else {
                        if ( value.ach
                            && option.getOptionKey().equals( "ACH" ) ) {
                            options.add( option );
                        } else if ( value.wire
                            && option.getOptionKey().equals( "Wire" ) ) {
                            options.add( option );
                        }
                    }
                }
                methodSpinner.setItems( paymentGroups.filterPaymentOptions( options ) );
            }

            // A method selection first refreshes origin ids. A null selection stops there.
            this.methodSpinner.getSelectionObservable().subscribe( newSelection -> {

                loadOriginIds( newSelection );

                if ( newSelection == null ) {
                    return;
                }

                for ( PaymentOption paymentOption : App.instance.getListener().fenbeRia.value.getPaymentOptions() ) {

                    // Swaps in the global option with the same key, using a case-sensitive match,
                    // and resets the recurrence selections.
                    if ( paymentOption.getOptionKey().equals( newSelection.getOptionKey() ) ) {

                        this.paymentData.paymentOption = paymentOption;

                        updateRecurrenceVisibility( true );

                    }

                }

                // Each following call reads the `paymentOption` just stored. The date is cleared
                // because its range depends on the method, and the memo limit is updated for the
                // new method.
                updateTypeSpinner( this.paymentData.paymentOption );
                updateOffsetAccounts( this.paymentData.payee );
                updateWireFields( this.paymentData.paymentOption.getOptionKey() );
                resetDate();
                updateMemoLimit(paymentData.paymentOption.getOptionKey());

            } );

        }

        // Uses the stored method as the preselection, which is null for a new payment.
        populatePaymentMethods( this.paymentData.paymentOption );

        // Hidden by default, and shown below only when the method spinner already holds an ACH
        // option.
        typeSpinner.setRowVisibility( View.GONE );
        typeSpinner.setError( ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_error_required_type_txt ) );

        if ( methodSpinner.getValue() != null ) {

            String optionKey = this.methodSpinner.getValue().getOptionKey();

            if ( optionKey != null
                && optionKey.equalsIgnoreCase( "ACH" ) ) {

                typeSpinner.setRowVisibility( View.VISIBLE );

            }

        }

        // Debit comes first, then credit. Other code compares type values by these localized
        // labels.
        ArrayList<String> typeList = new ArrayList<>();
        typeList.add(
            ResourceProvider.instance.getText(
                R.string.alias_retail_plus_create_payment_type_debit_txt ) );
        typeList.add(
            ResourceProvider.instance.getText(
                R.string.alias_retail_plus_create_payment_type_credit_txt ) );
        typeSpinner.setItems( typeList );

        // A type change on an ACH payment stores the label and credit flag. Any other state forces
        // debit. The date is then cleared because the ACH date range depends on the type.
        typeSpinner.getSelectionObservable().subscribe( ( newSelection ) -> {

            if ( newSelection != null
                && this.paymentData.paymentOption != null
                && this.paymentData.paymentOption.getOptionKey().equals( "ACH" ) ) {
                this.paymentData.setTransactionType( newSelection );
                if ( newSelection.equalsIgnoreCase(
                    ResourceProvider.instance.getText(
                        R.string.alias_retail_plus_create_payment_type_debit_txt ) ) ) {
                    this.paymentData.credit = false;
                } else {
                    this.paymentData.credit = true;
                }
            } else {
                this.paymentData.setTransactionType(
                    ResourceProvider.instance.getText(
                        R.string.alias_retail_plus_create_payment_type_debit_txt ) );
                this.paymentData.credit = false;
            }

            resetDate();

        } );

        if ( isResubmit && this.paymentData.paymentOption != null ) {
            updateTypeSpinner( this.paymentData.paymentOption );
        }

        // This runs for every payment. With a null method it hides the type row and forces debit.
        updateTypeSpinner( this.paymentData.paymentOption );

        // The unbalanced text is set once here. `updateOffsetAccounts` decides when the row is
        // shown.
        this.offsetAccountNonEditField.setRowVisibility( View.GONE );
        this.offsetAccountNonEditField.setText( ResourceProvider.instance.getText( R.string.alias_retail_plus_create_payment_unbalanced_from_account_txt ) );

        // Loads every account of any type. `updateOffsetAccounts` narrows the list per method.
        this.offsetAccounts =
            App.instance.getListener().getItemsByType( TransactionType.ALL );

        offsetAccountSpinner.setItems( offsetAccounts );

        offsetAccountSpinner.setIncludeEmptyItem( true );

        offsetAccountSpinner.addValidator( new FromAccountValidator( this ) );

        offsetAccountSpinner.getSelectionObservable().subscribe(
            selectionFrom -> {

                if ( selectionFrom != null ) {
                    // A picked account writes its number, and its nickname as `id`, into the
                    // payment. Clearing the selection keeps the previous values.
                    paymentData.account = selectionFrom;
                    paymentData.accountNumber = selectionFrom.accountNumber;
                    paymentData.id = selectionFrom.nickname;
                }

            } );

        // The account spinner stays locked until both payee and method are known.
        this.offsetAccountSpinner
            .setEditable( this.paymentData.payee != null && this.paymentData.paymentOption != null );

        if ( isResubmit ) {
            updateOffsetAccounts( this.paymentData.payee );
            // The stored account is looked up by its number and selected after the filtered list
            // is loaded.
            this.offsetAccountSpinner.setValue( App.instance.getListener().findItem( paymentData.accountNumber ) );
        }

        updateOffsetAccounts( this.paymentData.payee );
        updateCurrencies();

        // The date stays disabled until the calendar info is loaded
        if ( newContent && !isResubmit ) {
            dateField.setWidgetEnabled( false );
        }
        // A stored date is shown and enabled even before `calendarInfo` arrives. Without one, the
        // date unlocks only when the calendar, payee and method are all present.
        if ( this.paymentData.effectiveDate != null ) {
            dateField.setWidgetEnabled( true );
            dateField.setDate( this.paymentData.effectiveDate );
        } else if ( this.calendarInfo != null
            && this.paymentData.payee != null
            && this.paymentData.paymentOption != null ) {
            dateField.setWidgetEnabled( true );
        }

        refreshRecurrenceOptions();

        memoField.setText(this.paymentData.memo);

        // With no method the empty key sets the memo limit to 0, so the length check is off.
        updateMemoLimit(paymentData.paymentOption != null ? paymentData.paymentOption.getOptionKey() : "");

        BigDecimal amount = paymentData.amount;
        // A stored amount is put back into the field. A null amount leaves the field empty.
        if ( amount != null ) {
            amountField.setAmount( amount );
        }

    }

    /**
     * Keys are matched case-sensitively: "ACH" gets 80 characters, "Wire" or "I_Wire" gets 140,
     * and anything else, including null, gets 0.
     */
    public final void updateMemoLimit(String option) {
        if (option != null && option.equals("ACH")) {
            memoField.setMaxLength(80);
        } else if (option != null && option.equals("Wire")
            || option != null && option.equals("I_Wire")) {
            memoField.setMaxLength(140);
        } else {
            memoField.setMaxLength(0);
        }
    }

    /**
     * Rejects null, Saturdays when `enabled` is set, Sundays when `visible` is set, and any date
     * in `calendarInfo.dates`. `calendarInfo` and its date list must be loaded. For example, a
     * Saturday with `enabled` true returns false.
     */
    public final boolean isDateAllowed( Date date ) {
        if ( date == null ) {
            return false;
        }
        boolean includeSats = this.calendarInfo.enabled;
        boolean includeSuns = this.calendarInfo.visible;

        Calendar cal = Calendar.getInstance();
        cal.setTime( date );
        int dayOfWeek = cal.get( Calendar.DAY_OF_WEEK );

        if ( ( includeSats ) && ( Calendar.SATURDAY == dayOfWeek ) ) {
            return false;
        }
        if ( ( includeSuns ) && ( Calendar.SUNDAY == dayOfWeek ) ) {
            return false;
        }

        for ( Date date1 : this.calendarInfo.dates ) {
            // `cal.getTime()` is the same instant as `date`, so a blocked date matches only at the
            // identical millisecond, not anywhere on the same calendar day.
            if ( date1.compareTo( cal.getTime() ) == 0 ) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent intent ) {
        // Results from the payee creation screen (code 2) only reset the payee spinner. Every code
        // except 1 then goes to the superclass.
        if ( requestCode != 1 ) {
            if ( requestCode == 2 ) {
                payeeSpinner.selectFirst();
            }
            super.onActivityResult( requestCode, resultCode, intent );
        } else {
            // From the submit screen, result 1 forwards the result text as snackbar text with
            // result code 500, and result 2 forwards it as result text with code 2. Both need a
            // non-null intent, and both finish this screen. Any other result keeps it open.
            if ( resultCode == 1 ) {
                Intent result = new Intent();
                result.putExtra( "com.dortevik.extra.SNACKBAR_TEXT",
                    intent.getSerializableExtra( "com.dortevik.extra.RESULT_TEXT" ) );
                setResult( 500, result );
            } else {
                if ( resultCode != 2 ) {
                    return;
                }
                Intent result = new Intent();
                result.putExtra( "com.dortevik.extra.RESULT_TEXT",
                    intent.getSerializableExtra( "com.dortevik.extra.RESULT_TEXT" ) );
                setResult( 2, result );
            }
            finish();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // An empty payment is replaced by the intent's payment and then by saved state, so a
        // restored screen keeps the user's edits over the original.
        paymentData = new ScheduledPayment();
        if ( getIntent().hasExtra( INTENT_PAYMENT ) ) {
            paymentData = (ScheduledPayment) getIntent().getSerializableExtra( INTENT_PAYMENT );
        }
        if ( savedInstanceState != null ) {
            paymentData = (ScheduledPayment) savedInstanceState.getSerializable( INTENT_PAYMENT );
        } else {
            // Requests go out only on a fresh start. After recreation the calendar and limits come
            // back through `onRestoreInstanceState` instead.
            if ( this.fromAccounts == null || this.fromAccounts.isEmpty() ) {
                requestLimits();
            }
            requestAccounts();
        }
    }

    @Override
    public void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
        // Reads back the calendar and limit objects under the same keys `onSaveInstanceState`
        // writes.
        calendarInfo = (DateBounds) savedInstanceState.getSerializable( "com.dortevik.extra.PAYMENT_CAL_INFO" );
        amountLimitInfo = (AchTransactionLimits) savedInstanceState.getSerializable( "com.dortevik.extra.PAYMENT_AMOUNT_LIMITS_INFO" );
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // Field values are copied into `paymentData` first, so the saved payment matches what is
        // on screen.
        collectFormData();
        outState.putSerializable( INTENT_PAYMENT, paymentData );
        outState.putSerializable( "com.dortevik.extra.PAYMENT_CAL_INFO", calendarInfo );
        outState.putSerializable( "com.dortevik.extra.PAYMENT_AMOUNT_LIMITS_INFO", amountLimitInfo );
    }

    /**
     * The intent key used both for the incoming payment and for the one sent to the submit screen.
     */
    private static final String INTENT_PAYMENT = "com.dortevik.extra.PAYMENT";

    /**
     * The following keys name the form rows passed to the row factory methods in `buildRows`.
     */
    private static final String SPINNER_PAYEE = "recipient";

    private static final String SPINNER_METHOD = "method";

    private static final String SPINNER_TYPE = "type";

    private static final String SPINNER_ORIGIN = "origin_id";

    private static final String SPINNER_CURRENCY = "currency";

    private static final String ENTRY_FROM_1 = "offset_account";

    private static final String ENTRY_FROM_2 = "offset_account_non_edit";

    private static final String ENTRY_PAYEE_2 = "recipient_non_edit";

    private static final String ENTRY_METHOD_2 = "method_non_edit";

    private static final String ENTRY_AMOUNT = "amount";

    private static final String DATE_FIELD = "date";

    private static final String RECURRENCE = "recurrence";

    private static final String MEMO_FIELD = "memo";

    private static final String INTENT_IS_RESUBMIT = "com.dortevik.extra.IS_RESUBMIT";
}
