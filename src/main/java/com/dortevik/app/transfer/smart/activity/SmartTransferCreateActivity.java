/*
 * Builds the smart transfer form as a column of rows: monitored account, balance type, amount,
 * balance condition, transfer account and note. The four spinners take their choices from lists
 * held by the app listener. When the done button is pressed, the row values are copied into a new
 * TransactionModel and the form is checked. If the check passes, the model goes as a serializable
 * extra to SmartTransferSubmitActivity. A RESULT_OK from that screen is passed up to this
 * activity's own caller before it finishes. Subclasses change the title through getTitleRes and
 * can add to the built model by overriding buildTransfer.
 */
package com.dortevik.app.transfer.smart.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.res.Analytics;
import app.value.ProxyEquator;
import app.account.model.Account;
import app.account.model.TransactionType;
import bank.payments.schedule.Named;
import app.bills.transaction.AccountOption;
import app.bills.transaction.AccountRef;
import app.bills.transaction.TransactionModel;
import app.alias.ResourceProvider;
import app.core.widgets.dropdown.ComponentConfig;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import app.ui.spinner.items.NamedSpinnerItem;
import io.form.validation.BaseValidator;
import app.util.StringUtils;

/** A form to create or edit a {@link TransactionModel} */
public class SmartTransferCreateActivity extends CalroNexActivity
{

    /** Monitored (from) account */
    public SpinnerComponent<Account> monitorAccountSpinner;

    /** Transfer (to) account */
    public SpinnerComponent<Account> transferAccountSpinner;

    /** Balance type selection */
    public SpinnerComponent<Named> balanceTypeSpinner;

    /** Balance condition selection */
    public SpinnerComponent<Named> balanceConditionSpinner;

    /** Value of the transfer */
    public CurrencyEntry amountField;

    /** Notes */
    public TextEntryWidget noteField;

