/*
 * Caches three text views for a row, gives each the template value color and hides all three, so
 * binding code shows only the ones it fills. The constructor runs once per holder, so a recycled
 * row keeps the visibility set by its previous binding unless the binder resets it.
 */
package ui.template.footer.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.util.StringUtils;

public class ThreeLabelHolder extends RecyclerView.ViewHolder {
    public TextView labelOne;
    public TextView labelTwo;
    public TextView labelThree;

    public ThreeLabelHolder(View view) {
        super(view);
        labelOne = view.findViewById(R.id.label_one);
        labelTwo = view.findViewById(R.id.label_two);
        labelThree = view.findViewById(R.id.label_three);

        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, labelOne);
        labelOne.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, labelTwo);
        labelTwo.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, labelThree);
        labelThree.setVisibility(View.GONE);
    }
}
