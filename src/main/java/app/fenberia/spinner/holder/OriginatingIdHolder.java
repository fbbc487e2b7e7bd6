/*
 * Shows one originating-id spinner row in two modes: a hint in emptyView when no id is chosen, or
 * the chosen id in valueView. Exactly one of the two views is visible after each bindValue call.
 */
package app.fenberia.spinner.holder;

import android.view.View;
import android.widget.TextView;

import app.alias.ResourceProvider;
import app.users.OriginatingId;

import com.dortevik.pioneer.R;

import java.io.Serializable;
import app.util.StringUtils;

public class OriginatingIdHolder implements Serializable {

    public final TextView valueView;
    public final TextView emptyView;

    public OriginatingIdHolder(View view) {
        valueView = view.findViewById(R.id.text);
        emptyView = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_dashboard_transferssubmittedatcolor_txt, valueView, view, R.id.empty_message);
    }

    public void bindValue(OriginatingId originatingId){
        if(originatingId == null) {
            valueView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            emptyView.setText(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_select_originating_id_hint_txt));
        } else {
            emptyView.setVisibility(View.GONE);
            valueView.setVisibility(View.VISIBLE);

            // The value reads as the name with the nested id value in parentheses, for example
            // "Main (123)".
            valueView.setText(String.format("%s (%s)", originatingId.name, originatingId.originatingId.value));
        }
    }

}
