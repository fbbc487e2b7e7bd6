package app.payments.adapters;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;
import app.history.holders.HistoryItemViewHolder;

import billpay.payment.Payee;

import java.util.List;

/**
 * Provides information about a payee for display to the user.
 */
public class PayeeAdapter  extends HistoryAdapter {

    /**
     * Every row is forced to the PAYEE view type, so the list must hold only Payee objects and the
     * holders must be HistoryItemViewHolder, as bindItem casts both.
     */
    public PayeeAdapter( List items ) {
        super( items );
        forcedViewType = ViewType.PAYEE;
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public void bindViewHolder( RecyclerView.ViewHolder holder, Object item ) {

        //get the payee
        final Payee payee = (Payee) item;
        // The account number is shown as the description, under the payee name.
        final HistoryItemViewHolder statementHolder = (HistoryItemViewHolder) holder;

        //get the name
        final String name = payee.getName();

        //set the title text
        statementHolder.titleView.setText( name );

        //set the account number
        statementHolder.setDescription( payee.getAccountNumber() );
    } //end bindItem method
}
