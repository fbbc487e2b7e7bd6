/*
 * Shows one account's detail screen: a summary card, a collapsible panel with one row per memo,
 * and a settings button that opens AccountPreferenceDialog when nickname or hide features are
 * enabled. When the transactions-plus flag is on, a money-movement section groups the account's
 * upcoming items into pending plus daily, weekly or monthly totals, shown as list adapters
 * switched by three radio buttons. If those items are not cached, a TransactionsTask is sent, and
 * onResult's 7602 branch builds the section once it succeeds. Preference updates go out as service
 * requests, and their results either update the card in place or return snackbar text to the
 * caller and finish.
 */
package com.dortevik.app.accountdetails.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.AccountNicknameUpdateRequest;
import app.api.request.TransactionsTask;
import app.api.request.UpdateProductInstancePreferenceRequest;
import app.account.model.Account;
import app.account.model.Memo;
import account.statement.Transaction;
import app.res.Analytics;
import app.accountdetails.transactions.AccountViewHolder;
import app.account.transactions.ui.MoneyMovementAdapter;
import app.ui.base.BaseActivity;
import app.ui.image.DrawableLoader;
import app.dorvonor.dialog.AccountPreferenceDialog;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDetails extends BaseActivity implements RadioGroup.OnCheckedChangeListener
{

    /**
     * Read from the "com.dortevik.extra.ACCOUNT" extra; supplies the memos, the account number for
     * lookups and requests, and the displayName that a nickname change rewrites.
     */
    public app.account.model.Transaction account;
    /**
     * Inflated without a parent and attached as the list's header view, so the details panel
     * scrolls together with the money-movement rows.
     */
    public View                  extendedDetailsView;
    public AccountViewHolder     basicInfoCard;
    public ListView              moneyMovementList;
    /**
     * The three adapters stay null until populateSummary builds them, and refreshMoneyMovementList
     * and onCheckedChanged install whichever one is selected.
     */
    public MoneyMovementAdapter  dailyAdapter;
    public MoneyMovementAdapter  weeklyAdapter;
    public MoneyMovementAdapter  monthlyAdapter;
    public final NumberFormat    currencyFormat = MoneyFormats.newAmountFormat();
    public View                  moneyMovementView;
    /**
     * Assigned in setupMoneyMovement; refreshMoneyMovementList dereferences these buttons, so
     * setup must run before it.
     */
    public RadioButton           dailyButton;
    public RadioButton           weeklyButton;
    public RadioButton           monthlyButton;
    /**
     * Assigned in setupMoneyMovement; populateSummary writes into it, which is why setup always
     * runs before populateSummary.
     */
    public TextView              summaryText;

    //*******************************************************
    // Lifecycle
    //*******************************************************
    @Override
    public void onContentReady( Bundle savedInstanceState )
    {
        setContentView( R.layout.accounts_account_details );

        account = ( app.account.model.Transaction ) getIntent().getSerializableExtra( "com.dortevik.extra.ACCOUNT" );

        Analytics.loadDefaultBackground( findViewById( android.R.id.content ) );

        // account details view setup
        basicInfoCard = new AccountViewHolder( findViewById( R.id.account_basic_information ) );
        basicInfoCard.applyState( AccountViewHolder.RowState.SELECTED );
        basicInfoCard.setOptionsVisible( false );
        basicInfoCard.bind( account );

        extendedDetailsView = getLayoutInflater().inflate( R.layout.account_details_extended_details, null );

        // account details header/body
        ViewGroup detailsGroup = extendedDetailsView.findViewById( R.id.grp_account_details );

        final ResourceProvider resProvider = ResourceProvider.instance;

        final ViewGroup detailsHeader = detailsGroup.findViewById( R.id.grp_details_header );
        detailsHeader.setBackgroundColor( resProvider.getColor( R.string.alias_account_details_details_header_background_color_txt ) );
        final TextView headerLabel =
                detailsHeader.findViewById( R.id.txt_label_details_header );
        headerLabel.setTextColor( resProvider.getColor( R.string.alias_account_details_details_header_text_color_txt ).intValue() );

        final String headerText = null == account.memos
                ? resProvider.getText( R.string.alias_account_details_details_header_label_no_data_txt )
                : resProvider.getText( R.string.alias_account_details_details_header_label_txt );
        headerLabel.setText( headerText );
        final ImageButton settingsButton = detailsHeader.findViewById( R.id.img_account_settings );

        // Either feature flag is enough to show the settings button; with both off it is removed
        // from the layout (GONE).
        if( resProvider.getBoolean( R.string.alias_is_accountnickname_enabled ) ||
            resProvider.getBoolean( R.string.alias_is_hideaccount_enabled ) )
        {
            new DrawableLoader().loadImageById( settingsButton, R.string.alias_account_details_settings_img );
            settingsButton.setOnClickListener( this::showAccountSettingsPopup );
        }
        else
        {
            settingsButton.setVisibility( View.GONE );
        }

        final CardView details = detailsGroup.findViewById( R.id.grp_details_body_container );
        final ViewGroup detailsBody = detailsGroup.findViewById( R.id.grp_details_body );
        detailsHeader.setOnClickListener( v ->
        {
            // Tapping the header toggles the memo body between VISIBLE and GONE, and nothing else
            // depends on that state.
            detailsBody.setVisibility( detailsBody.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE );
        } );

        // set details items if available
        if( null != account.memos && !account.memos.isEmpty() )
        {
            // One inflated row per memo, appended in list order, with the label and the value both
            // using the detail label color.
            for( Memo memo : account.memos )
            {
                final View detailRow = getLayoutInflater().inflate( R.layout.account_details_dynamic_row, null );
                final TextView label = detailRow.findViewById( R.id.detail_label );
                label.setTextColor( ResourceProvider.instance.getColor( R.string.alias_account_details_detail_label_text_color_txt ).intValue() );
                label.setText( memo.text );

                final TextView value = detailRow.findViewById( R.id.detail_value );
                value.setTextColor( ResourceProvider.instance.getColor( R.string.alias_account_details_detail_label_text_color_txt ).intValue() );
                value.setText( memo.value );
                detailsBody.addView( detailRow );
            }
        }
        else
        {
            details.setVisibility( View.GONE );
        }

        final ViewGroup betterMobileGroup =
                ( ViewGroup ) extendedDetailsView.findViewById( R.id.grp_better_mobile );
        moneyMovementView = betterMobileGroup.findViewById( R.id.money_movement );
        // The flag defaults to false when the resource is absent, which takes the plain branch
        // below.
        if( ResourceProvider.instance.getBoolean( R.string.alias_transactionsplusenabled, false ) )
        {
            final ViewGroup betterMobileHeader = betterMobileGroup.findViewById( R.id.grp_better_mobile_header );
            betterMobileHeader.setBackgroundColor( resProvider.getColor( R.string.alias_account_details_details_header_background_color_txt ) );
            final TextView betterMobileHeaderLabel = betterMobileHeader.findViewById( R.id.txt_label_better_mobile_header );

            betterMobileHeaderLabel.setTextColor( resProvider.getColor( R.string.alias_account_details_details_header_text_color_txt ) );
            betterMobileHeaderLabel.setText( resProvider.getText( R.string.alias_account_details_better_mobile_header_label_txt ) );

            betterMobileGroup.setVisibility( View.VISIBLE );
            // Cached upcoming items are used directly; otherwise they are requested first. The
            // three calls must run in this order: setup assigns the views, populateSummary builds
            // the adapters, and the refresh installs one.
            if( App.instance.getListener().findItem( account.getAccountNumber() ).upcomingItems == null )
            {
                getCallManager().loadRequest( false, new TransactionsTask( account.getAccountNumber(), 60, 0, null, null, null, null, null, false ), false );
            }
            else
            {
                setupMoneyMovement();
                populateSummary();
                refreshMoneyMovementList();
            }
        }
        else
        {
            betterMobileGroup.setVisibility( View.GONE );
            moneyMovementList = findViewById( R.id.money_movement_list_view );
            // With the flag off the list gets an empty adapter, and only the details header view
            // is shown.
            moneyMovementList.setAdapter( new ArrayAdapter<>( this, R.layout.list_item_transaction ) );
            moneyMovementList.addHeaderView( extendedDetailsView );
        }
    }

    /**
     * Needs cached upcomingItems for this account and a summaryText from setupMoneyMovement. The
     * summary counts every item, pending included, and sums the credit and debit totals. For
     * example, 5 items with credits 200.00 and debits -50.00 (if debits are stored negative) read
     * as "5 <label> 150.00".
     */
    public final void populateSummary()
    {
        final List<Transaction> transactions = new ArrayList<>( App.instance.getListener().findItem( account.getAccountNumber() ).upcomingItems.value );
        summaryText.setText( String.format( Analytics.getLocale(), "%d %s %s",
                transactions.size(),
                ResourceProvider.instance.getText( R.string.alias_transactionsplus_transactionsummarylabel_txt ),
                currencyFormat.format( Transaction.sumByType( transactions, Transaction.TransactionType.CREDIT )
                        .add( Transaction.sumByType( transactions, Transaction.TransactionType.DEBIT ) ) ) ) );

        // Daily groups are keyed by the medium-formatted date, so each calendar day is its own
        // group and no timeframe labels are applied.
        dailyAdapter = new MoneyMovementAdapter( groupTransactions( transactions,
                ( groupKey, currentDate ) -> DateFormats.formatMedium( groupKey.getTime() ),
                Calendar.DATE, new String[0] ), currencyFormat );

        weeklyAdapter = new MoneyMovementAdapter( groupTransactions( transactions, new GroupKeyFormatter()
        {
            public final DateFormat groupKeyFormat = DateFormats.newMediumFormat();
            @Override
            public String formatGroupKey( final Calendar groupKey, final Calendar currentDate )
            {
                final Calendar weekStart = Calendar.getInstance();
                weekStart.setTime( groupKey.getTime() );
                // Builds a seven-day window that ends on the current weekday, and Java's signed %
                // keeps the start offset between -6 and 0. For example, today Wednesday (4) and a
                // transaction on Monday (2) give a start of 2-6 = -4 days (the previous Thursday)
                // and an end of 9 % 7 = +2 days (Wednesday).
                weekStart.add( Calendar.DATE, ( currentDate.get( Calendar.DAY_OF_WEEK ) - groupKey.get( Calendar.DAY_OF_WEEK ) - 6 ) % 7 );
                final Calendar weekEnd = Calendar.getInstance();
                weekEnd.setTime( groupKey.getTime() );
                weekEnd.add( Calendar.DATE, ( currentDate.get( Calendar.DAY_OF_WEEK ) - groupKey.get( Calendar.DAY_OF_WEEK ) + 7 ) % 7 );
                return groupKeyFormat.format( weekStart.getTime() ) + " - " + groupKeyFormat.format( weekEnd.getTime() );
            }
        }, Calendar.WEEK_OF_YEAR, new String[]{ResourceProvider.instance.getText( R.string.alias_transactionsplus_group_label_this_week ),
                                               ResourceProvider.instance.getText( R.string.alias_transactionsplus_group_label_last_week )} ), currencyFormat );

        monthlyAdapter = new MoneyMovementAdapter( groupTransactions( transactions, new GroupKeyFormatter()
        {
            // Monthly keys are month name plus year, so the same month in different years stays in
            // separate groups.
            public final DateFormat groupKeyFormat = new SimpleDateFormat( "MMMM yyyy", Analytics.getLocale() );

            @Override
            public String formatGroupKey( final Calendar groupKey, final Calendar currentDate )
            {
                return groupKeyFormat.format( groupKey.getTime() );
            }
        }, Calendar.MONTH, new String[0] ), currencyFormat );
    }

    /**
     * Assigns the radio buttons and summaryText and registers this activity as the change
     * listener. The tab text resource must hold at least three comma-separated entries, or
     * indexing tabText throws.
     */
    public final void setupMoneyMovement()
    {
        moneyMovementView.setVisibility( View.VISIBLE );

        // Money Movement Radio Group
        TextView moneyMovementTitle = moneyMovementView.findViewById( R.id.money_movement_title );
        RadioGroup moneyMovementRadioGroup = moneyMovementView.findViewById( R.id.money_movement_radio_group );
        dailyButton = moneyMovementRadioGroup.findViewById( R.id.money_movement_btn_a );
        weeklyButton = moneyMovementRadioGroup.findViewById( R.id.money_movement_btn_b );
        monthlyButton = moneyMovementRadioGroup.findViewById( R.id.money_movement_btn_c );
        summaryText = moneyMovementView.findViewById( R.id.money_movement_summary );

        ResourceProvider resourceProvider = ResourceProvider.instance;

        // Money Movement Radio Group settings
        moneyMovementTitle.setText( resourceProvider.getText( R.string.alias_transactionsplus_headertitle_txt ) );
        moneyMovementTitle.setTextColor( resourceProvider.getColor( R.string.alias_transactionsplus_headertitlecolor_txt ) );
        String[] tabText = resourceProvider.getText( R.string.alias_transactionsplus_tabtimeperiodarray_txt ).split( "," );
        dailyButton.setText( tabText[0] );
        weeklyButton.setText( tabText[1] );
        monthlyButton.setText( tabText[2] );

        summaryText.setTextColor( resourceProvider.getColor( R.string.alias_transactionsplus_transactionsummarycolor_txt ) );
        moneyMovementRadioGroup.setOnCheckedChangeListener( this );
    }

    //****************************************************
    // Service Handlers
    //****************************************************
    public void updateAccountSetting( final Account account,
                                      final String key,
                                      Boolean newSetting )
    {
        // The Boolean goes through String.valueOf, so a null setting is sent as the text "null".
        // The result comes back through onResult.
        Analytics.getReporter().logLevel( 1325 );

        getCallManager().loadRequest( false, new AccountNicknameUpdateRequest( account.getAccountNumber(), key,
                String.valueOf( newSetting ) ), false );
    }

    /**
     * Sends the HIDDEN preference as "true" or "false" for this account number.
     */
    public void updateHiddenState( final Account account, final boolean newState )
    {
        Analytics.getReporter().logLevel( 1325 );

        getCallManager().loadRequest( false, new UpdateProductInstancePreferenceRequest( account.getAccountNumber(),
                "HIDDEN", String.valueOf( newState ) ), false );
    }

    /**
     * Sends the NICKNAME preference; onResult's request-code-1 branch treats a VALUE_TYPE of
     * NICKNAME as an in-place rename.
     */
    public void updateNickname( final Account account, final String value )
    {
        Analytics.getReporter().logLevel( 1327 );
        getCallManager().loadRequest( false, new UpdateProductInstancePreferenceRequest( account.getAccountNumber(),
                "NICKNAME", value ), false );
    }

    //****************************************************
    // Service Responders
    //****************************************************
    @Override
    public void onResult( final int requestCode,
                          final int resultCode,
                          final Bundle data )
    {
        super.onResult( requestCode, resultCode, data );
        switch( requestCode )
        {
            case 1:
                // VALUE_TYPE decides the success path: a NICKNAME change stays on screen, while
                // any other or missing type returns to the caller.
                final String valueType = data.getString( "com.dortevik.intent.extra.VALUE_TYPE" );
                final boolean editNickname =
                        valueType != null &&
                                valueType.equals( "NICKNAME" );
                switch( resultCode )
                {
                    // success
                    case 200:
                        if( editNickname )
                        {
                            // The card is updated in place and RESULT_OK is set without data, so
                            // the caller learns of the change only after the user leaves.
                            account.displayName = data.getString( "com.dortevik.intent.extra.VALUE" );
                            basicInfoCard.setAccountName( account.displayName );
                            showMessageSnackbar(
                                    data.getString( Intent.EXTRA_TEXT ) );
                            setResult( RESULT_OK );
                        }
                        else
                        {
                            // The service message is passed back under SNACKBAR_TEXT and the
                            // screen closes.
                            final Intent upInt = new Intent();
                            upInt.putExtra( "com.dortevik.extra.SNACKBAR_TEXT",
                                    data.getString( Intent.EXTRA_TEXT ) );
                            setResult( RESULT_OK, upInt );
                            finish();
                        }
                        break;
                    // error
                    case 201:
                        showErrorMessage( data.getString( Intent.EXTRA_TEXT ) );
                        break;
                }
                break;
            case 2:
                switch( resultCode )
                {
                    // Success for request code 2 always returns the message to the caller and
                    // finishes; other result codes besides 201 are ignored.
                    case 200:
                        Intent upInt = new Intent();
                        upInt.putExtra( "com.dortevik.extra.SNACKBAR_TEXT",
                                data.getString( Intent.EXTRA_TEXT ) );
                        setResult( RESULT_OK, upInt );
                        finish();
                        break;
                    case 201:
                        this.showErrorMessage( data.getString( Intent.EXTRA_TEXT ) );
                        break;
                }
                break;

            case 7602:
                switch( resultCode )
                {
                    case 200:
                        // Same three steps, in the same order, as the cached path in
                        // onContentReady.
                        setupMoneyMovement();
                        populateSummary();
                        refreshMoneyMovementList();
                        break;
                    case 201:
                        this.showPersistentError( data.getString( Intent.EXTRA_TEXT ) );
                        break;
                }
                break;
        }
    }

    /**
     * Installs the adapter of whichever radio button is checked; with none checked, this call sets
     * no adapter. Each call adds the details header view again.
     */
    public final void refreshMoneyMovementList()
    {
        moneyMovementList = findViewById( R.id.money_movement_list_view );
        if( dailyButton.isChecked() )
        {
            moneyMovementList.setAdapter( dailyAdapter );
        }
        if( weeklyButton.isChecked() )
        {
            moneyMovementList.setAdapter( weeklyAdapter );
        }

        if( monthlyButton.isChecked() )
        {
            moneyMovementList.setAdapter( monthlyAdapter );
        }
        moneyMovementList.addHeaderView( extendedDetailsView );
    }

    @Override
    public void onCheckedChanged( RadioGroup radioGroup, int checkedId )
    {
        // Relies on moneyMovementList having been assigned by refreshMoneyMovementList, and on the
        // adapters built in populateSummary.
        switch( checkedId )
        {
            case R.id.money_movement_btn_a:
                moneyMovementList.setAdapter( dailyAdapter );
                break;
            case R.id.money_movement_btn_b:
                moneyMovementList.setAdapter( weeklyAdapter );
                break;
            case R.id.money_movement_btn_c:
                moneyMovementList.setAdapter( monthlyAdapter );
                break;
        }
    }

    /**
     * Returns rows newest first: a Pending row, then one row per period, each with separate credit
     * and debit sums. Rows cover the 13 periods ending with the current one, so transactions keyed
     * outside that span are grouped but never listed. timeframeLabels rename the first period
     * rows.
     */
    public final List<MoneyMovementAdapter.MoneyMovement> groupTransactions( List<Transaction> transactions, GroupKeyFormatter groupKeyFormatter,
            int calendarField, String[] timeframeLabels )
    {
        Map<String, List<Transaction>> moneyMovementMap = new HashMap<>();
        List<Transaction> pendingTransactions = new ArrayList<>();
        Calendar currentTime = Calendar.getInstance();
        for( Transaction transaction : transactions )
        {
            // Pending transactions skip period grouping and are all totalled into the single
            // Pending row.
            if( transaction.isPending() )
            {
                pendingTransactions.add( transaction );
            }
            else
            {
                // Any transactions with equal formatted keys land in the same bucket, so the
                // formatter alone defines the period boundaries.
                String groupKey = groupKeyFormatter.formatGroupKey( transaction.getDate(), currentTime );
                if( !moneyMovementMap.containsKey( groupKey ) )
                {
                    moneyMovementMap.put( groupKey, new ArrayList<Transaction>() );
                }
                moneyMovementMap.get( groupKey ).add( transaction );
            }
        }
        List<MoneyMovementAdapter.MoneyMovement> moneyMovementList = new ArrayList<>();
        Calendar startCalendar = Calendar.getInstance();
        // The calendar is stepped back 13 units and then forward one unit per pass, visiting
        // periods from 12 ago up to the current one, oldest first.
        startCalendar.add( calendarField, -13 );
        for( int i = 0; i < 13; ++i )
        {
            startCalendar.add( calendarField, 1 );
            String groupKey = groupKeyFormatter.formatGroupKey( startCalendar, currentTime );
            if( moneyMovementMap.containsKey( groupKey ) )
            {
                // Each new row is inserted at index 0, so walking oldest to newest yields a list
                // with the newest row first.
                moneyMovementList.add( 0, new MoneyMovementAdapter.MoneyMovement( groupKey,
                        Transaction.sumByType( moneyMovementMap.get( groupKey ), Transaction.TransactionType.CREDIT ),
                        Transaction.sumByType( moneyMovementMap.get( groupKey ), Transaction.TransactionType.DEBIT ) ) );
            }
            else
            {
                // empty periods are only listed once a newer period has entries
                if( !moneyMovementList.isEmpty() )
                {
                    // Empty periods older than the oldest one with entries are dropped; after
                    // that, every empty period gets a zero row. For example, daily entries today
                    // and 3 days ago give today, 0, 0, then 3 days ago.
                    moneyMovementList.add( 0, new MoneyMovementAdapter.MoneyMovement( groupKey, BigDecimal.ZERO, BigDecimal.ZERO ) );
                }
            }
        }
        // The Pending row is always added at index 0, even when its totals are zero.
        moneyMovementList.add( 0, new MoneyMovementAdapter.MoneyMovement( ResourceProvider.instance.getText( R.string.alias_transactionsplus_group_label_pending ),
                Transaction.sumByType( pendingTransactions, Transaction.TransactionType.CREDIT ),
                Transaction.sumByType( pendingTransactions, Transaction.TransactionType.DEBIT ) ) );
        // Labels replace keys from index 1 on, skipping null labels, and stop at the shorter of
        // the labels and the period rows. When any period has entries, row 1 is the current
        // period.
        for( int i = 0; i < Math.min( timeframeLabels.length, moneyMovementList.size() - 1 ); ++i )
        {
            if( timeframeLabels[i] != null )
            {
                moneyMovementList.set( i + 1, new MoneyMovementAdapter.MoneyMovement( timeframeLabels[i], moneyMovementList.get( i + 1 ).moneyIn, moneyMovementList.get( i + 1 ).moneyOut ) );
            }
        }
        return moneyMovementList;
    }

    public void showAccountSettingsPopup( View anchor )
    {
        // The dialog gets the account under the same ACCOUNT key this screen was started with.
        Bundle b = new Bundle();
        b.putSerializable( "com.dortevik.extra.ACCOUNT", account );

        AccountPreferenceDialog accountPreferenceDialog = new AccountPreferenceDialog();
        accountPreferenceDialog.setArguments( b );
        accountPreferenceDialog.show( getSupportFragmentManager(), AccountPreferenceDialog.TAG );
    }

    /**
     * Turns a date into its group key; currentDate lets the weekly formatter align windows to
     * today's weekday. Transactions in the same period must produce identical strings.
     */
    public interface GroupKeyFormatter
    {
        String formatGroupKey( final Calendar groupKey, final Calendar currentDate );
    }
}
