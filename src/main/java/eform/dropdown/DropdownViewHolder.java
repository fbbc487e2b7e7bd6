/*
 * Caches an inflated dropdown row's text view so DropdownAdapter can reuse rows, and tints the
 * label once when the holder is built.
 */
package eform.dropdown;

import android.view.View;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

public class DropdownViewHolder {

    /**
     * Text view for this layout
     */
    public final TextView label;

    public DropdownViewHolder(View holder) {

        label = holder.findViewById(R.id.text);

        // Apply colors
        label.setTextColor(ResourceProvider.getInstance().getColor(R.string.alias_global_v2eformlabeltextcolor_txt));
    }
}
