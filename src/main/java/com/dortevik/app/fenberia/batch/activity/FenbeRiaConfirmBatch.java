/*
 * Shows a batch of payees for review, lets the user hold single payees or all of them, edit
 * amounts and toggle prenote, and returns the batch to the caller. onContentReady reads the batch,
 * edit mode and resubmit flags from the intent and builds the list with its header and footer.
 * onResume either fetches the payees or reuses savedBatch, and onResult fills the adapter from a
 * fetch. Hold, prenote and edit changes all alter adapter.payees in place, and updateTotals copies
 * that list back into batch. The confirm button returns batch with the prenote flag as RESULT_OK.
 */
package com.dortevik.app.fenberia.batch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.GetBatchPayeesTask;
import app.payee.editvalue.EditBatchValueDialog;
import app.res.Analytics;
import app.fenberia.batch.PayeeListAdapter;
import app.ui.base.BaseActivity;
import app.users.Batch;
import app.users.PaymentItem;
import app.util.StringUtils;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FenbeRiaConfirmBatch extends BaseActivity
{
    /**
     * Formats both footer totals; updateTotals replaces the placeholder text set in
     * onContentReady.
     */
    public final NumberFormat currencyFormat = MoneyFormats.newAmountFormat();
    public LinearLayout footerView;
    public LinearLayout headerView;
    public ListView listView;
    public PayeeListAdapter adapter;
    /**
     * The batch from the launching intent; updateTotals overwrites its payees and amounts, and the
     * confirm button returns this object.
     */
    public Batch batch;
    public TextView debitTotalView, creditTotalView;
    /**
     * Payees from the last successful fetch, merged in edit mode; while non-null, onResume reuses
     * it instead of fetching again, and it is kept in the saved instance state.
     */
    public Batch savedBatch;
    public EditBatchValueDialog editDialog;
    public CheckBox prenoteCheckBox, holdAllCheckBox;
    /**
     * editMode turns on the merge in onResult; isResubmit disables the prenote check box.
     */
    public boolean editMode, isResubmit;
    /**
     * The fetched batch as received, before any merge.
     */
    public Batch selectedBatch;

    /**
     * Rebuilds batch.payees and both totals from the adapter. Held payees are skipped, and so are
     * payees whose amount is null, zero or negative. For example, credits of 10.00 and 5.50 plus a
     * held debit of 3.00 give a credit total of 15.50 and a debit total of 0.00. While prenote is
     * on, every non-held amount is zero, so items ends up empty.
     */
    public void updateTotals()
    {
        BigDecimal creditTotal = BigDecimal.ZERO;
        BigDecimal debitTotal = BigDecimal.ZERO;
        List<PaymentItem> selectedPayees = new ArrayList<>();

        for ( PaymentItem payeeItem : adapter.payees )
        {
            // don't include held payees, that aren't part of the request
            if ( payeeItem.held )
                continue;

            // Don't include anything that was entered as zero or less into the
            // batch request
            if ( payeeItem.amount == null || payeeItem.amount.compareTo( BigDecimal.ZERO )  <= 0 )
                continue;
            else if ( payeeItem.credit )
                creditTotal = creditTotal.add( payeeItem.amount != null ? payeeItem.amount : BigDecimal.ZERO );
            else
                debitTotal = debitTotal.add( payeeItem.amount != null ? payeeItem.amount : BigDecimal.ZERO );

            // Only payeeId, credit and amount are copied into the request item, so name,
            // displayAmount and held never reach batch.payees.
            PaymentItem paymentItem = new PaymentItem();
            paymentItem.payeeId = payeeItem.payeeId;
            paymentItem.credit = payeeItem.credit;
            paymentItem.amount = payeeItem.amount;
            selectedPayees.add( paymentItem );
        }

        // Update the payees of the batch
        batch.payees = selectedPayees;

        // The views show the same totals that are stored on the batch just below.
        creditTotalView.setText( currencyFormat.format( creditTotal ) );
        debitTotalView.setText( currencyFormat.format( debitTotal ) );

        // Set these totals on the model
        batch.creditAmount = creditTotal;
        batch.debitAmount = debitTotal;
    }

    /**
     * The fragment is looked up by the tag that onContentReady shows it under, so after recreation
     * the restored dialog is reused and subscribed to, not duplicated.
     */
    public final void setupEditDialog()
    {
        // Reuse the edit dialog fragment if it already exists
        editDialog = (EditBatchValueDialog) getSupportFragmentManager().findFragmentByTag( "edit_dialog" );
        if ( editDialog == null )
            editDialog = new EditBatchValueDialog();

        // Each payee emitted by the dialog replaces its row in the adapter; the subscription ends
        // at DESTROY.
        editDialog.payeeSubject.compose( bindUntilEvent( com.trello.rxlifecycle.android.ActivityEvent.DESTROY ) ).subscribe( payee -> {
            adapter.updatePayee( payee );

            // If any of the amounts are non-zero when prenote is checked, set prenote check box, to unchecked
            if ( ! payee.held && isPrenoteChecked() && payee.amount.compareTo( BigDecimal.ZERO ) > 0 )
                setPrenoteChecked( false );

            // Totals are recomputed after any prenote change so batch matches the edited list.
            updateTotals();
        });
    }

    /**
     * This checks whether all payees are selected (held), and if so, will display the check box as checked.  Note, nothing is altered
     *  in the list of payees
     */
    public void updateHoldAllCheckBox()
    {
        // Check if all items in the list of payees are held
        boolean allPayeesHeld = true;
        // An empty list leaves allPayeesHeld true, so the box is checked.
        for ( PaymentItem payee : adapter.payees )
            if ( payee.held == false )
                allPayeesHeld = false;

        // setChecked(true) goes through the normal listener, which fires only if the box was
        // unchecked and then holds every payee, all of which are already held.
        if ( allPayeesHeld )
            holdAllCheckBox.setChecked( true );
        else
        {
            // A no-op listener is installed before unchecking so setAllSelected(false) does not
            // run and release every payee; the real listener is put back right after.
            holdAllCheckBox.setOnCheckedChangeListener( ( buttonView, isChecked ) -> {} );
            holdAllCheckBox.setChecked( false );
            holdAllCheckBox.setOnCheckedChangeListener( ( buttonView, isChecked ) ->
            {
                setAllSelected( isChecked );
                updateTotals();
            } );
        }
    }

    /**
     * Sets held on every payee, so true holds all of them and false releases all of them; the list
     * is then redrawn.
     */
    public final void setAllSelected( boolean selectAll)
    {
        for ( PaymentItem payee : adapter.payees )
            payee.held = selectAll;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // No load is started while a progress dialog is showing.
        if ( ! hasShowingProgressDialog() )
        {
            // With nothing saved, the payees of batch are fetched through the call manager.
            if ( savedBatch == null )
                getCallManager().loadRequest( false, new GetBatchPayeesTask( batch ), false );
            else
            {
                // With a saved batch, the list and totals are rebuilt without a network call.
                adapter.setPayees( savedBatch.payees );
                updateTotals();
            }
        }
    }

    @Override
    public void onResult( int action, int result, Bundle extras )
    {
        super.onResult( action, result, extras );

        // Progress dialogs are dismissed for every result, whatever the action.
        dismissAllProgressDialogs();

        switch ( action )
        {
            // Only action 25 is handled; any other action only dismisses the dialogs.
            case 25:
                // Results other than HTTP_OK and HTTP_CREATED are ignored and the list stays as it
                // was.
                switch ( result )
                {
                    // In edit mode the fetched payees are merged with the batch passed in. A
                    // fetched payee whose payeeId is in that batch becomes active with the passed
                    // amount as both amount and displayAmount. Every other fetched payee is held
                    // and keeps its fetched amount. For example, a passed A at 50.00 and a fetched
                    // A at 20.00 and B at 30.00 give A active at 50.00 and B held at 30.00.
                    // Outside edit mode the fetched batch is used as it is.
                    case HttpURLConnection.HTTP_OK:
                        // fetch the selected batch
                        selectedBatch = (Batch) extras.getSerializable( "com.dortevik.intent.extra.BATCH" );
                        // merge the newly fetched payees with the pre-selected payees
                        Batch oldBatch = batch;
                        // Outside edit mode newBatch stays the fetched batch and the merge below
                        // is skipped.
                        Batch newBatch = selectedBatch;
                        boolean isEdit = editMode;
                        Batch mergedBatch = new Batch();
                        // Header fields come from the passed batch, not the fetched one, so the
                        // caller's name, description, type and totals survive the merge.
                        mergedBatch.creditAmount = oldBatch.creditAmount;
                        mergedBatch.debitAmount = oldBatch.debitAmount;
                        mergedBatch.batchId = oldBatch.batchId;
                        mergedBatch.batchType = oldBatch.batchType;
                        mergedBatch.accountId = oldBatch.accountId;
                        mergedBatch.description = oldBatch.description;
                        mergedBatch.name = oldBatch.name;
                        mergedBatch.frequency = oldBatch.frequency;

                        if ( isEdit )
                        {
                            List<PaymentItem> items = new ArrayList<>();
                            PaymentItem matched;
                            PaymentItem copy;

                            // Each fetched payee is copied, so the fetched objects themselves are
                            // not changed.
                            for ( PaymentItem item : newBatch.payees )
                            {
                                copy = new PaymentItem();
                                copy.payeeId = item.payeeId;
                                copy.credit = item.credit;
                                copy.amount = item.amount;
                                // displayAmount starts as the fetched amount; applyPrenoteAmounts
                                // restores amounts from it when prenote is turned off.
                                copy.displayAmount = item.amount;
                                copy.name = item.name;
                                copy.source = item.source;
                                copy.memo = item.memo;
                                copy.referenceId = item.referenceId;
                                copy.status = item.status;
                                copy.category = item.category;
                                copy.label = item.label;

                                matched = null;
                                copy.held = true; // assume item is inactive
                                // A linear search where the first payeeId match wins; it needs the
                                // passed batch to have a non-null payees list and a non-null
                                // payeeId on every fetched payee.
                                for ( PaymentItem itemToMatch : oldBatch.payees )
                                {
                                    if ( itemToMatch.payeeId.equals( copy.payeeId ) )
                                    {
                                        matched = itemToMatch;
                                        break;
                                    }
                                }

                                if ( matched != null )
                                {
                                    copy.held = false; // item is active
                                    // preserve whatever values we sent in batch create request
                                    copy.amount = matched.amount;
                                    // displayAmount takes the passed amount too, so turning
                                    // prenote off brings back the amount from the create request.
                                    copy.displayAmount = matched.amount;
                                }
                                // Passed payees that are not among the fetched ones are dropped,
                                // since only fetched payees are looped over.
                                items.add( copy );
                            }

                            mergedBatch.payees = items;
                            newBatch = mergedBatch;
                        }

                        // Stored so that a later onResume and the saved instance state reuse it.
                        savedBatch = newBatch;
                        adapter.setPayees( savedBatch.payees );
                        updateTotals();
                        // Syncs the hold-all box with the held flags that were just set.
                        updateHoldAllCheckBox();
                        break;
                    // A 201 result is shown as a persistent error with the text from EXTRA_TEXT.
                    case HttpURLConnection.HTTP_CREATED:
                        showPersistentError( extras.getString( Intent.EXTRA_TEXT ) );
                        break;
                }
                break;
        }
    }

    @Override
    public void onContentReady( Bundle savedInstanceState )
    {
        setContentView( R.layout.retail_plus_confirm_batch );
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        Analytics.loadDefaultBackground( findViewById( android.R.id.content ) );
        Analytics.setupActionBar( this
                , ResourceProvider.instance.getText( R.string.alias_dashboard_screentitleretailplus_confirmbatch_txt )
                , false );

        // The edit dialog subscription is set up before the adapter exists; it only uses the
        // adapter when a payee is emitted.
        setupEditDialog();

        // The intent key here differs from the "intent.extra" key that onResult reads from the
        // fetch result.
        batch = (Batch) getIntent().getSerializableExtra( "com.dortevik.extra.BATCH" );
        editMode = getIntent().getBooleanExtra( "com.dortevik.extra.EDIT_MODE", false );
        isResubmit = getIntent().getBooleanExtra( "com.dortevik.extra.IS_RESUBMIT", false );

        listView = (ListView) findViewById( R.id.config_listview );
        // The adapter starts with an empty list; payees arrive later from onResume or onResult.
        adapter = new PayeeListAdapter( new ArrayList<>( 0 ) );
        listView.setAdapter( adapter );

        // activeSubscribers emits the payee the user chose to edit; the dialog is created again if
        // it is missing.
        adapter.activeSubscribers.compose( bindToLifecycle() ).subscribe( activePayee -> {
            if ( editDialog == null )
                setupEditDialog();

            // Set the payee and its amount on the edit dialog
            editDialog.payee = activePayee;

            // amountField can be null before the dialog's view exists; then only the payee is set.
            if ( editDialog.amountField != null )
                editDialog.amountField.setAmount( activePayee.amount );

            // Show the edit dialog
            if ( editDialog.getDialog() != null )
            {
                // An existing Dialog is retitled and shown again; otherwise the fragment is shown
                // under the tag that setupEditDialog looks for.
                editDialog.getDialog().setTitle( activePayee.name );
                editDialog.getDialog().show();
            }
            else
                editDialog.show( getSupportFragmentManager(), "edit_dialog" );
        } );

        // Changes are debounced by 500 ms so a burst of them causes one recalculation, and
        // observed on the main thread because the views are touched.
        adapter.inactiveSubscribers.debounce( 500L, TimeUnit.MILLISECONDS )
                .observeOn( rx.android.schedulers.AndroidSchedulers.mainThread() )
                .compose( bindUntilEvent( com.trello.rxlifecycle.android.ActivityEvent.DESTROY ) ).subscribe( activePayee -> {
                    updateTotals();
                    updateHoldAllCheckBox();

                    // apply prenote to any new items added
                    applyPrenoteAmounts( isPrenoteChecked() );
                } );

        // The header is inflated with no parent and attached through addHeaderView below.
        headerView = (LinearLayout) inflater.inflate( R.layout.retail_plus_batch_confirm_header, null );
        headerView.setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_global_primarycellbackgroundcolor_txt ) );
        headerView.findViewById( R.id.amount_separator ).setBackgroundDrawable(
                new ColorDrawable(
                        ResourceProvider.instance.getColor( R.string.alias_global_cellseparatorcolor_txt ) ) );

        RelativeLayout detailsHeadline = headerView.findViewById( R.id.details_header );
        detailsHeadline.setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_retail_plus_confirm_batch_non_edit_background_color_txt ) );

        RelativeLayout recipientHeadline = headerView.findViewById( R.id.table_header );
        recipientHeadline.setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_retail_plus_confirm_batch_non_edit_background_color_txt ) );

        /**
         * Batch Details
         */
        Batch batch = this.batch;

        TextView batchDetailsLabel = headerView.findViewById( R.id.details_label );
        batchDetailsLabel.setText( ResourceProvider.instance.getText( R.string.alias_retail_plus_confirm_batch_details_label_txt ) );
        StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, batchDetailsLabel );

        // Read-only rows show the name, description and type of the intent's batch.
        Analytics.addReadOnlyWidget
                ( (ViewGroup) headerView.findViewById( R.id.batch_group_name )
                        , ResourceProvider.instance.getText( R.string.alias_retail_plus_confirm_batch_name_label_txt ), "bath_name" )
                .setText( batch.name );

        Analytics.addReadOnlyWidget
                ( (ViewGroup) headerView.findViewById( R.id.batch_description )
                        , ResourceProvider.instance.getText( R.string.alias_retail_plus_confirm_batch_description_label_txt ), "batch_desc" )
                .setText( batch.description );

        Analytics.addReadOnlyWidget
                ( (ViewGroup) headerView.findViewById( R.id.payment_type_choice )
                        , ResourceProvider.instance.getText( R.string.alias_retail_plus_confirm_batch_type_label_txt ), "batch_type" )
                .setText( batch.batchType );

        TextView recipientLabel = headerView.findViewById( R.id.recipient_label );
        StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, recipientLabel );

        recipientLabel.setText( ResourceProvider.instance.getText( R.string.alias_retail_plus_confirm_batch_recipients_label_txt ) );

        TextView holdAllLabel = headerView.findViewById( R.id.hold_all_label );
        StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, holdAllLabel );

        holdAllLabel.setText( ResourceProvider.instance.getText( R.string.alias_retail_plus_confirm_batch_hold_all_label_txt ) );

        // Register checkbox changed listener
        holdAllCheckBox = headerView.findViewById( R.id.hold_all_checkbox );
        // The normal hold-all listener: hold or release everyone, then recompute;
        // updateHoldAllCheckBox swaps it out for a moment when unchecking.
        holdAllCheckBox.setOnCheckedChangeListener( ( buttonView, isChecked ) -> {
            setAllSelected( isChecked );
            updateTotals();
        } );

        listView.addHeaderView( headerView );

        /**
         * Footer
         */
        footerView = (LinearLayout) inflater.inflate( R.layout.retail_plus_batch_confirm_footer, null );
        footerView.setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_global_primarycellbackgroundcolor_txt ) );

        TextView creditTotalLabel = footerView.findViewById( R.id.credit_total_label );
        creditTotalLabel.setText( ResourceProvider.instance.getText( R.string.alias_retail_plus_confirm_batch_total_credit_amount_label_txt ) );
        StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, creditTotalLabel );

        creditTotalView = footerView.findViewById( R.id.credit_total_value );
        StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, creditTotalView );

        TextView debitTotalLabel = footerView.findViewById( R.id.debit_total_label );
        debitTotalLabel.setText( ResourceProvider.instance.getText( R.string.alias_retail_plus_confirm_batch_total_debit_amount_label_txt ) );
        StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, debitTotalLabel );

        debitTotalView = footerView.findViewById( R.id.debit_total_value );
        StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, debitTotalView );

        prenoteCheckBox = footerView.findViewById( R.id.prennote_check_box );
        prenoteCheckBox.setText( ResourceProvider.instance.getText( R.string.alias_retail_plus_confirm_batch_prenote_label_txt ) );

        // Shows placeholder text in both totals until there are payees to total.
        if ( adapter.getCount() == 0 )
        {
            // No payees yet, show the placeholder amounts
            creditTotalView.setText( ResourceProvider.instance
                    .getText( R.string.alias_retail_plus_confirm_batch_amount_accesory_txt ) );
            debitTotalView.setText( ResourceProvider.instance
                    .getText( R.string.alias_retail_plus_confirm_batch_amount_accesory_txt ) );
        }
        else
            // payees available - update totals
            updateTotals();

        // The initial state is set before the listener is attached, so it does not zero any
        // amounts.
        prenoteCheckBox.setChecked( getIntent().getBooleanExtra( "com.dortevik.extra.PRENOTE", false ) );
        // The prenote box cannot be changed on a resubmit.
        prenoteCheckBox.setEnabled( ! isResubmit );

        prenoteCheckBox.setOnCheckedChangeListener( ( buttonView, isChecked ) ->
        {
            // The adapter is told the prenote state before the amounts change and the list is
            // redrawn.
            adapter.prenote = isChecked;
            adapter.notifyDataSetChanged();
            applyPrenoteAmounts( isChecked );
            updateTotals();
        } );

        listView.addFooterView( footerView );


        /**
         * Confirm Button
         */
        MaterialButton confirmButton = findViewById( R.id.grp_confirm_button );
        Analytics.stylePositiveButton( confirmButton, ResourceProvider.instance.getText( R.string.alias_global_usermsgbuttonconfirm_txt ) );

        confirmButton.setOnClickListener( v -> {
            // Recomputes so batch.payees, creditAmount and debitAmount match the list at the
            // moment it is returned.
            updateTotals();

            Intent intent = new Intent();
            // Returns the intent's batch as rebuilt by updateTotals, not savedBatch.
            intent.putExtra( "com.dortevik.extra.BATCH", this.batch );
            intent.putExtra( "com.dortevik.extra.PRENOTE", prenoteCheckBox.isChecked() );
            setResult( Activity.RESULT_OK, intent );
            finish();
        } );
    }

    /**
     * Prenote sets every non-held amount to zero. Turning it off restores displayAmount. Held
     * payees are untouched in both cases.
     */
    public void applyPrenoteAmounts( boolean isChecked )
    {
        // With prenote on, each non-held amount becomes zero, so updateTotals then leaves the
        // request list empty.
        for ( PaymentItem payee : adapter.payees )
        {
            // Only change amounts for non-held items
            if ( ! payee.held )
                payee.amount = isChecked ? new BigDecimal( 0.0 ) : payee.displayAmount;
        }
        // Redraws the list so the changed amounts show.
        adapter.notifyDataSetChanged();
    }

    public boolean isPrenoteChecked()
    {
        return prenoteCheckBox.isChecked();
    }

    public void setPrenoteChecked( boolean chekced )
    {
        prenoteCheckBox.setChecked( chekced );
    }

    @Override
    public void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );

        // setChecked fires the listeners attached in onContentReady when the state differs, so
        // prenote amounts and hold flags are applied to the adapter's current list.
        prenoteCheckBox.setChecked( savedInstanceState.getBoolean( "com.dortevik.extra.PRENOTE" ) );
        holdAllCheckBox.setChecked( savedInstanceState.getBoolean( "com.dortevik.extra.HOLD_ALL" ) );

        // Restored before onResume, which then shows this batch instead of fetching again.
        savedBatch = (Batch) savedInstanceState
                .getSerializable( "com.dortevik.extra.BATCH_CONFIGURATION" );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        outState.putBoolean( "com.dortevik.extra.PRENOTE", prenoteCheckBox.isChecked() );
        outState.putBoolean( "com.dortevik.extra.HOLD_ALL", holdAllCheckBox.isChecked() );
        // savedBatch may be null before any fetch succeeds; the next restore then leads to a new
        // fetch.
        outState.putSerializable( "com.dortevik.extra.BATCH_CONFIGURATION", savedBatch );
    }
}
