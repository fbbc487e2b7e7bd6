/*
 * Shows a dialog listing account rows that the user reorders by dragging, then reports the new
 * order as a comma-joined string of account numbers. Each row carries its account number as its
 * view tag. DragStartListener starts a drag from a row's handle with the row itself as local
 * state, and ItemDragListener routes each row's drag events to handleDrop, which moves the dragged
 * row within the container. The child order of the container is the only ordering state: saving
 * reads it from the tags, and onSaveInstanceState stores those tags so a recreated dialog rebuilds
 * the rows in the same order.
 */
package app.dorvonor.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.account.model.Account;
import app.account.model.Transaction;
import app.alias.ResourceProvider;
import app.personalize.PersonalizeFragment;
import app.ui.base.CallManagerDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class AccountOrderDialog extends CallManagerDialogFragment {
    public static final String TAG = AccountOrderDialog.class.getCanonicalName();

    public ViewGroup accountsContainer;

    public MaterialButton acceptButton;
    public MaterialButton cancelButton;

    /**
     * Acts only on ACTION_DROP and always returns true, so a row keeps receiving events for the
     * rest of the drag. The local state is the row view passed to startDrag, so removing and
     * re-adding it reorders the container. The hovered index is read before removal: with rows
     * A,B,C, dropping C on A inserts at 0 giving C,A,B, while dropping A on C reads index 2,
     * removes A to leave B,C, then adds at 2 giving B,C,A.
     */
    public static boolean handleDrop(final View itemView, final View hoveredRow, final DragEvent event) {

	    /*
         * When the drag is released, set background of hovered accountName's row back.
         */
        if (event.getAction() == DragEvent.ACTION_DROP) {
            // Undoes the white background that DragStartListener sets on drag start, under the
            // same theme check.
            if (!ResourceProvider.instance.getBoolean(R.string.alias_is_application_dark, true)) {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            if (hoveredRow.equals(event.getLocalState())) {
                /* dropped onto itself, do nothing */
                return true;
            }
            final ViewGroup parent = (ViewGroup) hoveredRow.getParent();
            final View draggedAccountRow = (View) event.getLocalState();

			/* insert the dragged row at the hovered row's position */
            final int aboveMe = parent.indexOfChild(hoveredRow);

			/* move draggee to where it is dropped */
            parent.removeView(draggedAccountRow);
            parent.addView(draggedAccountRow, aboveMe);
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View accountOrderView = inflater.inflate(R.layout.dialog_order_accounts, container, false);
        getDialog().setTitle(ResourceProvider.instance.getText(R.string.alias_personalize_titleprimaryaccount_txt));

        accountsContainer = accountOrderView.findViewById(R.id.accounts);

        final List<Transaction> accts;

        // On first creation the rows come from the listener's current items; after recreation each
        // saved account number is looked up again so the rows keep the order the user had reached.
        if (savedInstanceState == null) {
            accts = App.instance.getListener().getCurrentItems();
        } else {
            ArrayList<String> savedOrder = savedInstanceState.getStringArrayList("com.dortevik.extra.TEMPORARY_ACCOUNTS_ORDER");
            accts = new ArrayList<>();
            for (String accountId : savedOrder) {
                accts.add(App.instance.getListener().findItem(accountId));
            }
        }

        for (final Account account : accts) {
            final View accountView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_account_for_ordering, null);

            ((TextView) accountView.findViewById(R.id.account_name)).setText(account.getName());
            ((TextView) accountView.findViewById(R.id.account_id_formatted)).setText(account.getNickname());

            accountView.setBackgroundColor(Color.TRANSPARENT);
            // The account number tag is what both the save button and onSaveInstanceState read
            // back, and what restore passes to findItem.
            accountView.setTag(account.getAccountNumber());

            final View handle = accountView.findViewById(R.id.btn_drag_item);
            // Only the handle starts a drag, so the rest of the row does not react to touch for
            // reordering.
            handle.setOnTouchListener(new DragStartListener(this, accountView, handle));

            // Every row is a drop target, so a drop on any row moves the dragged row to that row's
            // position.
            accountView.setOnDragListener(new ItemDragListener(accountView));

            accountsContainer.addView(accountView);
        }

        acceptButton = accountOrderView.findViewById(R.id.btn_accept);
        acceptButton.setText(ResourceProvider.instance.getText(R.string.alias_cards_user_msg_button_save_txt));
        acceptButton.setOnClickListener(view -> {
            // Joins the tags in current child order and trims the trailing comma: tags 111 and 222
            // build "111,222," which becomes "111,222". An empty container leaves an empty string.
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < accountsContainer.getChildCount(); i++) {
                builder.append(accountsContainer.getChildAt(i).getTag()).append(",");
            }
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 1);
            }
            // The order is delivered only when a PersonalizeFragment is found by its tag; the
            // dialog is dismissed either way.
            if (getFragmentManager().findFragmentByTag(PersonalizeFragment.TAG) != null) {
                final PersonalizeFragment personalizeFragment = (PersonalizeFragment) getFragmentManager().findFragmentByTag(PersonalizeFragment.TAG);
                personalizeFragment.updatePrimaryAccount(builder.toString());
            }
            dismiss();
        });

        cancelButton = accountOrderView.findViewById(R.id.btn_cancel);
        cancelButton.setText(ResourceProvider.instance.getText(R.string.alias_marketing_messages_button_close_txt));
        cancelButton.setOnClickListener(view -> dismiss());

        return accountOrderView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setFullscreenLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final ArrayList<String> currentOrder = new ArrayList<>();
        // Every child has a tag set in onCreateView, so toString is called on a value that came
        // from getAccountNumber.
        for (int i = 0; i < accountsContainer.getChildCount(); i++) {
            currentOrder.add(accountsContainer.getChildAt(i).getTag().toString());
        }
        outState.putStringArrayList("com.dortevik.extra.TEMPORARY_ACCOUNTS_ORDER", currentOrder);
    }
}
