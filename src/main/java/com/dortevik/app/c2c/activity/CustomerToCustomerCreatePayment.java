/*
 * Collects a customer-to-customer payment: a source account, a payee, an amount and an optional
 * memo. It then opens CustomerToCustomerSubmitPayment and relays a successful result back to its
 * caller. The boolean resource read by onNegativeClicked picks one of two layouts: a payee spinner
 * with a create-payee entry first, or inline name, number, confirmation and account type fields.
 * buildRows, buildPayment, fillPayee and onResult all branch on that same flag, so they must
 * agree. onContentReady starts reloads for stale accounts or payees, onResult refreshes the lists,
 * and the whole form is saved and restored as a Transaction built by buildPayment.
 */
package com.dortevik.app.c2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.alias.ResourceProvider;
import app.api.request.AccountsRequest;
import app.api.request.LoadPayeesRequest;
import app.core.ServiceMarker;
import app.account.model.TransactionType;
import app.cards2.Account;
import app.cards2.AccountStore;
import app.cards2.NamedEntity;
import app.cards2.Transaction;
import e.g.f.l.ids.Identifier;
import app.c2c.validation.InsufficientFundsValidator;
import app.c2c.validation.PaymentAccountNumberValidator;
import app.c2c.validation.PaymentItemIdExtractor;
import app.core.widgets.dropdown.ComponentConfig;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import app.ui.spinner.items.NamedSpinnerItem;
import app.res.Analytics;

import java.util.ArrayList;
import java.util.List;

public class CustomerToCustomerCreatePayment extends CalroNexActivity {

    /**
     * Cleared after the payee spinner handles its first selection event, so that first event never
     * opens the create-payee screen.
     */
    public boolean                     isFirstLoad = true;
    public SpinnerComponent<app.account.model.Account>      fromAccountSpinner;
    public SpinnerComponent<NamedEntity> accountTypeSpinner;
    public SpinnerComponent<Account> payeeSpinner;
    public TextEntryWidget payeeNameField;
    public TextEntryWidget payeeNumberField;
    public TextEntryWidget confirmNumberField;
    public TextEntryWidget memoField;
    public CurrencyEntry   amountField;

    /**
     * Callers cast this service to AccountStore to read payees and account type entities.
     */
    public static ServiceMarker getPayeeService() {
        return App.instance.getListener().services;
    }

    /**
     * Stores the payee under the INITIAL_SELECTED_PAYEE key, which onRowsReady reads to preselect
     * it.
     */
    public static Intent createIntent(Account payee) {
        return new Intent(App.instance.getApplicationContext(), CustomerToCustomerCreatePayment.class).putExtra
                ("com.dortevik.intent.extra.INITIAL_SELECTED_PAYEE", (Parcelable) payee);
    }

    /**
     * Fill the account type options, or hide them when there are none
     */
    public final void loadAccountTypes(){
        // With no entities the account type group is hidden and left empty. A later call after a
        // reload shows it again and fills it.
        if(((AccountStore) getPayeeService()).getEntities().isEmpty()){
            final View accountTypeGroup = findViewById(R.id.grp_account_type);
            accountTypeGroup.setVisibility(View.GONE);

            return;
        }

        findViewById(R.id.grp_account_type).setVisibility(View.VISIBLE);
        List<NamedEntity> payeeList = ((AccountStore) getPayeeService()).getEntities();
        // Set items for the account type options
        accountTypeSpinner.setItems( payeeList );
        accountTypeSpinner.setIncludeEmptyItem( true );
    }

