package approvals.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import billpay.model.Transaction;
import app.history.HistoryAdapter;
import app.history.holders.WebItemViewHolder;

import java.util.List;

/**
 * A RecyclerView adapter for approval history items.
 */
public class ApprovalAdapter extends HistoryAdapter<Transaction> {

    public ApprovalAdapter(List<Transaction> items) {
        super(items);
        // Every row uses the approval view type. The cast in bindViewHolder relies on that
        // type's holder being a WebItemViewHolder.
        forcedViewType = ViewType.APPROVAL;
    }

    /**
     * reference is rendered as HTML with no base URL. The options button is always shown, since
     * every approval has at least the Details entry.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Transaction data) {
        // Load the string into the WebView.
        ((WebItemViewHolder) holder).webView.loadDataWithBaseURL(null, data.reference, "text/html", "UTF-8", null);
        ((WebItemViewHolder) holder).optionsButton.setVisibility(View.VISIBLE);
    }
}
