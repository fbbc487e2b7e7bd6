/*
 * Renders Transfer values for a SpinnerComponent in a row layout with five texts. bindEmpty shows
 * only a placeholder in the first text. bind shows the from account in the first text and, when it
 * differs, the to account in the second. Texts three to five stay hidden in both.
 */
package spinner.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.alias.ResourceProvider;
import app.util.StringUtils;
import bank.payments.model.Transfer;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

public class SpinnerItemRenderer implements SpinnerComponent.ItemRenderer {

    @Override
    public View createView(Context context, ViewGroup parent) {
        // Returned as a ViewGroup because both bind methods cast the view back to ViewGroup to
        // find their texts. Inflating with attachToRoot false leaves attaching to the caller.
        return (ViewGroup) LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_item, parent, false);
    }

    @Override
    public void bindEmpty(View view) {
        final ViewGroup containerView = (ViewGroup) view;
        final TextView textOne = containerView.findViewById(R.id.text_one);
        final TextView textTwo = containerView.findViewById(R.id.text_two);
        final TextView textThree = containerView.findViewById(R.id.text_three);
        final TextView textFour = containerView.findViewById(R.id.text_four);
        final TextView textFive = containerView.findViewById(R.id.text_five);

        // Bind the data to the subviews
        textTwo.setVisibility(View.GONE);
        textThree.setVisibility(View.GONE);
        textFour.setVisibility(View.GONE);
        textFive.setVisibility(View.GONE);

        textOne.setVisibility(View.VISIBLE);
        // The placeholder uses the empty-text alias and gets the same value colour alias as bound
        // values.
        textOne.setText(ResourceProvider.instance.getText(R.string.alias_io_form_dropdown_empty_text_txt));
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_io_form_value_text_color_txt, textOne);
    }

    @Override
    public void bind(Object value, final View view) {
        final Transfer transfer = (Transfer) value;
        final ViewGroup containerView = (ViewGroup) view;
        final TextView textOne = containerView.findViewById(R.id.text_one);
        final TextView textTwo = containerView.findViewById(R.id.text_two);
        final TextView textThree = containerView.findViewById(R.id.text_three);
        final TextView textFour = containerView.findViewById(R.id.text_four);
        final TextView textFive = containerView.findViewById(R.id.text_five);

        // Bind the data to the subviews
        textThree.setVisibility(View.GONE);
        textFour.setVisibility(View.GONE);
        textFive.setVisibility(View.GONE);

        // A null transfer hides the first text and falls through to hiding the second, leaving the
        // row with no visible text.
        if(transfer == null) {
            textOne.setVisibility(View.GONE);
        } else {
            textOne.setVisibility(View.VISIBLE);
            textOne.setText(transfer.fromAccount);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_io_form_value_text_color_txt, textOne);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_io_form_value_text_color_txt, textTwo);

            // We only need the To Account if it is different
            if (transfer.toAccount != null && !transfer.toAccount.isEmpty() && !transfer.toAccount.equalsIgnoreCase("null") && !transfer.toAccount.equals(transfer.fromAccount)) {
                textTwo.setText(String.format(" - %s", transfer.toAccount));
                textTwo.setVisibility(View.VISIBLE);
                // Returning here skips the final hide, which every other path reaches.
                return;
            }

        }
        textTwo.setVisibility(View.GONE);
    }
}
