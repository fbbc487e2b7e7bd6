/*
 * Caches a list row's root view and its action_text label, so an adapter can bind text without
 * repeated lookups.
 */
package ui.template.footer.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

public class ActionTextHolder extends RecyclerView.ViewHolder {

    public final View view;

    public final TextView text;

    public ActionTextHolder(View itemView) {
        super(itemView);
        view = itemView;

        text = itemView.findViewById(R.id.action_text);
    }
}
