package ui.template.footer.holder;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

public class SeparatorHolder extends RecyclerView.ViewHolder {

    public View separator;

    public SeparatorHolder(View view) {
        super(view);
        separator = view.findViewById(R.id.separator);
        // Filled with the template value color. getColor must return non-null, since intValue()
        // is called on the result.
        separator.setBackground(new ColorDrawable(
                ResourceProvider.instance.getColor(R.string.alias_template_text_value_color_txt).intValue()
        ));
    }

}