    @Override public void buildRows() {
        // Track the screen view
        Analytics.loadDefaultBackground( findViewById( android.R.id.content ) );
        Analytics.setupActionBar( this, ResourceProvider.instance.getText( R.string.alias_dashboard_screentitlec2c_txt ), false );

        if( onNegativeClicked(ResourceProvider.instance) ) {
            payeeSpinner = addSpinnerRow( ResourceProvider.instance.getText( R.string.alias_c2c_label_payee_txt ), "to_account_entry", new NamedSpinnerItem(), RowType.TO_ACCOUNT );
            fillPayeeList( getPayeeService() );
            // The create-payee entry is recognised by its display name, which
            // NewPayeeOption.getName supplies. Choosing it opens the create-payee screen with code
            // 9 and resets the selection to item 0, which is that entry itself.
            payeeSpinner.getSelectionObservable().subscribe( selectedItem -> {
                if ( !isFirstLoad && selectedItem != null && selectedItem.getName().equals( ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlec2c_createpayee_txt)) ) {
                    Analytics.getReporter().logLevel( 1856 );
                    Intent i = new Intent(CustomerToCustomerCreatePayment.this, CustomerToCustomerCreatePayee.class);
                    startActivityForResult(i, 9);
                    payeeSpinner.setValue( payeeSpinner.getItemAt( 0 ) );
                }
                isFirstLoad = false;
            });
            // Sets how the spinner matches a value given to setValue against its items.
            payeeSpinner.setValueMatcher( new PaymentItemIdExtractor( this ) );
        }else{
            // Add the new payee name
            payeeNameField = addNoteRow(
                    ResourceProvider.instance.getText(R.string.alias_c2c_create_payee_name_txt),
                    "payee",
                    RowType.PAYEE
            );
            payeeNameField.label = ResourceProvider.instance.getText( R.string.alias_c2c_error_payee_name_required_txt );

            // Set the payee account number row value
            payeeNumberField = addNoteRow(
                    ResourceProvider.instance.getText(R.string.alias_c2c_label_payee_account_number_txt),
                    "payee_number_entry",
                    RowType.NUMBER_GENERIC
            );
            payeeNumberField.label = ResourceProvider.instance.getText( R.string.alias_c2c_error_account_number_required_txt );

            // Add the confirm payee account number row
            confirmNumberField = addNoteRow(
                    ResourceProvider.instance.getText(R.string.alias_c2c_create_payee_account_number_confirm_txt),
                    "payee_number_confirm",
                    RowType.BLANK
            );

            // Only the confirmation field carries the account number validator, and the activity
            // is passed in so the validator can reach the other fields.
            confirmNumberField.validators.add( new PaymentAccountNumberValidator( this ) );

            accountTypeSpinner = addSpinnerRow(
                    ResourceProvider.instance.getText( R.string.alias_c2c_label_payee_account_type_txt ),
                    "to_account_type_entry",
                    new NamedSpinnerItem(),
                    RowType.SPINNER_GENERIC
            );

            loadAccountTypes();
        }

        // Set the from account label
        fromAccountSpinner = addToAccountSpinner( ResourceProvider.instance.getText( R.string.alias_c2c_from_account_display_txt ), "from_account_entry", (ComponentConfig.ItemListener)null );

        // Set the amount display row
        amountField = addCurrencyRow( ResourceProvider.instance.getText( R.string.alias_scheduletransfer_amountdisplay_txt ), "amount_display" );
        // The amount is validated by InsufficientFundsValidator.
        amountField.validators.add( new InsufficientFundsValidator( this ) );

        // Set the optional memo row
        memoField = addNoteRow(
                ResourceProvider.instance.getText(R.string.alias_c2c_optional_note_display_txt),
                "memo_entry",
                RowType.NOTE
        );
        // The memo is optional, so it never blocks submission.
        memoField.setValidationEnabled( false );

