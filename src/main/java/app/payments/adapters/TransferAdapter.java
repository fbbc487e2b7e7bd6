package app.payments.adapters;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;
import text.format.DateFormats;
import text.format.MoneyFormats;

import billpay.payment.BillPayment;
import billpay.payment.Payee;

import com.dortevik.App;

import java.util.List;

/**
 * Provides information about a transfer for display to the user.
 */
public class TransferAdapter  extends HistoryAdapter {

    /**
     * Every row is forced to the TRANSFER view type, so the list must hold only BillPayment
     * objects and the holders must be ScheduledItemViewHolder.
     */
    public TransferAdapter( List items ) {
        super( items );
        forcedViewType = ViewType.TRANSFER;
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public void bindViewHolder( RecyclerView.ViewHolder holder, Object item ) {

        //get the payment
        final BillPayment payment = (BillPayment) item;
        final ScheduledItemViewHolder statementHolder = (ScheduledItemViewHolder) holder;

        //format the dollar amount
        statementHolder.setAmount( MoneyFormats.formatAmount( payment.getAmount() ) );

        // Prefers the nickname of the payee found in the app-wide payee list. It falls back to the
        // payment's formatted account id when the payee is not found or has no nickname. The id is
        // appended only when non-empty: "Power Co" with "Home" gives "Power Co Home", and with an
        // empty id gives "Power Co".
        final String formattedId;

        //look up the payee
        Payee payee = App.instance.getListener().profile.value.findPayee( payment.getPayeeId() );

        //if the payee exists and the payee nick name is set
        if ( payee != null && !TextUtils.isEmpty( payee.getNickname() ) )

            //give the nickname of the payee
            formattedId = payee.getNickname();

            //otherwise
        else

            //give the formatted id
            formattedId = payment.getPayeeFormattedAccountId();

        //get the payee display name
        final String name = payment.getPayeeDisplayName();

        //if the formatted id exists
        final String title = ( !TextUtils.isEmpty( formattedId ) ) ? name + " " + formattedId : name;

        //set the title text
        statementHolder.titleView.setText( title );

        // Set the status as the description.
        statementHolder.setDescription( payment.getStatus() );

        // Set the post date.
        statementHolder.setDate( DateFormats.formatMedium( payment.getPaymentDate() ) );

        // Show the options button for all items.
        statementHolder.setOptionsButtonVisible( true );

    } //end bindItem method
}
