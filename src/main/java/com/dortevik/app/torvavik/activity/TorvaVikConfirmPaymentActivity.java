/*
 * Confirmation screen for a bill payment. loadContent reads the payment and edit flag from the
 * intent and adds rows for the image or payee, amount, source account, dates, frequency, delivery
 * method, non-business-day option and memo, each only when its data applies. The confirm button
 * picks one of four requests from the edit flag and payment.isEditable(), all sent through the
 * call manager. onResult handles the replies by request code: on success it flags the shared menu
 * data stale, returns the response text as the snackbar extra with result code 500 and finishes,
 * and on failure it shows the text as an error.
 */
package com.dortevik.app.torvavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.payments.Payment;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;
import app.alias.ResourceProvider;
import app.api.request.CreateOneTimePaymentTask;
import app.api.request.SchedulePaymentRequest;
import app.api.request.UpdateBillPaymentScheduleRequest;
import app.api.request.UpdateOneTimeBillPaymentTask;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.res.Analytics;
import text.format.DateFormats;
import text.format.MoneyFormats;
import app.util.StringUtils;

import java.math.BigDecimal;
import java.util.Date;

public class TorvaVikConfirmPaymentActivity extends TemplateActivity
{
    /**
     * Payment
     */
    public Payment payment;

    /**
     * Whether an existing payment is being edited.
     */
    public boolean editPayment;

    /**
     * Returns the resource provided toolbar title string.
     */
    @Override
    public String getToolbarTitle ()
    {
        return ResourceProvider.instance.getText( R.string.alias_allied_billpay_screentitle_confirmpayment_txt );
    }

    @Override
    public void loadContent ()
    {
        //Extract our Payment from our intent, as well as any relevent extras.
        this.payment = (Payment) this.getIntent().getSerializableExtra( "extra.PAYMENT" );
        // These extra keys lack the package prefix used by the payee screens, so a sender must use
        // exactly these names; a missing edit extra means false.
        this.editPayment = this.getIntent().getBooleanExtra( "extra.EDIT_PAYMENT", false );

        //Show the submitted image for an expired payment that is not being edited.
        if ( ! this.editPayment && this.payment.expired )
        {
            String imagePath = this.getIntent().getStringExtra( "extra.IMAGE" );
            this.addPicture( ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_submitted_image_label_txt), imagePath );
        }

        this.addRawAmount( ResourceProvider.instance.getText(R.string.alias_io_form_amount_label_txt), this.payment.amount );


        String payFromLabel = ResourceProvider.instance.getText( R.string.alias_allied_billpay_pay_from_label_txt );

        // Without a bank account, the reference id is shown as plain text in the pay-from row
        // instead.
        if ( this.payment.bankAccount != null )
        {
            this.addAccount( payFromLabel, this.payment.bankAccount );
        }
        else
        {
            this.addTextValue( payFromLabel, this.payment.referenceId );
        }

        // This condition is the negation of the image condition above, so exactly one of the
        // submitted image or the pay-to row is shown.
        if ( this.editPayment || ! this.payment.expired )
        {
            String payToLabel = ResourceProvider.instance.getText( R.string.alias_allied_billpay_pay_to_label_txt );

            String payToText;
            // For example, name A, account display 1234 and display name Home give "A 1234" with
            // "Home" on a second line; a null or empty display name drops the second line.
            if ( this.payment.payee.displayName != null && ! (this.payment.payee.displayName.isEmpty()) )
            {
                payToText = this.payment.payee.name + " " + this.payment.payee.accountNumberDisplay + "\n" + this.payment.payee.displayName;
            }
            else
            {
                payToText = this.payment.payee.name + " " + this.payment.payee.accountNumberDisplay;
            }

            this.addTextValue( payToLabel, payToText );
        }

        String paymentDateLabel = ResourceProvider.instance.getText( R.string.alias_allied_billpay_payment_date_label_txt );
        // When isSendOnDate is true, nextDate is the send date and recurrence.date the
        // delivered-by date; when false the two swap. Both texts are joined with a newline into
        // one row under the payment date label.
        String paymentDateText;
        String deliverDateText;
        //The session setting decides which date is shown as send date and which as delivered-by date.
        if ( App.instance.getListener().menu.value.isSendOnDate() )
        {
            StringBuilder sendDateBuilder = new StringBuilder();
            StringUtils.appendText( ResourceProvider.instance, R.string.alias_allied_billpay_payment_send_date_label_txt, sendDateBuilder, ": " );
            paymentDateText = sendDateBuilder
                    .append( DateFormats.formatMedium( this.payment.nextDate.getTime() ) )
                    .toString();

            StringBuilder deliverDateBuilder = new StringBuilder();
            StringUtils.appendText( ResourceProvider.instance, R.string.alias_allied_billpay_payment_delivered_by_date_label_txt, deliverDateBuilder, ": " );
            deliverDateText = deliverDateBuilder
                    .append( DateFormats.formatMedium( this.payment.recurrence.date ) )
                    .toString();
        }
        else
        {
            StringBuilder sendDateBuilder = new StringBuilder();
            StringUtils.appendText( ResourceProvider.instance, R.string.alias_allied_billpay_payment_send_date_label_txt, sendDateBuilder, ": " );
            paymentDateText = sendDateBuilder
                    .append( DateFormats.formatMedium( this.payment.recurrence.date ) )
                    .toString();

            StringBuilder deliverDateBuilder = new StringBuilder();
            StringUtils.appendText( ResourceProvider.instance, R.string.alias_allied_billpay_payment_delivered_by_date_label_txt, deliverDateBuilder, ": " );
            deliverDateText = deliverDateBuilder
                    .append( DateFormats.formatMedium( this.payment.nextDate.getTime() ) )
                    .toString();
        }

