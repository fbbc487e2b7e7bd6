/*
 * Holds the views of one card row, styles them once when the holder is created, and wires the card
 * image's tap and the options grid. The adapter replaces card on every bind, and the image
 * listener reads it at tap time, so the listener acts on the card currently shown. A tap either
 * refuses with a snackbar or fills the toggle handler's dialog config and shows it with the card
 * as payload.
 */
package app.cards.list;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.cards.legacy.CardsFragment;
import app.dialog.ResultDialog;
import app.payments.model.mailbox.Mailbox;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import app.ui.image.DrawableLoader;
import app.util.StringUtils;

@Deprecated
public class CardViewHolder extends RecyclerView.ViewHolder {

    public final View itemRoot;

    /**
     * Set by the adapter on each bind, and read, not captured, by the image click listener.
     */
    public Mailbox card;
    public final ViewGroup detailsContainer;
    public final TextView nameView;
    public final TextView numberView;
    public final ImageView cardImage;
    public final TextView instructionsView;
    public final ImageView lockIcon;
    public final GridView optionsGrid;
    public final CardsFragment parentFragment;

    public CardViewHolder(View rootView, final CardsFragment fragment, ResultDialog toggleHandler, ResultDialog lockHandler) {
        super(rootView);
        parentFragment = fragment;
        this.itemRoot = rootView;
        detailsContainer = (ViewGroup) rootView.findViewById(R.id.card_details_container);
        View background = detailsContainer.findViewById(R.id.main_view_frame);

        StringUtils.applyBackgroundColor( ResourceProvider.instance,
            R.string.alias_cards_account_header_background_color_txt,
            background );
        nameView = (TextView)detailsContainer.findViewById(R.id.card_name);
        StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_cards_accountnamecolor_txt,
            nameView );
        numberView = (TextView)detailsContainer.findViewById(R.id.card_number_formatted);
        cardImage = (ImageView) StringUtils.applyTextColorAndFind( ResourceProvider.instance,
            R.string.alias_cards_accountnamecolor_txt, numberView
            , rootView, R.id.mainCardImageView );

        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With hasUnread false the card cannot be toggled and gets a plain snackbar. With
                // enabled true it gets the locked message, and otherwise the event is logged and
                // the toggle prompt is shown.
                Boolean canToggle = Boolean.valueOf(card.hasUnread);

                if (canToggle) {

                    boolean locked = card.enabled;
                    if (locked) {
                        fragment.showSnackbar(ResourceProvider.instance.getText( R.string.alias_cards_option_locked_message_txt));
                        return;
                    }

                    Analytics.getReporter().logLevel(1281);

                    Bundle data = new Bundle();
                    data.putSerializable("com.dortevik.extra.BANK_CARD", card);

                    // When hidden is true the disable button text and the toggle-off prompt are
                    // used, and when false the enable text and the toggle-on prompt.
                    int title = card.hidden ? R.string.alias_cards_user_msg_button_disable_card_txt : R.string.alias_cards_user_msg_button_enable_txt;
                    int message = card.hidden ? R.string.alias_cards_userprompttoggleoff_txt : R.string.alias_cards_userprompttoggleon_txt;

                    toggleHandler.getConfig().neutralText = ResourceProvider.instance.getText( R.string.alias_cards_user_msg_neutral_button_save_txt);
                    toggleHandler.getConfig().setPositiveText(title);
                    toggleHandler.getConfig().message = ResourceProvider.instance.getText(message);
                    // The card goes along as payload, so the handler gets the card this row showed
                    // when it was tapped.
                    toggleHandler.setPayload(card);
                    toggleHandler.showIfNotAdded(fragment.getFragmentManager());

                } else {
                    BaseActivity activity = (BaseActivity) fragment.getActivity();
                    activity.showMessageSnackbar("this card cannot be toggled on or off");

                }

            }

        });

        lockIcon = (ImageView) rootView.findViewById(R.id.card_locked_icon);
        DrawableLoader loader=new DrawableLoader();
        loader.loadImageById(lockIcon,R.string.alias_cards_lock_icon_img);
        instructionsView = (TextView) rootView.findViewById(R.id.user_instructions_view);
        optionsGrid = (GridView) StringUtils.applyTextColorAndFind( ResourceProvider.instance,
            R.string.alias_cards_userinstructionscolor_txt, instructionsView,
            rootView, R.id.card_option_buttons_group );

        // Each holder owns one options adapter built with the lock handler, and onBindViewHolder
        // later sets its card and tags.
        optionsGrid.setAdapter(new CardOptionsAdapter(parentFragment, lockHandler));
        // The option buttons are not clickable themselves: the grid hands each tap to the button's listener.
        optionsGrid.setOnItemClickListener((grid, button, position, id) -> button.performClick());

    }

}
