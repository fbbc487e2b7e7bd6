package app.history.payee;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.HistoryItemViewHolder;
import bank.payments.p2p.P2pPayee;
import com.dortevik.pioneer.R;

import java.util.List;

/**
 * Adapter used by RecyclerViews that display {@link P2pPayee payee items}.
 */
public class PayeeHistoryAdapter extends HistoryAdapter {

    /**
     * Constructor
     *
     * @param items data list
     */
    public PayeeHistoryAdapter(List items) {
        super(items);
        // Every row is bound as a payee. Items must be P2pPayee and holders HistoryItemViewHolder,
        // or the casts below throw.
        forcedViewType = ViewType.PAYEE;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        P2pPayee payee = (P2pPayee) item;
        HistoryItemViewHolder itemHolder = (HistoryItemViewHolder) holder;

        // Title goes first
        String title = payee.getName();
        itemHolder.titleView.setText(title);

        // Show email
        String description = payee.getEmail();
        // A null or empty email hides the line, which a reused row may still show.
        if (!TextUtils.isEmpty(description)) {
            itemHolder.setDescription(description);
        } else {
            itemHolder.setDescription(null);
        }

        // Payee type
        itemHolder.setMemo(payee.getPayeeType());

        // Options button
        itemHolder.setOptionsButtonVisible(true);

        // Show action
        String actionText = ResourceProvider.instance.getText(R.string.alias_history_item_action_pay_txt);
        // The pay label is looked up again on each bind.
        itemHolder.setActionText(actionText);
    }

}