        this.addTextValue( paymentDateLabel, paymentDateText + "\n" + deliverDateText );

        //Schedule with an end condition.
        if ( payment.schedule != null && payment.schedule.terminateCondition != null )
        {
            // A null schedule or a schedule with a null terminate condition goes to the else
            // branch below instead.
            TerminateCondition.TerminateOption option = payment.schedule.terminateCondition.condition;
            Object terminal = payment.schedule.terminateCondition.value;
            NamedItem freq = payment.schedule.frequency;

            String frequency = "";
            // The switch uses the enum's ordinal, so reordering TerminateOption's constants
            // changes which branch each option takes. Cases 1 and 2 add no frequency row at all
            // when the terminal value is null.
            switch ( option.ordinal() )
            {
                //Terminal value is shown as is.
                case 1:
                    if ( terminal != null )
                    {
                        // For example, frequency Monthly, option label L and terminal 6 give
                        // "Monthly" with "L: 6" on a second line.
                        frequency = freq.itemName + "\n" + option.label + ": " + String.valueOf( terminal );
                        this.addTextValue( ResourceProvider.instance.getText( R.string.alias_allied_billpay_payment_frequency_label_txt ), frequency );
                    }
                    break;

                //Terminal value is a date.
                case 2:
                    if ( terminal != null )
                    {
                        // The terminal value is cast to Date, so for this option it must hold a
                        // Date or the cast throws ClassCastException.
                        frequency = freq.itemName + "\n" + option.label + ": " + DateFormats.formatMedium( (Date) terminal );
                        this.addTextValue( ResourceProvider.instance.getText( R.string.alias_allied_billpay_payment_frequency_label_txt ), frequency );
                    }
                    break;

                default:
                    // Any other option shows the frequency name and the option label without a
                    // value.
                    frequency = freq.itemName + "\n" + option.label;
                    this.addTextValue( ResourceProvider.instance.getText( R.string.alias_allied_billpay_payment_frequency_label_txt ), frequency );
                    break;
            }
        }
        //Schedule without an end condition.
        else
        {
            // With no schedule at all, no frequency row is added.
            if ( this.payment.schedule != null )
            {
                this.addTextValue( ResourceProvider.instance.getText( R.string.alias_allied_billpay_payment_frequency_label_txt ), this.payment.schedule.frequency.itemName );
            }
        }

        String deliveryMethodLabel = ResourceProvider.instance.getText( R.string.alias_allied_billpay_payment_delivery_method_label_txt );
        // The check compares formatted strings, ignoring case, so any total that formats the same
        // as zero counts as zero; for example, a zero total gives just the label, and any other
        // total gives "label (total)".
        String deliveryMethodText;
        //Show the amount only when it is not zero.
        if ( !this.payment.recurrence.formatTotal().equalsIgnoreCase( MoneyFormats.formatAmount( BigDecimal.ZERO ) ) )
        {
            deliveryMethodText = this.payment.recurrence.label + " (" + this.payment.recurrence.formatTotal() + ")";
        }
        else
        {
            deliveryMethodText = this.payment.recurrence.label;
        }

        this.addTextValue( deliveryMethodLabel, deliveryMethodText );

        // The non-business-day row needs both an editable payment and a set option.
        if ( payment.isEditable() ){

            if (  payment.nonBusinessDayOption != null ) {

                String nonBusinessDayLabel = ResourceProvider.instance.getText( R.string.alias_allied_billpay_payment_non_business_label_txt );
                String nonBusinessDayText = payment.nonBusinessDayOption.getName();

                this.addTextValue( nonBusinessDayLabel, nonBusinessDayText );
            }
        }

        if ( this.payment.memo != null && ! this.payment.memo.isEmpty() )
        {
            // A null or empty memo adds no row.
            String memoLabel = ResourceProvider.instance.getText( R.string.alias_allied_billpay_payment_memo_label_txt );
            this.addTextValue( memoLabel, this.payment.memo );
        }

        ActionButton.Builder confirmButton = new ActionButton.Builder();

