/*
 * Supplies one button per tag entry of a card to a grid and reuses buttons by keeping a binder in
 * each button's tag. Until the card list adapter sets card and options, options is an empty list
 * and the grid shows nothing. Each button is bound to its entry along with the card, the navigator
 * fragment and the option handler.
 */
package app.cards.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.dialog.ResultDialog;
import app.payments.model.mailbox.Mailbox;
import app.ui.MaterialImageButton;
import app.ui.base.CallManagerFragment;

import java.util.Collections;
import java.util.List;

@Deprecated
public class CardOptionsAdapter extends BaseAdapter {

    public ResultDialog optionHandler;
    public List<Mailbox.TagEntry> options;
    public Mailbox card;
    public final CallManagerFragment navigator;

    public CardOptionsAdapter(CallManagerFragment callback, ResultDialog optionHandler) {

        super();
        this.navigator = callback;
        this.options = Collections.emptyList();
        this.optionHandler = optionHandler;

    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Entries have no stable ids, and every position returns -1.
        return -1L;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CardOptionsBinder holder;

        // A new button gets a binder stored as its tag, and a recycled button reuses the binder
        // found there.
        if (convertView == null) {
            MaterialImageButton button = new MaterialImageButton(parent.getContext());
            convertView = button;
            holder = new CardOptionsBinder(button);
            convertView.setTag(holder);

        } else {
            holder = (CardOptionsBinder) convertView.getTag();

        }

        holder.bind(options.get(position), card, navigator, optionHandler);

        // The button is made unfocusable, unclickable and unimportant for accessibility, so taps
        // reach the grid's item click listener, which forwards them to the button with
        // performClick.
        convertView.setFocusable(false);
        convertView.setFocusableInTouchMode(false);
        convertView.setClickable(false);
        convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        return convertView;

    }
}
