/*
 * Prepares a row with a fixed label and up to six value lines. The label gets the template label
 * color and the recurrence label text once, at creation, so binding only has to fill the lines.
 * Each line gets the value color and starts hidden, so a bound row shows only the lines that were
 * made visible. A reused holder keeps whatever visibility earlier binding left.
 */
package ui.template.footer.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.util.StringUtils;

public class MultiLineHolder extends RecyclerView.ViewHolder {
    public final TextView label;
    public final TextView line1;
    public final TextView line2;
    public final TextView line3;
    public final TextView line4;
    public final TextView line5;
    public final TextView line6;

    public MultiLineHolder(View view) {
        super(view);
        label = view.findViewById(R.id.label);
        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        line3 = view.findViewById(R.id.line3);
        line4 = view.findViewById(R.id.line4);
        line5 = view.findViewById(R.id.line5);
        line6 = view.findViewById(R.id.line6);

        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_label_color_txt, label);
        // The text is set here rather than on bind, so every row of this type carries the same
        // label and a binder that changes it must set it back itself.
        label.setText(ResourceProvider.instance.getText(R.string.alias_scheduletransfer_recurrence_label_txt));
        // Every line shares one color, and hiding each one with GONE up front means unfilled lines
        // take no space.
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, line1);
        line1.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, line2);
        line2.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, line3);
        line3.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, line4);
        line4.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, line5);
        line5.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, line6);
        line6.setVisibility(View.GONE);
    }
}