        confirmButton.setType( ActionButton.ActionType.CONFIRM );
        // The four cases are these. Editing and editable calls deletePayment, which sends
        // UpdateBillPaymentScheduleRequest. Editing and not editable calls cancelPayment, which
        // sends UpdateOneTimeBillPaymentTask. New and editable calls submitPayment, which sends
        // SchedulePaymentRequest. New and not editable sends CreateOneTimePaymentTask here. Each
        // reply reaches onResult.
        confirmButton.clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick ( View v )
            {
                //User is editing.
                if ( TorvaVikConfirmPaymentActivity.this.editPayment )
                {
                    //We're just editing an existing one.
                    if ( TorvaVikConfirmPaymentActivity.this.payment.isEditable() )
                    {
                        TorvaVikConfirmPaymentActivity.this.deletePayment();
                    }
                    else
                    {
                        TorvaVikConfirmPaymentActivity.this.cancelPayment();
                    }
                }
                else
                {
                    if ( TorvaVikConfirmPaymentActivity.this.payment.isEditable() )
                    {
                        TorvaVikConfirmPaymentActivity.this.submitPayment();
                    }
                    else
                    {
                        if ( TorvaVikConfirmPaymentActivity.this.payment.expired )
                        {
                            // The analytics level logged depends on whether the payment is
                            // expired.
                            Analytics.getReporter().logLevel( 1391 );
                        }
                        else
                        {
                            Analytics.getReporter().logLevel( 2179 );
                        }

                        CreateOneTimePaymentTask task = new CreateOneTimePaymentTask( TorvaVikConfirmPaymentActivity.this.payment );
                        TorvaVikConfirmPaymentActivity.this.getCallManager().loadRequest( false, task, false );
                    }
                }
            }
        };

        this.addActionButton( confirmButton.build() );
    }


    /**
     * Submits our created payment.
     */
    public final void submitPayment ()
    {
        Analytics.getReporter().logLevel( 2179 );
        // Called from the confirm button for a new editable payment; the reply arrives in
        // onResult.
        SchedulePaymentRequest task = new SchedulePaymentRequest( this.payment );
        this.getCallManager().loadRequest( false, task, false );
    }


    /**
     * Submits the edited one-time payment.
     */
    public final void cancelPayment ()
    {
        Analytics.getReporter().logLevel( 2175 );
        // Called from the confirm button for an edited payment that isEditable() reports as not
        // editable.
        UpdateOneTimeBillPaymentTask task = new UpdateOneTimeBillPaymentTask( this.payment );
        this.getCallManager().loadRequest( false, task, false );
    }


    /**
     * Submits the edited payment schedule.
     */
    public final void deletePayment ()
    {
        Analytics.getReporter().logLevel( 2175 );
        // Called from the confirm button for an edited payment that isEditable() reports as
        // editable.
        UpdateBillPaymentScheduleRequest request = new UpdateBillPaymentScheduleRequest( this.payment );
        this.getCallManager().loadRequest( false, request, false );
    }


    @Override
    public void onResult ( int requestCode, int result, Bundle data )
    {
        super.onResult( requestCode, result, data );

        // Declared once for the whole switch so both success branches assign the same variable.
        Intent returnIntent = null;

        // Codes 2 and 3 share handling, as do codes 4 and 5. Success in each group returns the
        // same result, while failure shows showErrorMessage in the first group and a persistent
        // error in the second. Unlisted codes and results other than 200 and 201 do nothing, and
        // data is read without a null check.
        switch ( requestCode )
        {
            //Creating payment.
            case 2:
            case 3:

                switch ( result )
                {
                    case 200:
                        App.instance.getListener().menu.stale = true;

                        // Only in the creating group does success log an extra analytics level,
                        // and only for an expired payment.
                        if ( this.payment.expired )
                        {
                            Analytics.getReporter().logLevel( 1393 );
                        }

                        returnIntent = new Intent();
                        returnIntent.putExtra( "com.dortevik.extra.SNACKBAR_TEXT", data.getString( Intent.EXTRA_TEXT ) );
                        TorvaVikConfirmPaymentActivity.this.setResult( 500, returnIntent );

                        TorvaVikConfirmPaymentActivity.this.finish();
                        break;

                    case 201:
                        TorvaVikConfirmPaymentActivity.this.showErrorMessage( data.getString( Intent.EXTRA_TEXT ) );
                        break;
                }

                break;


            case 4:
            case 5:

                switch ( result )
                {
                    case 200:

                        App.instance.getListener().menu.stale = true;

                        returnIntent = new Intent();
                        returnIntent.putExtra( "com.dortevik.extra.SNACKBAR_TEXT", data.getString( Intent.EXTRA_TEXT ) );
                        TorvaVikConfirmPaymentActivity.this.setResult( 500, returnIntent );

                        TorvaVikConfirmPaymentActivity.this.finish();
                        break;

                    case 201:
                        TorvaVikConfirmPaymentActivity.this.showPersistentError( data.getString( Intent.EXTRA_TEXT ) );
                        break;
                }

                break;
        }
    }

}
