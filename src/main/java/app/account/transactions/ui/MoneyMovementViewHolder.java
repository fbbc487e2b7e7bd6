/*
 * Looks up the views of one money movement row and colors them from color keys read through
 * ResourceProvider. Because this runs only when a row is inflated, colors are set once per row
 * view rather than on each bind. MoneyMovementAdapter keeps an instance in each row's tag, writes
 * text into the five text views and animates the graph view.
 */
package app.account.transactions.ui;

import android.view.View;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.util.StringUtils;

public class MoneyMovementViewHolder {
    public final TextView date;
    public final TextView positiveAmount;
    public final TextView positiveLabel;
    public final TextView negativeAmount;
    public final TextView negativeLabel;
    public final View moneyMovementGraph;
    public final View moneyMovementGraphContent;
    public final View moneyMovement;

    public MoneyMovementViewHolder(View view) {
        date = (TextView) view.findViewById(R.id.date);

        // Each call colors the previous view and looks up the next one
        positiveAmount = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,
                R.string.alias_transactionsplus_timespancolor_txt, date, view, R.id.positive_amount);

        // Each call takes the view returned by the one before it, so these statements must stay in
        // this order.
        positiveLabel = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,
                R.string.alias_global_moneyincolor_txt, positiveAmount, view, R.id.positive_label);

        negativeAmount = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,
                R.string.alias_transactionsplus_moneyinlabelcolor_txt, positiveLabel, view, R.id.negative_amount);

        negativeLabel = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,
                R.string.alias_global_moneyoutcolor_txt, negativeAmount, view, R.id.negative_label);

        moneyMovement = StringUtils.applyTextColorAndFind(ResourceProvider.instance,
                R.string.alias_transactionsplus_moneyoutlabelcolor_txt, negativeLabel, view, R.id.money_movement);
        StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_global_moneyoutcolor_txt, moneyMovement);

        // The graph is searched inside the movement view and its content inside the graph, so the
        // layout must nest them that way.
        moneyMovementGraph = moneyMovement.findViewById(R.id.money_movement_graph);
        StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_global_moneyoutcolor_txt, moneyMovementGraph);

        moneyMovementGraphContent = moneyMovementGraph.findViewById(R.id.money_movement_graph_content);
        // The content uses the money-in color, while the graph and its container use money-out.
        StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_global_moneyincolor_txt, moneyMovementGraphContent);
    }
}
