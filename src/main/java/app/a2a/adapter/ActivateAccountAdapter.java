/*
 * Binds each account alias in the list into a history row, so the list can show external accounts
 * and offer activation. The constructor fixes the inherited view type to PAYEE. Binding then
 * builds the title from the nickname, account number or status, and sets the description and
 * status. The activate action appears only when the alias allows it.
 */
package app.a2a.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.HistoryItemViewHolder;
import app.payments.model.transfer.AccountAlias;

import com.dortevik.pioneer.R;

import java.util.List;

public class ActivateAccountAdapter extends HistoryAdapter {

    public ActivateAccountAdapter(List dataList) {
        super(dataList);
        forcedViewType = ViewType.PAYEE;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object object) {
        AccountAlias accountAlias = (AccountAlias) object;
        // Items must be AccountAlias and holders HistoryItemViewHolder, or these casts throw
        // ClassCastException.
        HistoryItemViewHolder itemHolder = (HistoryItemViewHolder) holder;
        // Without a nickname the title falls back to the status
        String title = (accountAlias.nickname == null || accountAlias.nickname.isEmpty() ?
                ResourceProvider.instance.getText(R.string.alias_io_form_not_available_text_txt) : accountAlias.nickname) +
                " - " +
                (accountAlias.nickname == null || accountAlias.nickname.isEmpty() ?
                        accountAlias.status : accountAlias.accountNumber);
        // With nickname "Savings" and account number "1234", the title reads "Savings - 1234".
        itemHolder.titleView.setText(title);
        itemHolder.setDescription(accountAlias.description);

        itemHolder.setStatusInfo(accountAlias.status);

        // Null action text hides the action, so "activate" shows only for an activatable alias
        // whose status is not "active" in any letter case.
        itemHolder.setActionText((accountAlias.activatable && (!accountAlias.status.equalsIgnoreCase("active"))) ?
                ResourceProvider.instance.getText(R.string.alias_history_item_action_activate_txt) : null);

        itemHolder.setOptionsButtonVisible(true);
    }
}
