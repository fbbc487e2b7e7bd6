/*
 * Lists money movements in rows that show a description, the amounts in and out with their labels,
 * and a bar animated to the share of money in. The adapter formats every row with one shared
 * NumberFormat and two labels read from resources when it is built. It reuses row views through
 * the MoneyMovementViewHolder stored in each view's tag. Rows are reported as disabled, so they
 * can't be selected or clicked.
 */
package app.account.transactions.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

public class MoneyMovementAdapter extends BaseAdapter {
    public final List<MoneyMovement> movements;
    public final NumberFormat currencyFormat;
    public final String moneyInLabel;
    public final String moneyOutLabel;

    /**
     * Row data for one movement; both amounts must be non-null, since getView formats them and
     * converts them to float.
     */
    public static final class MoneyMovement {
        public final String description;
        public final BigDecimal moneyIn;
        public final BigDecimal moneyOut;

        public MoneyMovement(String description, BigDecimal moneyIn, BigDecimal moneyOut) {
            this.description = description;
            this.moneyIn = moneyIn;
            this.moneyOut = moneyOut;
        }
    }

    public MoneyMovementAdapter(List<MoneyMovement> movements, NumberFormat currencyFormat) {
        this.movements = movements;
        this.moneyInLabel = ResourceProvider.instance.getText(R.string.alias_transactionsplus_moneyinlabel_txt);
        this.moneyOutLabel = ResourceProvider.instance.getText(R.string.alias_transactionsplus_moneyoutlabel_txt);
        this.currencyFormat = currencyFormat;
    }

    @Override
    public int getCount() {
        return movements.size();
    }

    @Override
    public Object getItem(int position) {
        return movements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoneyMovementViewHolder viewHolder;

        // A recycled view already carries its holder in its tag; only new views are inflated and
        // tagged.
        if (convertView != null) {
            viewHolder = (MoneyMovementViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext())
                           .inflate(R.layout.list_item_money_movement, null);
            viewHolder = new MoneyMovementViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        final MoneyMovement moneyMovement = movements.get(position);
        final NumberFormat numberFormat = this.currencyFormat;
        final String moneyIn = this.moneyInLabel;
        final String moneyOut = this.moneyOutLabel;

        viewHolder.date.setText(moneyMovement.description);
        viewHolder.positiveAmount.setText(numberFormat.format(moneyMovement.moneyIn));
        viewHolder.positiveLabel.setText(moneyIn);
        viewHolder.negativeAmount.setText(numberFormat.format(moneyMovement.moneyOut));
        viewHolder.negativeLabel.setText(moneyOut);

        final View moneyMovementGraph = viewHolder.moneyMovementGraph;

        final BigDecimal inMoney = moneyMovement.moneyIn;
        final BigDecimal outMoney = moneyMovement.moneyOut;

        final float inMoneyFloat = inMoney.floatValue();
        final float outMoneyFloat = outMoney.floatValue();

        // Example: in 300 and out 100 give 300 / 400 = 0.75; equal amounts, including both zero,
        // keep 0.5 and so never divide by zero.
        float targetWidth = 0.5f; // Default to an even split
        if (inMoneyFloat != outMoneyFloat) { // Check out fraction of bar occupied by IN money.
            final float sum = inMoneyFloat + outMoneyFloat;
            targetWidth = inMoneyFloat / sum;
        }

        // The X scale is the share divided by 0.5, so an even split leaves the bar unscaled and
        // the 0.75 example stretches it to 1.5 times its width, pivoting on its left edge while Y
        // stays at 1.
        final Animation scaleAnimation = new ScaleAnimation(1.f, targetWidth / 0.5f, 1.f, 1.f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        scaleAnimation.setDuration(1500);
        // Keeps the final scale after the 1.5 second animation ends instead of snapping back to
        // full size.
        scaleAnimation.setFillAfter(true);
        moneyMovementGraph.startAnimation(scaleAnimation);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every row makes none selectable, matching areAllItemsEnabled below.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
