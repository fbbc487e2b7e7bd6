/*
 * Builds every row in code rather than from a layout, then fills it per item in bind. The value
 * inside each TitledCardControl decides what a row shows: a CardStatus or CardDetailsState gets a
 * switch, and a CardDetailsState or CardBalanceControl gets a description and an editable amount.
 * Each view holder's click and editor listeners read the holder's control field when they fire. A
 * recycled row therefore acts on whichever item was bound to it last. The controller's event host
 * must implement AmountListener.
 */
package app.core.cards.controls;

import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;
import com.dortevik.widgets.CurrencyEditText;

import app.alias.ResourceProvider;
import app.cards.CardBalanceControl;
import app.cards.CardDetailsState;
import app.cards.CardStatus;
import app.cards.TitledCardControl;
import app.dialog.ActivityDialogController;
import app.ui.list.BindableListAdapter;

import java.math.BigDecimal;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Lists the controls of one card control group. A control with an on/off state shows a switch;
 * each flip is published on toggleSubject as (requested state, control). A control with an amount
 * shows the amount, which the host, an {@link AmountListener}, receives when the user finishes
 * editing it.
 */
public class CardControlAdapter extends BindableListAdapter<TitledCardControl<?>, CardControlAdapter.ControlViewHolder> {

    /**
     * Implemented by the host of the adapter's dialog controller.
     */
    public interface AmountListener {
        void onAmountEdited(TitledCardControl<CardDetailsState> control, BigDecimal amount);
    }

    public final ActivityDialogController<?, ?> controller;
    /**
     * Each click emits a one-item Observable of the pair, not the pair itself.
     */
    public final PublishSubject<Observable<Pair<Boolean, TitledCardControl<?>>>> toggleSubject = PublishSubject.create();

    public CardControlAdapter(final ActivityDialogController<?, ?> controller) {
        this.controller = controller;
    }

    @Override
    public ControlViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType is ignored because every row has the same layout and bind decides what is
        // visible.
        return new ControlViewHolder(parent);
    }

    /**
     * An inner class, so its listeners reach the adapter's toggleSubject and controller.
     */
    public final class ControlViewHolder extends RecyclerView.ViewHolder implements BindableListAdapter.Binder {

        public final TextView title;
        public final SwitchCompat toggle;
        public final TextView description;
        public final CurrencyEditText amount;
        public TitledCardControl<?> control;

        public ControlViewHolder(final ViewGroup parent) {
            super(new LinearLayout(parent.getContext()));
            final LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final int padding = parent.getResources().getDimensionPixelSize(R.dimen.margin_medium);
            root.setPadding(padding, padding, padding, padding);
            final ResourceProvider resources = ResourceProvider.instance;

            final LinearLayout header = new LinearLayout(parent.getContext());
            header.setGravity(Gravity.CENTER_VERTICAL);
            title = new TextView(parent.getContext());
            title.setTextColor(resources.getColor(R.string.alias_io_form_label_text_color_txt));
            // Zero width with weight 1 lets the title take all the space the switch leaves,
            // keeping the switch at the right edge.
            header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            toggle = new SwitchCompat(parent.getContext());
            header.addView(toggle);
            root.addView(header);

            description = new TextView(parent.getContext());
            description.setTextColor(resources.getColor(R.string.alias_cards_text_color_txt));
            root.addView(description);
            amount = new CurrencyEditText(parent.getContext());
            amount.setImeOptions(EditorInfo.IME_ACTION_DONE);
            amount.setSingleLine(true);
            root.addView(amount);

            // Only user flips are published; bind sets the state without a listener.
            toggle.setOnClickListener(v -> toggleSubject.onNext(
                    Observable.just(Pair.create(toggle.isChecked(), control))));
            amount.setOnEditorActionListener((v, actionId, event) -> {
                // Only CardDetailsState rows report edits. A row whose amount comes from a bare
                // CardBalanceControl still shows an editable field, but nothing receives its
                // value.
                if (actionId == EditorInfo.IME_ACTION_DONE && control.control instanceof CardDetailsState) {
                    ((AmountListener) controller.getEventHost()).onAmountEdited(
                            (TitledCardControl<CardDetailsState>) control, amount.getAmount());
                }
                // Returning false leaves the Done action to the editor's default handling as well.
                return false;
            });
        }

        @Override
        public void bind(final Object item) {
            control = (TitledCardControl<?>) item;
            title.setText(control.title);
            final Object value = control.control;
            CardBalanceControl balance = null;
            if (value instanceof CardStatus) {
                toggle.setVisibility(View.VISIBLE);
                toggle.setChecked(((CardStatus) value).enabled);
            } else if (value instanceof CardDetailsState) {
                toggle.setVisibility(View.VISIBLE);
                toggle.setChecked(((CardDetailsState) value).hasMore);
                balance = ((CardDetailsState) value).cards.control;
            } else {
                toggle.setVisibility(View.GONE);
                if (value instanceof CardBalanceControl) {
                    balance = (CardBalanceControl) value;
                }
            }
            if (balance != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(balance.description);
                amount.setVisibility(View.VISIBLE);
                amount.setHint(balance.label);
                // A pending amount wins over the balance. For example, with no pending amount and
                // a balance of 50, the field shows 50.
                amount.setAmount(balance.pendingAmount != null ? balance.pendingAmount : balance.balance);
                // The amount of a control that is switched off cannot be edited.
                amount.setEnabled(!(value instanceof CardDetailsState) || ((CardDetailsState) value).hasMore);
            } else {
                description.setVisibility(View.GONE);
                amount.setVisibility(View.GONE);
            }
        }
    }
}