        // Filled last, after every spinner exists.
        loadFromAccounts();
    }

    /**
     * Used both for submitting and for saving state. The source account goes into category, and
     * the payee comes from the spinner or from a new AccountImpl built from the inline fields,
     * with the confirmation number stored as its nickname.
     */
    public final Transaction buildPayment() {
        final Transaction.TransactionImpl payment = new Transaction.TransactionImpl();

        payment.category = fromAccountSpinner.getValue();
        final Account payee;
        if(onNegativeClicked( ResourceProvider.instance )){
            payee = payeeSpinner.getValue();
        }else {
            final Account.AccountImpl tempPayee = new Account.AccountImpl();
            tempPayee.linkedEntity = accountTypeSpinner.getValue();
            tempPayee.accountNumber = payeeNumberField.getValue();
            tempPayee.setNickname( confirmNumberField.getValue() );
            tempPayee.name = payeeNameField.getValue();
            payee = tempPayee;
        }
        payment.account = payee;
        payment.amount = this.amountField.getAmount();
        payment.description = memoField.getValue();
        return payment;
    }

    /**
     * Load all accounts that are valid from (category) accounts
     */
    public void loadFromAccounts() {
        // Only items of type CUSTOMER_TO_CUSTOMER are offered as source accounts.
        List<app.account.model.Transaction> fromAccounts = App.instance
                .getListener().getItemsByType(TransactionType.CUSTOMER_TO_CUSTOMER);
        fromAccountSpinner.setItems( fromAccounts );
        fromAccountSpinner.setIncludeEmptyItem( true );
    }

    /**
     * Reverses buildPayment's mapping: the nickname goes back into the confirmation field, and the
     * account type is set only when the payee has one.
     */
    public final void fillPayee( final Account payee ) {
        if(onNegativeClicked( ResourceProvider.instance )){
            payeeSpinner.setValue( payee );
        } else {
            if( payee.getLinkedEntity() != null){
                accountTypeSpinner.setValue( payee.getLinkedEntity() );
            }
            payeeNameField.setText( payee.getName() );
            payeeNumberField.setText( payee.getAccountNumber() );
            confirmNumberField.setText( payee.getNickname() );
        }
    }

    @Override public void onRestoreInstanceState( final Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );

        // Reads the Transaction that onSaveInstanceState stored under this key.
        final Transaction.TransactionImpl payment = savedInstanceState.getParcelable( "com.dortevik.intent.extra.PAYMENT" );

        fromAccountSpinner.setValue( payment.category );
        fillPayee(payment.account);
        amountField.setAmount( payment.amount );
        memoField.setText( payment.description );
    }

    /**
     * Fill the "To" account list
     */
    public final void fillPayeeList( ServiceMarker service ) {

        // The store's list is copied into a new list, so inserting the create-payee entry changes
        // only the copy; three payees give four items with that entry first.
        List<Account> accounts = ((AccountStore)service).accountsState.value;
        List<Account> payees = new ArrayList<>();

        for(Account account : accounts){
            payees.add( account );
        }
        //Add option to create a new payee
        payees.add( 0, new NewPayeeOption( null ) );
        payeeSpinner.setItems( payees );
        payeeSpinner.setIncludeEmptyItem( true );
    }

    /**
     * Each request is sent only when its cached data is marked stale.
     */
    @Override public void onContentReady( final Bundle savedInstanceState ) {
        // Reload the accounts if we don't have them yet
        if ( App.instance.getListener().getAllItems().stale ) {
            getCallManager().loadRequest( false ,new AccountsRequest(), false );
        }
        // Reload the payees if we need to
        if ( ((AccountStore)getPayeeService()).accountsState.stale ) {
            getCallManager().loadRequest( false, new LoadPayeesRequest(), false );
        }
    }

    @Override public void onRequestDataReceived( Bundle data ) {
        // Login action id 1 resumes the submit with a freshly built payment; other ids are
        // ignored.
        switch ( data.getInt( "com.dortevik.extra.LOGIN_ACTION_ID" ) ) {
            case 1:
                startActivityForResult( CustomerToCustomerSubmitPayment.createIntent(buildPayment()), 8 );
        }
    }

    @Override public void onResult( final int requestId, final int resultCode, final Bundle data ) {
        super.onResult( requestId, resultCode, data );

        switch ( requestId ) {
            // A result of 200 for request 7601 refills the source accounts; 201 shows the error
            // text.
            case 7601:
                switch ( resultCode ) {
                    case 200:
                        // Reload the accounts when our refresh succeeds
                        loadFromAccounts();
                        break;
                    case 201:
                        showPersistentError( data.getString( Intent.EXTRA_TEXT ) );
                        break;
                }

                break;

            // The refill must match the mode chosen in buildRows.
            case 6:
                // Code 200 refreshes whichever list the active layout uses, and code 201 shows the
                // error text.
                switch ( resultCode ) {
                    case 200:
                        // Only re-fill the payee list on success
                        if(onNegativeClicked( ResourceProvider.instance )){
                            fillPayeeList( getPayeeService() );
                        } else{
                            loadAccountTypes();
                        }
                        break;

                    case 201:
                        showPersistentError( data.getString( Intent.EXTRA_TEXT ) );
                }
                break;
        }
    }

    @Override public void onRowsReady( boolean readNew ) {
        // The intent's payee is applied only when readNew is true.
        if ( readNew ) {
            // Fill in the to account if we were sent one
            Account prePopulatedPayee = getIntent()
                .getParcelableExtra( "com.dortevik.intent.extra.INITIAL_SELECTED_PAYEE" );
            if ( prePopulatedPayee != null ) {
                fillPayee( prePopulatedPayee );
            }
        }
    }

    @Override public void bindDoneButton( MaterialButton button ) {
        button.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View view ) {
                // Record the payment process request
                Analytics.getReporter().logLevel( 1854 );

                // The submit screen opens with code 8 only when every validated row passes.
                if ( scrollToFirstInvalid() ) {
                    startActivityForResult( CustomerToCustomerSubmitPayment.createIntent(buildPayment()), 8 );
                }
            }
        });
    }

    @Override public void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {

        switch ( requestCode ) {
            case 8:
                // A successful submit passes its data back to this screen's caller and closes it.
                if(resultCode == 1) {
                    setResult( 1, data );
                    finish();
                }
                break;
            // Request code 9 has no break, so after this block it continues into the default
            // branch and super also receives it.
            case 9:
                if(resultCode == 1) {
                    showMessageSnackbar( data.getStringExtra( Intent.EXTRA_TEXT ) );

                    // Reload payees
                    fillPayeeList( getPayeeService() );
                    // The new-payee entry counts toward this size, so one payee gives two items.
                    if ( payeeSpinner.getItems().size() > 1 ) {  // Select the newly added payee, the last item in the list
                        // Taking the last item assumes the new payee was appended; with three
                        // items, index 2 is selected.
                        payeeSpinner.setValue( payeeSpinner.getItemAt( payeeSpinner.getItems().size() - 1 ) );
                    }

                }
            default:
                super.onActivityResult( requestCode, resultCode, data );
        }
    }

    @Override public void onSaveInstanceState( final Bundle outState ) {
        super.onSaveInstanceState( outState );

        // The state is saved as the same Transaction that would be submitted, and
        // onRestoreInstanceState reads it back.
        outState.putParcelable( "com.dortevik.intent.extra.PAYMENT", buildPayment() );
    }

    /**
     * True selects the payee spinner layout, false the inline payee fields.
     */
    public static boolean onNegativeClicked(ResourceProvider instance) {
        return instance.getBoolean(R.string.alias_is_c2c_payees_enabled );
    }

    /**
     * A placeholder payee that only supplies the create-payee label through getName. Every other
     * getter returns null or 0, and writeToParcel writes nothing.
     */
    @SuppressLint( "ParcelCreator" )
    public class NewPayeeOption implements Account {

        public NewPayeeOption( PaymentItemIdExtractor paymentItemIdExtractor ) {
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel( Parcel dest, int flags ) {

        }

        @Override public void setId( Identifier id ) {

        }

        @Override public Identifier getId() {
            return null;
        }

        @Override public String getName() {
           return ResourceProvider.instance.getText( R.string.alias_dashboard_screentitlec2c_createpayee_txt );
        }

        @Override public NamedEntity getLinkedEntity() {
          return null;
        }

        @Override public String getAccountNumber() {
          return null;
        }

        @Override public String getNickname() {
            return null;
        }

        @Override public String getDisplayName(){
            return null;
        }
    }
}
