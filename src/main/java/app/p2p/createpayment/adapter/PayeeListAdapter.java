/*
 * Binds Recipient items into HistoryItemViewHolder rows forced to the PAYEE view type. Each row
 * shows the name, a contact that is formatted when it is a phone number, and an options button.
 */
package app.p2p.createpayment.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;
import app.history.holders.HistoryItemViewHolder;

import e.g.f.l.transfers.Recipient;
import e.g.f.l.transfers.TransferMethod;

import java.util.List;

/**
 * @title PayeeListAdapter
 *
 */
public class PayeeListAdapter extends HistoryAdapter {

    /**
     * The list is raw-typed, so every item must be a Recipient; the cast in bindViewHolder is the
     * only check.
     */
    public PayeeListAdapter(final List dataSet) {
        super(dataSet);
        this.forcedViewType = ViewType.PAYEE;
    }

    // -- HistoryAdapter ---------------------------------------------------------------------------------------------

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final Object rawDatum) {
        final Recipient payee = (Recipient) rawDatum;
        final HistoryItemViewHolder payeeHolder = (HistoryItemViewHolder) holder;
        final String name = payee.getName();
        payeeHolder.titleView.setText(name);

        // Only PHONE contacts go through formatPhone; any other contact type shows the raw contact
        // string.
        final boolean isPhone = payee.getContactType().equals(TransferMethod.PHONE);
        final String contact = payee.getContact();
        payeeHolder.setDescription(isPhone ? PayeeListAdapter.formatPhone(contact) : contact);

        payeeHolder.setOptionsButtonVisible(true);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Chooses a pattern by exact length only. For example, 5551234 gives 555-1234, 5551234567
     * gives (555) 123-4567, 15551234567 gives 1 (555) 123-4567, and a 12-character string takes
     * its first two characters after a plus sign.
     */
    public static String formatPhone(final String unformatted) {
        final String formatted;
        switch (unformatted.length()) {
            case 7: {
                formatted = String.format("%s-%s", unformatted.substring(0, 3),
                        unformatted.substring(3, 7));
            }
            break;
            case 10: {
                formatted = String.format("(%s) %s-%s", unformatted.substring(0, 3),
                        unformatted.substring(3, 6), unformatted.substring(6, 10));
            }
            break;
            case 11: {
                formatted = String.format("%s (%s) %s-%s", unformatted.substring(0, 1),
                        unformatted.substring(1, 4), unformatted.substring(4, 7),
                        unformatted.substring(7, 11));
            }
            break;
            case 12: {
                formatted =
                        String.format("+%s (%s) %s-%s", unformatted.substring(0, 2), unformatted.substring(2, 5),
                                unformatted.substring(5, 8), unformatted.substring(8, 12));
            }
            break;
            // Any other length, including an empty string, gives null, which bindViewHolder then
            // passes to setDescription.
            default: {
                formatted = null;
            }
            break;
        }
        return formatted;
    }
}
