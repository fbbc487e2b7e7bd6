/*
 * Renders one account per row from a Transaction. It recolors every label and value from
 * ResourceProvider on each bind. It hides the name and number when they are null. It fills the
 * first balance pair from the available balance and the second pair from the current balance. It
 * can also put a not-available placeholder in the first pair. BaseListAdapter's getView calls
 * createView only when there is no view to reuse, and calls bindView on every call.
 */
package app.alerts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.util.StringUtils;
import app.account.model.AccountBalance;
import app.account.model.Transaction;
import text.format.MoneyFormats;
import app.alias.ResourceProvider;

import java.util.List;

/**
 * Adapter for account rows.
 * Customize display by changing the {@code list_item_standard_account} XML file.
 */
public class AccountItemAdapter extends BaseListAdapter<Transaction> {

    /**
     * The list is held by reference in BaseListAdapter.items, and getCount and getView read it
     * directly on every call.
     */
    public AccountItemAdapter(List<Transaction> objects) {

        super(objects);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // The layout is inflated against the parent without attaching it, so its layout parameters
        // apply while the list still does the adding.
        return inflater.inflate(R.layout.list_item_standard_account, parent, false);
    }

    @Override
    public void bindView(View view, Transaction accountItem) {

        Context context = view.getContext();

        RelativeLayout container = view.findViewById(R.id.main_view_frame);
        TextView nameLabel = view.findViewById(R.id.account_name);
        TextView idLabel = view.findViewById(R.id.account_number);
        TextView balance1Label = view.findViewById(R.id.primary_balance_label);
        TextView balance1Display = view.findViewById(R.id.primary_balance_value);
        TextView balance2Label = view.findViewById(R.id.secondary_balance_label);
        TextView balance2Display = view.findViewById(R.id.secondary_balance_value);

        // Colors are reapplied on every bind because rows are reused. Both value fields use the
        // balance2 color key and both labels use the balance1 color key.
        ResourceProvider instance = ResourceProvider.instance;
        container.setBackgroundColor(instance.getColor(R.string.alias_account_even_cell_backgroundcolor_txt));
        nameLabel.setTextColor(instance.getColor(R.string.alias_dashboard_accountnamecolor_txt));
        idLabel.setTextColor(instance.getColor(R.string.alias_dashboard_accountidcolor_txt));
        balance1Label.setTextColor(instance.getColor(R.string.alias_dashboard_balance1color_txt));
        balance1Display.setTextColor(instance.getColor(R.string.alias_dashboard_balance2color_txt));
        balance2Label.setTextColor(instance.getColor(R.string.alias_dashboard_balance1color_txt));
        StringUtils.applyTextColor(instance, R.string.alias_dashboard_balance2color_txt, balance2Display);

        //# Display the name ...
        final String name = accountItem.displayName;
        // Only a null name hides the label; any non-null string, even an empty one, keeps it
        // visible.
        if (name == null) {
            nameLabel.setVisibility(View.GONE);
        } else {
            nameLabel.setVisibility(View.VISIBLE);
            nameLabel.setText(name);
        }

        //# Display the account number ...
        final String nick = accountItem.accountNumber;
        if (nick == null) {
            idLabel.setVisibility(View.GONE);

        } else {
            idLabel.setVisibility(View.VISIBLE);
            idLabel.setText(nick);
        }

        //# Display balance 1 ...
        boolean hasPrimary = false;
        {
            // The available balance drives the first pair. Its label text comes from the balance's
            // own label id, and the amount is formatted by MoneyFormats.
            AccountBalance bal = accountItem.balanceMap.available;
            if (bal == null) {
                hasPrimary = false;

            } else {
                hasPrimary = true;
                balance1Label.setText(instance.getText(bal.getBalanceLabelId(context)));
                balance1Display.setText(MoneyFormats.formatAmount(bal.balance));
            }

            // Label and value share one visibility, so the pair is shown or hidden together.
            int visibility = hasPrimary ? View.VISIBLE : View.GONE;
            balance1Label.setVisibility(visibility);
            balance1Display.setVisibility(visibility);
        }

        //# Display balance 2 ...
        boolean hasSecondary = false;
        {
            // The current balance fills the second pair in the same way, independently of whether
            // the first pair was shown.
            AccountBalance bal = accountItem.balanceMap.current;
            if (bal == null) {
                hasSecondary = false;

            } else {
                hasSecondary = true;
                balance2Label.setText(instance.getText(bal.getBalanceLabelId(context)));
                balance2Display.setText(MoneyFormats.formatAmount(bal.balance));
            }

            int visibility = hasSecondary ? View.VISIBLE : View.GONE;
            balance2Label.setVisibility(visibility);
            balance2Display.setVisibility(visibility);
        }

        // When there is no available balance and this resource flag is true, the first pair is
        // shown again after being hidden above. It gets an empty label and the not-available text
        // as its value. With the flag false, the pair stays hidden.
        if ((accountItem.balanceMap.available == null) && instance.getBoolean( R.string.alias_is_hide_balance_display_na)){
            balance1Label.setVisibility(View.VISIBLE);
            balance1Label.setText("");
            balance1Display.setVisibility(View.VISIBLE);
            balance1Display.setText(instance.getText(R.string.alias_accountdetails_not_available_label_txt));
        }
    }
}
