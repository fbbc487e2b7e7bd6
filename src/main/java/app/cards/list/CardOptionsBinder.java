/*
 * Binds one card option to a shared image button. The button is styled, shows the option's icon
 * and label, and is locked when the option's color flag is set; otherwise it gets a click listener
 * chosen by the option's action type. The listener's onClick splits on the option's selected flag:
 * unselected options go through handleClick, which shows a confirmation dialog carrying the card
 * and action label as payload, while selected options go to onActionSelected. Toggle actions
 * answer a selected click with a disable confirmation; screen actions record a filter type before
 * confirming and, when selected, start the target activity for a result.
 */
package app.cards.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.cards.legacy.CardControl;
import app.payments.model.mailbox.Mailbox;
import app.dialog.ResultDialog;
import app.ui.MaterialImageButton;
import app.ui.base.CallManagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Deprecated
public final class CardOptionsBinder {

    /**
     * Kept so that each bind call can restyle the same button for whichever option it now shows.
     */
    public MaterialImageButton optionButton;

    public CardOptionsBinder(MaterialImageButton optionButton) {
        this.optionButton = optionButton;
        // The two colors are looked up through ResourceProvider by string resource ids and set
        // once here, not on every bind.
        optionButton.setLabelColor(ResourceProvider.instance.getColor(R.string.alias_cards_grid_button_on_text_color_txt));
        optionButton.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_cards_grid_button_background_col));
    }

    public void bind(Mailbox.TagEntry option, Mailbox card, CallManagerFragment fragment,
                     ResultDialog dialogController) {
        // CardControl supplies the icon, the label and the action for this option; the runtime
        // type of the action decides which listener is built below.
        CardControl controls = new CardControl(option);

        optionButton.setIcon(controls.imageRes);
        optionButton.setLabel(ResourceProvider.instance.getText(controls.labelRes));

        // A true color flag marks the option as locked: the button is disabled, its toggle cannot
        // be used, and it gets a lock icon instead of a listener.
        optionButton.setEnabled(!option.color);
        optionButton.setToggleEnabled(!option.color);
        // The toggle mirrors the option's selected flag, which is also the flag onClick uses to
        // pick between onActionSelected and handleClick.
        optionButton.setToogleOn(option.selected);
        optionButton.setAccessibilityOn(ResourceProvider.instance.getText(R.string.alias_cards_button_toggle_on_state_accessibility_txt));

        if (option.color) {
            optionButton.setLockIcon(R.string.alias_cards_lock_icon_img);
            optionButton.setLocked(true);

        } else {
            OptionClickListener listener;

            if (controls.action instanceof Mailbox.TagEntry.IntAction) {
                listener = new ToggleOptionClickListener(card, fragment, (Mailbox.TagEntry.IntAction) controls.action, option, dialogController);

            } else if (controls.action instanceof Mailbox.TagEntry.ScreenAction) {
                listener = new NavigateOptionClickListener(card, fragment, (Mailbox.TagEntry.ScreenAction) controls.action, option, dialogController);

            } else {
                // Only IntAction and ScreenAction are handled; any other action type fails at bind
                // time with an AssertionError rather than leaving a button that does nothing.
                throw new AssertionError("unknown card option button type encountered");
            }

            optionButton.setOnClickListener(listener);
        }
    }

    /**
     * Holds everything a click needs: the card, the hosting fragment, the typed action details,
     * the option and the dialog used for confirmations. Subclasses decide what a click on a
     * selected option does and may add extras before an unselected click is confirmed.
     */
    public static abstract class OptionClickListener<Details extends Mailbox.TagEntry.Action> implements View.OnClickListener {

        public final Mailbox card;
        public final CallManagerFragment fragment;
        public final Details details;
        public final Mailbox.TagEntry option;
        public ResultDialog dialogController;

        public OptionClickListener(Mailbox card, CallManagerFragment fragment, Details
                details, Mailbox.TagEntry option, ResultDialog dialogController) {

            this.card = card;
            this.fragment = fragment;
            this.details = details;
            this.option = option;
            this.dialogController = dialogController;
        }

        @Override
        public final void onClick(View v) {
            Bundle extras = new Bundle();
            // A fresh Bundle is built on every click, so extras added during one click never carry
            // over into the next.
            extras.putSerializable("com.dortevik.extra.BANK_CARD", card);

            if (option.selected) {
                onActionSelected(extras);

            } else {
                handleClick(extras);
            }
        }

        /**
         * When the color flag is set, only a snackbar appears. Otherwise a confirmation is shown
         * with the enable title and the action's code as the message resource.
         */
        public void handleClick(Bundle extras) {
            if (option.color) {
                showLockedMessage();

            } else {
                showConfirmation(extras, R.string.alias_cards_user_msg_button_enable_txt, details.code);
            }
        }

        /**
         * Fills the dialog's config and payload, then shows the dialog through the fragment's
         * FragmentManager. The payload maps the card to a two-item list: the action label and the
         * filter type as text. A toggle action never puts a filter type, so Bundle.get returns
         * null and the second item is the string "null". A screen action puts its key first, so
         * the second item is the key's string form.
         */
        public final void showConfirmation(Bundle extras, int titleRes, int msgRes) {
            dialogController.getConfig().negativeText = ResourceProvider.instance.getText(R.string.alias_cards_user_msg_neutral_button_save_txt);
            // titleRes and msgRes are resource ids. Each is first turned into a string by the
            // context and then passed through ResourceProvider.getString. The title becomes the
            // positive button text.
            dialogController.getConfig().positiveText = ResourceProvider.instance.getString(ResourceProvider.instance.context.getString(titleRes));
            dialogController.getConfig().message = ResourceProvider.instance.getString(ResourceProvider.instance.context.getString(msgRes));
            HashMap<Object, List<String>> extrasMap = new HashMap<>();
            List<String> extraNames = new ArrayList<>();
            extraNames.add(details.label);
            extraNames.add(String.valueOf(extras.get("com.dortevik.extra.FILTER_TYPE")));
            extrasMap.put(card, extraNames);
            dialogController.setPayload(extrasMap);
            dialogController.showIfNotAdded(fragment.getFragmentManager());
        }

        public abstract void onActionSelected(Bundle extras);

        public final void showLockedMessage() {
            fragment.showSnackbar(ResourceProvider.instance.getText(R.string.alias_cards_option_locked_message_txt));
        }
    }

    /**
     * When the option is selected and not locked, this listener asks for confirmation using the
     * disable-controls title and the action's value as the message resource.
     */
    public static final class ToggleOptionClickListener extends OptionClickListener<Mailbox.TagEntry.IntAction> {

        public ToggleOptionClickListener(Mailbox card, CallManagerFragment fragment, Mailbox.TagEntry.IntAction details,
                                         Mailbox.TagEntry option, ResultDialog dialogController) {
            super(card, fragment, details, option, dialogController);
        }

        @Override
        public void onActionSelected(Bundle extras) {
            if (option.color) {
                showLockedMessage();

            } else {
                showConfirmation(extras, R.string.alias_cards_user_msg_button_disable_controls_txt, details.value);
            }
        }
    }

    /**
     * An unselected click stores the action key as the filter type before the shared confirmation
     * runs. A selected click opens the action's target screen.
     */
    public static final class NavigateOptionClickListener extends OptionClickListener<Mailbox.TagEntry.ScreenAction> {

        public NavigateOptionClickListener(Mailbox card, CallManagerFragment fragment, Mailbox.TagEntry.ScreenAction details,
                                           Mailbox.TagEntry option, ResultDialog dialogController) {
            super(card, fragment, details, option, dialogController);
        }

        @Override
        public void handleClick(Bundle extras) {
            extras.putSerializable("com.dortevik.extra.FILTER_TYPE", details.key);
            super.handleClick(extras);
        }

        @Override
        public void onActionSelected(Bundle extras) {
            // The launched activity receives the card, the locked flag, and the allowed types that
            // details.items computes from the card. details.value is the request code, so the
            // fragment's result handling has to match on that value.
            Intent actionIntent = new Intent(fragment.getActivity(), details.target);
            actionIntent.putExtras(extras);
            actionIntent.putExtra("com.dortevik.intent.extra.VANTIV_CONTROLS_LOCKED", option.color);
            actionIntent.putExtra("com.dortevik.extra.ALLOWED_TYPES", details.items.call(card));

            fragment.startActivityForResult(actionIntent, details.value);
        }
    }
}
