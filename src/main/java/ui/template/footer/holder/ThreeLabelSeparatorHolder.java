/*
 * Extends the three-label row with a separator line. The three text views take the template value
 * color and start hidden, and the separator is painted once, at creation, as a solid drawable in
 * that same color.
 */
package ui.template.footer.holder;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.util.StringUtils;

public class ThreeLabelSeparatorHolder extends RecyclerView.ViewHolder {
    public TextView labelOne;
    public TextView labelTwo;
    public TextView labelThree;
    public View separator;

    public ThreeLabelSeparatorHolder(View view) {
        super(view);
        labelOne = view.findViewById(R.id.label_one);
        labelTwo = view.findViewById(R.id.label_two);
        labelThree = view.findViewById(R.id.label_three);
        // The separator must exist in the layout, because the background call below is made on it
        // without a null check.
        separator = view.findViewById(R.id.separator);

        // Each label is colored and then hidden, so binders must set the visibility of every label
        // they fill.
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, labelOne);
        labelOne.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, labelTwo);
        labelTwo.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, labelThree);
        labelThree.setVisibility(View.GONE);
        // The separator uses the labels' value color. getColor must return non-null, because
        // intValue() is called on the result.
        separator.setBackgroundDrawable(new ColorDrawable(
                ResourceProvider.instance.getColor(R.string.alias_template_text_value_color_txt).intValue()
        ));
    }
}
