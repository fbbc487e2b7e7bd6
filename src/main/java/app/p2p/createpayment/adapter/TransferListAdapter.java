/*
 * Binds Transfer items into ScheduledItemViewHolder rows forced to the TRANSFER view type. Each
 * row shows a name, the amount, the medium-format creation date, the status and an options button.
 */
package app.p2p.createpayment.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;

import e.g.f.l.transfers.Transfer;

import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.List;

/**
 * @title TransferListAdapter
 *
 */
public class TransferListAdapter extends HistoryAdapter<Transfer> {

    public TransferListAdapter(final List<Transfer> dataSet) {
        super(dataSet);
        this.forcedViewType = ViewType.TRANSFER;
    }

    // -- HistoryAdapter ---------------------------------------------------------------------------------------------

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final Transfer t) {
        final ScheduledItemViewHolder scheduledHolder = (ScheduledItemViewHolder) holder;
        final String name;
        // A transfer with a recipient shows that recipient's name; a transfer without one falls
        // back to senderName.
        if( t.recipient != null ) {
            name = t.recipient.getName();
        } else {
            name = t.senderName;
        }
        scheduledHolder.titleView.setText(name);
        scheduledHolder.setAmount(MoneyFormats.formatAmount(t.amount));
        scheduledHolder.setDate(DateFormats.formatMedium(t.creationDate));

        scheduledHolder.setStatus(t.status);
        scheduledHolder.setOptionsButtonVisible(true);
    }
}
