/*
 * Wraps a row view without looking up any of its child views.
 */
package ui.template.footer.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyHolder extends RecyclerView.ViewHolder {
    public EmptyHolder(View view) {
        super(view);
    }
}
