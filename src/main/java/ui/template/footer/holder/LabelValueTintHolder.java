/*
 * Both the label and the value take the template value color, so the two read in one tone rather
 * than as label and value. The value is hidden at creation and must be shown by the binder.
 */
package ui.template.footer.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.util.StringUtils;

public class LabelValueTintHolder extends RecyclerView.ViewHolder {
    public TextView label;
    public TextView value;

    public LabelValueTintHolder(View view) {
        super(view);
        label = view.findViewById(R.id.label);
        value = view.findViewById(R.id.value);

        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, label);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, value);
        value.setVisibility(View.GONE);
    }

}
