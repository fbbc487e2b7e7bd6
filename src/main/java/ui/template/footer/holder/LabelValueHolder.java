/*
 * Caches a row's label and value views, coloring the label with the template label color and the
 * value with the value color. The value view stays hidden until binding code makes it visible.
 */
package ui.template.footer.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.util.StringUtils;

public class LabelValueHolder extends RecyclerView.ViewHolder {
    public TextView label;
    public TextView value;

    public LabelValueHolder(View view) {
        super(view);
        label = view.findViewById(R.id.label);
        value = view.findViewById(R.id.value);

        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_label_color_txt, label);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, value);

        value.setVisibility(View.GONE);
    }
}
