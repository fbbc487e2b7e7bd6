/*
 * Shows a read-only summary of a bill payment built entirely from intent extras, then sends it
 * when the user confirms. loadContent copies the extras into paymentDetails, deliveryOption and
 * recurringParams, adds the display rows, and attaches a confirm button. Both the button and
 * onRequestDataReceived send an UpdateBillPaymentRequest when the screen is a resubmit and a
 * CreateIpayBillPaymentTask otherwise, each built from the same three fields. onResult treats
 * request ids 8 and 9 alike: code 200 returns result 1 with the response text and closes the
 * screen, and 201 shows a persistent error.
 */
package com.dortevik.app.billpayipay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.CreateIpayBillPaymentTask;
import app.api.request.UpdateBillPaymentRequest;
import app.request.PayeeIdsRequest;
import app.bank.core.model.billpay.FundingAccount;
import app.bank.core.model.billpay.BankAccount;
import app.bank.core.model.billpay.Category;
import app.bank.core.model.billpay.Payment;
import app.bank.core.model.billpay.Subcategory;
import bank.payments.network.BucketEntry;
import app.payments.model.payee.Payee;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.template.model.ActionButton.ActionType;
import app.res.Analytics;
import text.format.DateFormats;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillPayIpaySubmitPayment extends TemplateActivity {
    /**
     * Assembled once in loadContent and sent as-is by both the create and the update request.
     */
    public Payment       paymentDetails;
    public BucketEntry   deliveryOption;
    /**
     * Sent through PayeeIdsRequest.toIdsJson with either request; loadContent iterates it, so the
     * RECURRING_PARAMS extra must be present.
     */
    public List<Subcategory> recurringParams;
    /**
     * Read from the NEXT_ONLY extra and passed only to the update request.
     */
    public boolean       isNextOnly;
    public boolean       isResubmit;
    /**
     * Medium date format used for both the start date and the delivery option's date.
     */
    public final DateFormat dateFormat = DateFormats.newMediumFormat();

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText( R.string.alias_dashboard_screentitlesubmitbillpayment_txt );
    }

    @Override
    public void loadContent() {
        // Both flags default to false when the extra is absent.
        isResubmit = getIntent().getBooleanExtra( "com.dortevik.extra.RESUBMIT", false );
        isNextOnly = getIntent().getBooleanExtra( "com.dortevik.extra.NEXT_ONLY", false );

        Payee          recurrence     = (Payee) getIntent().getSerializableExtra( "com.dortevik.extra.RECURRENCE" );
        Category       frequency     = (Category) getIntent().getSerializableExtra( "com.dortevik.extra.FREQUENCY" );
        BankAccount              payee         = (BankAccount) getIntent().getSerializableExtra( "com.dortevik.extra.PAYEE" );
        FundingAccount          account       = (FundingAccount) getIntent().getSerializableExtra( "com.dortevik.extra.ACCOUNT" );

        paymentDetails = new Payment();
        paymentDetails.startDate = (Date) getIntent().getSerializableExtra( "com.dortevik.extra.DATE" );
        paymentDetails.amount = (BigDecimal) getIntent().getSerializableExtra( "com.dortevik.extra.AMOUNT" );
        // The FREQUENCY extra is dereferenced here, so it must be supplied; its categoryId is
        // later compared with "Once" to choose the frequency text.
        paymentDetails.frequency = frequency.categoryId;
        // Accepts any Serializable and keeps its toString form, or null when the extra is missing;
        // for example, an Integer 12 becomes "12".
        paymentDetails.numberOfPayments =
                getIntent().getSerializableExtra( "com.dortevik.extra.NUMBER_OF_PAYMENTS" ) == null ? null : getIntent().getSerializableExtra( "com.dortevik.extra.NUMBER_OF_PAYMENTS" )
                        .toString();
        paymentDetails.endDate = (Date) getIntent().getSerializableExtra( "com.dortevik.extra.END_DATE" );
        // The memo goes into both note and memo; note alone decides whether a memo row is shown.
        paymentDetails.note = paymentDetails.memo = getIntent().getStringExtra( "com.dortevik.extra.MEMO" );
        // The ACCOUNT extra is dereferenced here and the PAYEE extra for the To row, so both must
        // be supplied in either mode.
        paymentDetails.accountNumber = account.accountNumber;
        // On resubmit the PAYMENT_ID extra is stored in paymentId and payeeId is left unset.
        // Otherwise the payee's accountId is used.
        if ( isResubmit ) {
            paymentDetails.paymentId = getIntent().getStringExtra( "com.dortevik.extra.PAYMENT_ID" );
        } else {
            paymentDetails.payeeId = payee.accountId;
        }

        deliveryOption = (BucketEntry) getIntent().getSerializableExtra( "com.dortevik.extra.DELIVERY_OPTION" );
        recurringParams = (ArrayList<Subcategory>) getIntent().getSerializableExtra( "com.dortevik.extra.RECURRING_PARAMS" );

        addRawAmount( ResourceProvider.instance.getText( R.string.alias_scheduletransfer_amountdisplay_txt ), paymentDetails.amount );
        addTextValue( ResourceProvider.instance.getText( R.string.alias_billpayipay_create_payment_label_from_txt ), account.name + " " + account.description );
        addTextValue( ResourceProvider.instance.getText( R.string.alias_billpayipay_create_payment_label_to_txt ), payee.getName() + " " + payee.description );
        Subcategory boaParam = null;
        String recurringParamsStr = "";
        // Entries whose subcategoryId is "boa" in any letter case are kept aside; if several
        // match, the last one wins. Every other entry adds a "name: firstPayee" line, so one entry
        // named Week whose first payee prints as 2 adds "Week: 2\n".
        for ( Subcategory param : recurringParams ) {
            if ( param.subcategoryId.equalsIgnoreCase( "boa" ) ) boaParam = param;
            else{
                recurringParamsStr = new StringBuilder().append( recurringParamsStr ).append(param.name).append( ": " ).append(param.payees.get( 0 )).append( "\n" ).toString();
            }
        }
        // Recurring frequencies show the frequency name, the parameter lines and the recurrence
        // name. The payment count is appended only when it is non-empty and the recurrence id is
        // "UntilTotalPaymentsMade", giving for example "Monthly\nWeek: 2\nUntil: 12". "Once" shows
        // the name alone and never reads the recurrence.
        if(!paymentDetails.frequency.equals( "Once" )) {
            if ( ! TextUtils.isEmpty( paymentDetails.numberOfPayments ) && recurrence.getId().value.equals( "UntilTotalPaymentsMade" ) ) {
                addTextValue( ResourceProvider.instance.getText( R.string.alias_billpayipay_create_payment_label_frequency_txt ),
                        frequency.name + "\n" + recurringParamsStr + recurrence.name + ": " +
                                paymentDetails.numberOfPayments );
            } else {
                addTextValue( ResourceProvider.instance.getText( R.string.alias_billpayipay_create_payment_label_frequency_txt ),frequency.name + "\n" + recurringParamsStr+ recurrence.name );
            }
        }else{
            addTextValue( ResourceProvider.instance.getText( R.string.alias_billpayipay_create_payment_label_frequency_txt ), frequency.name );
        }
        // The delivery day row shows the name of the first payee of the "boa" entry and appears
        // only when one was found.
        if(boaParam != null)
            addTextValue( ResourceProvider.instance.getText( R.string.alias_billpayipay_payment_label_delivery_day_txt ), boaParam.payees.get( 0 ).name );

        String firstDate = null;
        String bottomDate = null;

        // The ACH permission switches the labels only, to delivered-by and estimated-send-date;
        // both branches format the same startDate and deliveryOption.date.
        if(App.instance.getListener().preferences.value.permissions.achEnabled){
            firstDate = new StringBuilder().append( ResourceProvider.instance.getText( R.string.alias_billpayipay_create_payment_label_delivered_by_date_txt ) )
                    .append( ": " )
                    .append( dateFormat.format( paymentDetails.startDate ) )
                    .toString();

            if(deliveryOption.date != null){
                bottomDate = new StringBuilder().append( ResourceProvider.instance.getText( R.string.alias_billpayipay_create_payment_label_estimated_send_date_txt ) )
                        .append( ": " )
                        .append( dateFormat.format( deliveryOption.date ) )
                        .toString();
            }

        }else {
            firstDate = new StringBuilder().append( ResourceProvider.instance.getText( R.string.alias_billpayipay_create_payment_label_start_date_txt ) )
                    .append( ": " )
                    .append( dateFormat.format( paymentDetails.startDate ) )
                    .toString();

            if ( deliveryOption.date != null ) {
                bottomDate = new StringBuilder().append( ResourceProvider.instance.getText(
                        R.string.alias_billpayipay_create_payment_label_delivery_date_txt ) )
                        .append( ": " )
                        .append( dateFormat.format( deliveryOption.date ) )
                        .toString();
            }
        }

        // Both branches above set firstDate, so the delivery line is added on a new line when
        // deliveryOption has a date, and the start line stands alone otherwise.
        if(firstDate != null && bottomDate != null){
            firstDate = firstDate + "\n" + bottomDate;
        }else if(bottomDate != null){
            firstDate = bottomDate;
        }

        addTextValue(ResourceProvider.instance.getText(R.string.alias_billpay_payment_date_label_txt), firstDate);

        if(paymentDetails.note != null && !paymentDetails.note.isEmpty()){
            addTextValue(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_memo_txt), paymentDetails.note);
        }

        // The delivery label and formatted total rows have empty titles and appear only when wire
        // payments are enabled.
        if(App.instance.getListener().preferences.value.permissions.wireEnabled){
            addTextValue( "", deliveryOption.label );
        }

        if(App.instance.getListener().preferences.value.permissions.wireEnabled){
            addTextValue( "", deliveryOption.formatTotal() );
        }

        final ActionButton.Builder confirmButtonBuilder = new ActionButton.Builder();
        confirmButtonBuilder.setType( ActionType.CONFIRM );
        // Logs the analytics level, then uses the same create-or-update choice as
        // onRequestDataReceived.
        confirmButtonBuilder.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Analytics.getReporter().logLevel( 2108 );
                if(isResubmit)
                    getCallManager().loadRequest(false, new UpdateBillPaymentRequest(isNextOnly, PayeeIdsRequest.toIdsJson(recurringParams), paymentDetails), false );
                else
                    submitPayment();
            }
        };
        addActionButton( confirmButtonBuilder.build() );
    }

    /**
     * Submit the payment to the API
     */
    public final void submitPayment(){
        // Sends the create request. This is also used when the request data arrives and
        // isResubmit is not set.
        getCallManager().loadRequest( false, new CreateIpayBillPaymentTask(deliveryOption, PayeeIdsRequest.toIdsJson(recurringParams), paymentDetails), false );
    }


    @Override
    public void onRequestDataReceived( final Bundle data ) {
        // Sends the update request on a resubmit screen and the create request otherwise.
        if(isResubmit)
            getCallManager().loadRequest(false, new UpdateBillPaymentRequest(isNextOnly, PayeeIdsRequest.toIdsJson(recurringParams), paymentDetails), false );
        else
            submitPayment();
    }

    @Override
    public void onResult( final int requestId, final int resultCode, final Bundle data ) {

        super.onResult( requestId, resultCode, data );

        // Only request ids 8 and 9 are handled here; every other id is left to super.onResult.
        switch ( requestId ) {
            case 8:
            case 9:
                switch ( resultCode ) {
                    case 200:
                        // Flags the cached preferences as stale after a successful submit.
                        App.instance.getListener().preferences.stale = true;

                        final Intent res = new Intent();
                        // The response's EXTRA_TEXT is returned to the caller as RESULT_TEXT
                        // together with result code 1.
                        res.putExtra( "com.dortevik.extra.RESULT_TEXT", data.getString( Intent.EXTRA_TEXT ) );
                        setResult( 1, res );

                        finish();
                        break;
                    case 201:
                        showPersistentError( data.getString( Intent.EXTRA_TEXT ) );
                        break;
                }
                break;
        }
    }

}
