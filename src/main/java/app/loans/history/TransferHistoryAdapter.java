package app.loans.history;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import account.data.PaymentSchedule;
import account.data.ScheduledPayment;
import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;
import app.payments.parser.PaymentJsonParser;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.util.List;

public class TransferHistoryAdapter
    extends HistoryAdapter<ScheduledPayment>
{

    public TransferHistoryAdapter( List<ScheduledPayment> transfers ) {
        super( transfers );
        // Every row uses the TRANSFER view type, whatever the item.
        this.forcedViewType = ViewType.TRANSFER;
    }

    /**
     * Bind the data for this Transfer item to the {@link ScheduledItemViewHolder}.
     *
     * @param base        {@link RecyclerView.ViewHolder} The viewHolder to which the data will be bound
     * @param transaction {@link ScheduledPayment} The Transaction to bind to the view
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public void bindViewHolder( RecyclerView.ViewHolder base, ScheduledPayment transaction ) {

        ScheduledItemViewHolder vh;
        // Relies on the holder made for the TRANSFER view type being a ScheduledItemViewHolder.
        vh = (ScheduledItemViewHolder) base;

        //  FROM account label
        String fromlabel = ResourceProvider.instance.getText( R.string.alias_loans_historylabel_fromaccountlabel_txt );

        //  Formatted FROM account
        String fromAccountName = PaymentJsonParser.formatAccountLabel( fromlabel, transaction.account, transaction.category ).toString();

        //  TO account label
        String toLabel = ResourceProvider.instance.getText( R.string.alias_loans_historylabel_toaccountlabel_txt );

        //  Formatted TO account
        String toAccountName = PaymentJsonParser.formatAccountLabel( toLabel, transaction.secondaryAccount, transaction.label ).toString();

        // The from and to labels are joined with a single space.
        vh.setDescription( String.format( "%s %s", fromAccountName, toAccountName ) );

        // Percent of balance transfers show the percentage, others the formatted amount
        final String formattedAmount;
        // The percentage is used only when the payee type is percent_of_balance and percentAmount
        // is set; every other case falls back to the amount.
        if( transaction.payee != null && transaction.payee.type == PaymentSchedule.PaymentType.percent_of_balance && transaction.maximumAmount != null ) {
            formattedAmount = MoneyFormats.formatPercent( transaction.maximumAmount );
            vh.setAmount( formattedAmount );
        }
        else {
            // A missing, zero or negative amount clears the amount, so 0.00 shows nothing.
            if( transaction.minimumAmount != null && transaction.minimumAmount.compareTo( BigDecimal.ZERO ) > 0 ) {
                //  The formatted amount
                formattedAmount = MoneyFormats.formatAmount( transaction.minimumAmount );
                vh.setAmount( formattedAmount );
            }
            else {
                vh.setAmount( null );
            }
        }
        vh.titleView.setText( transaction.title );

        // Show the memo of the transfer
        vh.setMemo( transaction.note );

        // Display the recurrence status of the transfer
        if( transaction.repeating && transaction.schedule != null && transaction.schedule.frequency != null ) {
            // Recurrence text needs the recurring flag plus a schedule and a frequency. Both
            // branches set the icon and status because RecyclerView reuses holders.
            vh.setAutoRenewIconVisible( true );
            StringBuilder bld = new StringBuilder();
            bld.append( ResourceProvider.instance.getText( R.string.alias_history_item_label_recurrence_txt ) ).append( " " );
            bld.append( transaction.schedule.frequency.itemName );
            vh.setStatusInfo( bld.toString() );
        }
        else {
            vh.setAutoRenewIconVisible( false );
            vh.setStatusInfo( null );
        }

        if( transaction.nextDate != null ) {
            StringBuilder bld = new StringBuilder();
            bld.append( ResourceProvider.instance.getText( R.string.alias_loans_historylabel_senddatelabel_txt ) ).append( " " );
            bld.append( DateFormats.formatMedium( transaction.nextDate ) );
            vh.setDate( bld.toString() );
        }
        else {
            vh.setDate( null );
        }

        // The options button is shown on every row.
        vh.setOptionsButtonVisible( true );
    }
}