    @Override
    public void buildRows ()
    {
        // The layout must be set first, because every findViewById below looks for views inside
        // it.
        setContentView ( R.layout.activity_smarttransfers_create );
        setRowContainer ( ( ViewGroup ) findViewById(R.id.main_content ));
        Analytics.loadDefaultBackground(findViewById( android.R.id.content ));
        // getTitleRes is a virtual call here, so a subclass's title replaces the create title
        // while the rows are built.
        Analytics.setupActionBar( this , ResourceProvider.instance.getText ( getTitleRes () ), false );

        //match accounts by account number
        final ProxyEquator<Account, String> accountEquator = new ProxyEquator<Account, String>()
        {
            @Override
            public String proxy ( final Account data )
            {
                // The matcher compares accounts through this value, so an account set from
                // elsewhere selects the list entry with the same account number even if it is a
                // different object; a null account gives a null value.
                return data == null ? null : data.getAccountNumber ();
            }
        };

        //monitor account
        monitorAccountSpinner = this.addToAccountSpinner(
                ResourceProvider.instance.getText ( R.string.alias_smarttransfers_monitoraccountlabel_txt ),
                "acct", ComponentConfig.ItemListener.NONE);
        // Both account spinners take the same SMART_TRANSFER list, so the same account can be
        // chosen in both; the validator on the transfer spinner rejects that pair.
        monitorAccountSpinner.setItems ( App.instance.getListener ().getItemsByType ( TransactionType.SMART_TRANSFER ) );
        monitorAccountSpinner.setValueMatcher ( accountEquator );

        //match options by id
        final ProxyEquator<Named, String> balanceTypeEquator = new ProxyEquator<Named, String>()
        {
            @Override
            public String proxy ( final Named data )
            {
                // Options match by the value of their id, so an option set from a saved model
                // finds its list entry by id alone.
                return data == null ? null : data.getId ().value;
            }
        };


        //balance type
        balanceTypeSpinner = this.addSpinnerRow (
                ResourceProvider.instance.getText ( R.string.alias_smarttransfers_balancetypelabel_txt ),
                "balance_type",
                new NamedSpinnerItem (), RowType.SPINNER_GENERIC );
        balanceTypeSpinner.setItems ( App.instance.getListener ().smartTransfers.value.schedules );
        balanceTypeSpinner.setValueMatcher ( balanceTypeEquator );

        //amount
        amountField = this.addCurrencyRow (
                ResourceProvider.instance.getText ( R.string.alias_smarttransfers_amountlabel_txt ),
                "target" );

        //balance condition
        balanceConditionSpinner = this.addSpinnerRow (
                ResourceProvider.instance.getText ( R.string.alias_smarttransfers_balanceconditionlabel_txt ),
                "condition",
                new NamedSpinnerItem (), RowType.SPINNER_GENERIC );
        balanceConditionSpinner.setItems ( App.instance.getListener ().smartTransfers.value.accounts );
        // The condition spinner reuses the id matcher built for balance types, since its items are
        // also Named.
        balanceConditionSpinner.setValueMatcher ( balanceTypeEquator );

        //transfer account
        transferAccountSpinner = this.addToAccountSpinner(
                ResourceProvider.instance.getText ( R.string.alias_smarttransfers_transferaccountlabel_txt ),
                "transfer_acct", ComponentConfig.ItemListener.NONE);
        transferAccountSpinner.setItems ( App.instance.getListener ().getItemsByType ( TransactionType.SMART_TRANSFER ) );
        transferAccountSpinner.setValueMatcher ( accountEquator );
        transferAccountSpinner.addValidator ( new BaseValidator()
        {
            /** 1: no account selected, 2: account selected and compared with the monitored one */
            int state = 0;

            // This sets state, which showError reads, so showError is only meaningful after
            // isInvalid has run on this validator.
            @Override
            public boolean isInvalid ( final Object value )
            {
                final Account tranferAccount = ( Account ) value;
                // An empty transfer account is invalid and records state 1 for showError.
                if ( tranferAccount == null )
                {
                    state = 1;
                    return true;
                }

                state = 2;

                // Returns true, meaning invalid, only when a monitored account is chosen and has
                // the same account number as this one. If both spinners hold the account numbered
                // 1234, the row fails. With the monitored spinner empty, any non-null transfer
                // account passes.
                return SmartTransferCreateActivity.this.monitorAccountSpinner.getValue ()
                        != null
                        && SmartTransferCreateActivity.this.monitorAccountSpinner.getValue ().getAccountNumber ()
                        .equals ( tranferAccount.getAccountNumber () );
            }

            @Override
            public void showError (View view)
            {
                // Both states clear the spinner's error text with null, and only state 2, the
                // equal-accounts case, adds a snackbar message. While state is still 0, nothing is
                // shown.
                switch ( state )
                {
                    case 1:
                    {
                        final Spinner accountSpinner = ( Spinner ) view;
                        Analytics.setSpinnerError(accountSpinner, ( CharSequence ) null );
                        break;
                    }
                    case 2:
                        final Spinner accountSpinner = ( Spinner ) view;
                        Analytics.setSpinnerError ( accountSpinner , ( CharSequence ) null);
                        SmartTransferCreateActivity.this.showMessageSnackbar(ResourceProvider.instance.getText(R.string.alias_smarttransfers_accounts_equal_error_message_txt));
                        break;
                }
            }
        } );


        //note field
        noteField = this.addNoteRow (
                ResourceProvider.instance.getText ( R.string.alias_smarttransfers_notelabel_txt ),
                "memo",
                RowType.NOTE );
        // The note is optional, so its row is left out of validation.
        noteField.setValidationEnabled ( false );

        // The notice is a fixed view in the layout rather than a form row, and it takes the form
        // label's text colour.
        final TextView noticeToUser = findViewById ( R.id.userNotice );
        StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_io_form_label_text_color_txt, noticeToUser );
        noticeToUser.setText ( ResourceProvider.instance.getText ( R.string.alias_smarttransfers_notice_to_user_txt ) );

    }

    /**
     * Copies whatever the rows hold into a fresh model without checking it;
     * SmartTransferEditActivity adds the transfer id on top.
     */
    public TransactionModel buildTransfer ()
    {
        final TransactionModel transfer = new TransactionModel ();

        transfer.fromAccount = monitorAccountSpinner.getValue ();
        transfer.toAccount = transferAccountSpinner.getValue ();
        transfer.amount = amountField.getAmount ();
        // The casts require the selected items to be AccountOption and AccountRef instances; a
        // null selection passes through as null.
        transfer.schedule = ( AccountOption ) balanceTypeSpinner.getValue ();
        transfer.owner = ( AccountRef ) balanceConditionSpinner.getValue ();
        // The note text is stored in the model's type field, which the submit screen shows under
        // the note label and the edit form writes back into the note row.
        transfer.type = noteField.getValue ();

        return transfer;
    }

    @Override
    public ScrollView getScrollView ()
    {
        return ( ScrollView ) findViewById( R.id.smart_transfer_scrollview);
    }

    @Override
    public MaterialButton getDoneButton ()
    {
        return ( MaterialButton ) findViewById( R.id.btn_next );
    }

    /**
     * Does nothing here; SmartTransferEditActivity overrides it to fill the rows once they exist.
     */
    @Override
    public void onRowsReady ( final boolean success )
    {
    }

    /**
     * Gives the title of the create screen; the edit form returns its own string.
     */
    public int getTitleRes ()
    {
        return R.string.alias_smarttransfers_screen_title_create_txt;
    }

    @Override
    public void bindDoneButton ( final MaterialButton button )
    {
        button.setOnClickListener ( view -> {
            // The model is built before the check, and a failed check simply drops it with nothing
            // sent.
            final TransactionModel transfer = buildTransfer ();

            // A false result from scrollToFirstInvalid ends the click here, so the submit screen
            // opens only after the check passes.
            if ( !scrollToFirstInvalid() )
            {
                return;
            }

            Intent intent = new Intent ( view.getContext (), SmartTransferSubmitActivity.class );
            // SmartTransferSubmitActivity.getTransfer and SmartTransferEditActivity read the model
            // back under this same key.
            intent.putExtra ( "com.dortevik.intent.extra.SMART_TRANSFER", transfer );
            // Request code 1 is the code onActivityResult below waits for.
            startActivityForResult ( intent, 1 );
        } );
    }

    @Override
    public void onActivityResult ( final int requestCode, final int resultCode, final Intent data )
    {
        switch ( requestCode )
        {
            case 1:
                // Only a success is passed up and closes the form; any other result leaves the
                // form open with its values.
                if ( resultCode == RESULT_OK )
                {
                    setResult ( resultCode , data );
                    finish ();
                }
                break;

            default:
                // Other request codes go to the base class.
                super.onActivityResult ( requestCode, resultCode, data );
        }
    }
}
