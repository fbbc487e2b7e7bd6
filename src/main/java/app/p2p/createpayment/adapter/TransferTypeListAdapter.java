/*
 * Adds a memo naming the transfer direction to each transfer row, set after the parent has bound
 * all the other fields.
 */
package app.p2p.createpayment.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.alias.ResourceProvider;
import app.history.holders.ScheduledItemViewHolder;

import com.dortevik.pioneer.R;

import e.g.f.l.transfers.Transfer;

import java.util.List;

/**
 * @title TransferTypeListAdapter
 *
 */
public class TransferTypeListAdapter extends TransferListAdapter {

    public TransferTypeListAdapter(List<Transfer> history) {
        super(history);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Transfer datum) {
        super.bindViewHolder(holder, datum);
        final ScheduledItemViewHolder scheduledHolder = (ScheduledItemViewHolder) holder;
        int typeResId = 0;
        // Ordinal 0 picks the send text and ordinal 1 the receive text, so reordering the
        // direction enum changes which label appears.
        switch (datum.direction.ordinal()) {
            case 0:
                typeResId = R.string.alias_full_p2p_transaction_type_dialog_send_txt;
                break;
            case 1:
                typeResId = R.string.alias_full_p2p_transaction_type_dialog_receive_txt;
                break;
        }
        scheduledHolder.setMemo(ResourceProvider.instance.getString(typeResId));
    }
}
