/*
 * Looks up a row's label, icon and value views and gives both text views the template value color.
 * The value starts hidden, so the binder must show it; the label keeps the visibility set in the
 * layout.
 */
package ui.template.footer.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.util.StringUtils;

public class IconValueHolder extends RecyclerView.ViewHolder {
    public TextView label;
    public ImageView icon;
    public TextView value;

    public IconValueHolder(View view) {
        super(view);
        label = view.findViewById(R.id.label);
        icon = view.findViewById(R.id.icon);
        value = view.findViewById(R.id.value);

        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, label);

        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, value);

        value.setVisibility(View.GONE);
    }

}
