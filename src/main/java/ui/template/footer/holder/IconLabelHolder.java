/*
 * Holds a row's label view, picture view and context. It colors the label with the template value
 * color and hides it at creation, so the label stays invisible unless binding code shows it.
 */
package ui.template.footer.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.util.StringUtils;

public class IconLabelHolder extends RecyclerView.ViewHolder {
    public TextView label;
    public ImageView picture;
    public Context context;

    public IconLabelHolder(View view) {
        super(view);
        context = view.getContext();
        label = view.findViewById(R.id.label);
        picture = view.findViewById(R.id.picture);

        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_template_text_value_color_txt, label);
        label.setVisibility(View.GONE);
    }
}
