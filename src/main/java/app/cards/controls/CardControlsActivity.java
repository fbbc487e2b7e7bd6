/*
 * Shows a grid of toggles, one per label passed in the launching intent, and lets the user change
 * which labels are selected. It then sends either the selected set or a disable request for the
 * card through the call manager. onContentReady reads the card, the labels and the lock flag,
 * snapshots each label's selected flag into originalStates, and builds the grid. hasChanges
 * compares the live flags with that snapshot index by index, which drives both the save button's
 * visibility and the prompt shown on back. onResult finishes with a result intent on success, and
 * subclasses supply the texts, icons, event codes and account id.
 */
package app.cards.controls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.ToggleCardCategoryFilterRequest;
import app.api.request.ToggleDebitCardCategoriesRequest;
import app.dialog.AlertDialogFragment;
import app.payments.model.mailbox.Label;
import app.payments.model.mailbox.Mailbox;
import app.res.AccessibilityHelper;
import app.res.Analytics;
import app.ui.MaterialImageButton;
import app.ui.base.BaseActivity;
import app.ui.image.DrawableLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import app.util.StringUtils;

/**
 * Implements the dialog button listener, and the on...Clicked methods below tell the two prompts
 * apart by the tag each was shown with.
 */
@Deprecated
public abstract class CardControlsActivity extends BaseActivity implements AlertDialogFragment.DialogButtonListener {

    /**
     * Read from the intent and put back into the result intent on success.
     */
    public Mailbox bankCard;
    /**
     * When true the toggles are built disabled with no click listeners, the lock indicator is
     * shown, and neither the disable row nor the save button gets a listener.
     */
    public boolean controlsLocked;
    /**
     * Each label's selected flag is the live edit state, and the grid's click listeners change it
     * in place.
     */
    public List<Label> allowedTypes;
    /**
     * Index-aligned with allowedTypes, because getToggleStates builds it from that list in order.
     */
    public List<Boolean> originalStates;
    public MaterialButton saveButton;
    public TextView messageView;
    public LinearLayout gridLayout;
    public final DrawableLoader imageLoader = new DrawableLoader();

    /**
     * Subclass hooks: the texts for the disable row and for the prompt above the grid, the icon
     * for each label, the event codes logged on save and on disable, and the account id sent with
     * both requests.
     */
    public abstract String getDisableMessage();
    public abstract int getGridImageId(Label tag);
    public abstract int getSaveEventCode();
    public abstract int getDisableEventCode();
    public abstract String getSelectMessage();
    public abstract String getAccountId();
    /**
     * Called from the disable prompt's positive button, and sends this card's id and the account
     * id with false as the flag.
     */
    public void submitDisableRequest() {
        getCallManager().loadRequest(false, new ToggleCardCategoryFilterRequest(this.bankCard.id, getAccountId(), false), false);
    }

    /**
     * Every selected label is sent, changed or not, and with no label selected the set sent is
     * empty.
     */
    public void submitSelections() {
        Set<Label> filteredTypes = new HashSet<>();
        for (Label tag : allowedTypes) {
            if (tag.selected) {
                filteredTypes.add(tag);
            }
        }
        getCallManager().loadRequest(false, new ToggleDebitCardCategoriesRequest(bankCard.id, getAccountId(), filteredTypes), false);
    }

    /**
     * Returns true at the first index whose flag differs from the snapshot, so a label toggled
     * twice counts as unchanged.
     */
    public boolean hasChanges() {
        for (int i = 0; i < allowedTypes.size(); i++) {
            Label tag = allowedTypes.get(i);
            Boolean originalState = originalStates.get(i);
            if (tag.selected != originalState) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends rows of three toggles to gridLayout without clearing it, so a rebuild must first
     * remove the old rows, as onRestoreInstanceState does. For example, 7 labels give rows of 3
     * and 3, and the last row of 1 is added after the loop.
     */
    public void buildCardGrid() {

        LinearLayout grid = new LinearLayout(this);
        grid.setOrientation(LinearLayout.HORIZONTAL);
        grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // One params object is shared by every button, and weight 1 makes the buttons in a row
        // split its width evenly.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.weight = 1;

        int count = 0;
        for (Label tag : allowedTypes) {
            MaterialImageButton toggle = new MaterialImageButton(this);
            toggle.setIcon(getGridImageId(tag));
            toggle.setLabel(tag.color);
            toggle.setLabelColor(ResourceProvider.instance.getColor(R.string.alias_cards_grid_button_on_text_color_txt));
            toggle.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_cards_grid_button_background_col));
            // Locked controls still show each label's state but cannot be flipped.
            toggle.setToggleEnabled(!controlsLocked);
            toggle.setToogleOn(tag.selected);
            toggle.setLayoutParams(buttonLayoutParams);

            if (!controlsLocked) {
                toggle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View clicked) {
                        // The button's look and the label's flag are flipped together, and then
                        // the save button is shown or hidden to match hasChanges.
                        toggle.toggle();
                        tag.selected = !tag.selected;
                        updateSaveButton();
                    }
                });
            }

            grid.addView(toggle);

            // Three buttons per row
            if (++count == 3) {
                gridLayout.addView(grid);
                grid = new LinearLayout(this);
                grid.setOrientation(LinearLayout.HORIZONTAL);
                grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                count = 0;
            }
        }

        // A partial last row is added here, but when the label count is a multiple of three count
        // is 0 and no empty row is added.
        if (count != 0) {
            gridLayout.addView(grid);
        }
    }

    /**
     * The visibility checks keep repeated calls from replaying the animation: it shows only when
     * there are changes and the button isn't visible, and hides only when there are none and it
     * isn't gone.
     */
    public void updateSaveButton() {
        final AccessibilityHelper helper = new AccessibilityHelper(this);
        if (hasChanges() && saveButton.getVisibility() != View.VISIBLE) {

            saveButton.setVisibility(View.VISIBLE);
            saveButton.setPivotY(130);
            helper.showAnimated( saveButton );

        } else if (!hasChanges() && saveButton.getVisibility() != View.GONE) {
            // Hiding pivots on the button's bottom edge, while showing uses a fixed pivot.
            saveButton.setPivotY( saveButton.getHeight() );
            helper.hideAnimated( saveButton );
        }
    }

    /**
     * Copies each label's selected flag, in order, into a new list that serves as the snapshot for
     * hasChanges.
     */
    public List<Boolean> getToggleStates(List<Label> allowedTypes) {
        List<Boolean> states = new ArrayList<>();

        for (Label tag : allowedTypes) {
            states.add(tag.selected);
        }

        return states;
    }
    /**
     * Reads the launch extras and stops early when labels are missing, then snapshots, titles and
     * builds the screen, with the rest of the setup split by the lock flag.
     */
    @Override
    public void onContentReady(Bundle savedInstanceState) {

        setContentView(R.layout.cards_legacy_controls);
        Intent dataIntent = getIntent();

        bankCard = (Mailbox) dataIntent.getSerializableExtra("com.dortevik.extra.BANK_CARD");
        allowedTypes = (List<Label>) dataIntent.getSerializableExtra("com.dortevik.extra.ALLOWED_TYPES");
        controlsLocked = dataIntent.getBooleanExtra("com.dortevik.intent.extra.VANTIV_CONTROLS_LOCKED", false);

        // With no labels the activity finishes at once with result code 600, and none of the views
        // below are set up.
        if (allowedTypes == null) {
            setResult(600);
            finish();
            return;
        }

        // The snapshot is taken before any toggle exists, so it holds the flags as they arrived.
        originalStates = getToggleStates(allowedTypes);

        Analytics.loadActivityBackground( this, R.string.alias_cards_background_img );

        // The action bar title is built from the card-number label text and the card's email
        // field.
        StringBuilder sb = new StringBuilder();
        StringUtils.appendText( ResourceProvider.instance, R.string.alias_cards_labelcardnumber_txt,
            sb, " " );
        sb.append( bankCard.email );
        Analytics.setupActionBar( this, sb.toString(), false);

        ScrollView scrollView = findViewById(R.id.create_transfer_scrollview);

        ViewGroup disableControlsGroup = (ViewGroup) findViewById(R.id.disableControlsButtonGroup);
        messageView = findViewById(R.id.selectMessageTextView);

        StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_cards_text_color_txt,
            messageView );
        messageView.setText(getSelectMessage());

        saveButton = findViewById(R.id.saveButton);
        // Hidden at first because nothing differs from the snapshot yet, and updateSaveButton
        // shows it after the first effective toggle.
        saveButton.setVisibility(View.GONE);

        gridLayout = findViewById(R.id.grid_layout);
        // Needs gridLayout and controlsLocked to be set above, since buildCardGrid reads both.
        buildCardGrid();

        // Locked shows the indicator with its brief and extended messages and hides the disable
        // row. Unlocked wires the disable row to a confirmation prompt and the save button to
        // submitSelections.
        if (controlsLocked) {

            ViewGroup lockedIndicator = (ViewGroup) findViewById(R.id.category_locked_indicator);
            lockedIndicator.setVisibility(View.VISIBLE);
            ImageView lockedIndicatorIcon = (ImageView) lockedIndicator.findViewById(R.id.card_locked_icon);
            imageLoader.loadImageById(lockedIndicatorIcon,R.string.alias_cards_lock_icon_img);

            TextView briefMessageText = (TextView) lockedIndicator.findViewById(R.id.locked_indicator_label);
            ((TextView) StringUtils.setTextAndFind( ResourceProvider.instance,
                R.string.alias_cards_category_locked_brief_message_txt,
                briefMessageText, lockedIndicator, R.id.locked_indicator_message ))
                .setText(ResourceProvider.instance.getText(  R.string.alias_cards_category_locked_extended_message_txt));

            disableControlsGroup.setVisibility(View.GONE);
        } else {
            // Disable controls image
            ImageView disableControlsImage = (ImageView) findViewById(R.id.disableControlsImageView);
            imageLoader.loadImageById( disableControlsImage,R.string.alias_cards_disable_controls_button_img);

            // Disable controls text
            TextView disableMessageTextView = (TextView) findViewById(R.id.disableControlsTextView);
            disableMessageTextView.setTextColor(ResourceProvider.instance.getColor(R.string.alias_cards_text_color_txt));
            disableMessageTextView.setText(getDisableMessage());

            // The prompt has no negative button, and its positive tap reaches onPositiveClicked,
            // which matches this tag.
            disableControlsGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                    dialog.removeNegativeButton();
                    dialog.setPositiveText(ResourceProvider.instance.getText( R.string.alias_cards_user_msg_button_disable_controls_txt));
                    dialog.setTitle(ResourceProvider.instance.getText( R.string.alias_cards_user_msg_title_disable_controls_txt));
                    dialog.setMessage(ResourceProvider.instance.getText( R.string.alias_cards_user_msg_disable_controls_txt));
                    dialog.show( getSupportFragmentManager(), "com.dortevik.DIALOG_FRAGMENT_DISABLE_PROMPT" );
                }
            });

            disableControlsGroup.setBackgroundResource(R.drawable.button);

            Analytics.stylePositiveButton( saveButton,
                ResourceProvider.instance.getText(  R.string
                    .alias_cards_button_save_selections_txt ) );
            // Logs the subclass's save event code, then sends the selected labels.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getReporter().logLevel( getSaveEventCode() );
                    submitSelections();
                }

            });

        }



    }

    /**
     * With unsaved changes, back opens a save-or-discard prompt instead of leaving. The negative
     * and neutral texts go in through the fragment's arguments and the positive text through its
     * setter, and with no changes back behaves normally.
     */
    @Override
    public void onBackPressed() {

        if (hasChanges()) {

            AlertDialogFragment dialog = AlertDialogFragment.newInstance();

            String btnTxt = ResourceProvider.instance.getText(
                R.string.alias_cards_user_msg_negative_button_save_txt);
            dialog.getArguments().putString(
                "com.dortevik.extra.NEGATIVE_BUTTON_TEXT", btnTxt);

            btnTxt = ResourceProvider.instance.getText(
                R.string.alias_cards_user_msg_neutral_button_save_txt);
            dialog.getArguments().putString(
                "com.dortevik.extra.NEUTRAL_BUTTON_TEXT", btnTxt);

            dialog.setPositiveText(ResourceProvider.instance.getText( R.string.alias_cards_user_msg_positive_button_save_txt));
            dialog.setTitle(ResourceProvider.instance.getText( R.string.alias_cards_user_msg_title_save_txt));
            dialog.setMessage(ResourceProvider.instance.getText(R.string.alias_cards_user_msg_save_txt));
            // onNegativeClicked and onPositiveClicked both check for this tag.
            dialog.show(getSupportFragmentManager(), "com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT");

        } else {
            super.onBackPressed();
        }

    }

    /**
     * Only ids 6 and 3 are handled, each with result code 200 or 201. Any other id or code returns
     * without action, and 201 shows the message from the data bundle and keeps the screen open.
     */
    @Override
    public void onResult(int id, int resultCode, Bundle data) {
        super.onResult(id, resultCode, data);

        Intent results;
        int resultState;

        switch (id) {

            case 6:

                switch (resultCode) {

                    // Succeeded
                    case 200:
                        // On id 6 success the result carries the message, the edited labels and
                        // the card, with result state 1.
                        results = new Intent();
                        results.putExtra(Intent.EXTRA_TEXT, data.getString(Intent.EXTRA_TEXT));
                        // The cast to ArrayList makes the call pick putExtra's Serializable
                        // overload, which a plain List does not match.
                        results.putExtra("com.dortevik.extra.ALLOWED_TYPES", (ArrayList) allowedTypes);
                        results.putExtra("com.dortevik.extra.BANK_CARD", bankCard);
                        resultState = 1;
                        break;

                    // Failed
                    case 201:
                        String responseMessage = data.getString(Intent.EXTRA_TEXT);
                        showErrorMessage(responseMessage);
                        return;

                    default:
                        return;
                }

                break;

            case 3:

                switch (resultCode) {

                    // Succeeded
                    case 200:
                        // On id 3 success the result carries the message and the card but no
                        // labels, with result state 2.
                        results = new Intent();
                        results.putExtra(Intent.EXTRA_TEXT, data.getString(Intent.EXTRA_TEXT));
                        results.putExtra("com.dortevik.extra.BANK_CARD", bankCard);
                        resultState = 2;
                        break;

                    // Failed
                    case 201:
                        String responseMessage = data.getString(Intent.EXTRA_TEXT);
                        showErrorMessage(responseMessage);
                        return;

                    default:
                        return;
                }

                break;

            default:
                return;
        }

        // Only the two success branches reach this line, and they are the only paths that assign
        // results and resultState.
        setResult(resultState, results);
        finish();

    }

    @Override
    public void onNegativeClicked(AlertDialogFragment fragment) {

        // The negative button of the save-or-discard prompt leaves without sending the edits.
        if (fragment.getTag().equals("com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT")) {
            finish();
        }

    }

    /**
     * A neutral tap on either prompt takes no action here.
     */
    @Override
    public void onNeutralClicked(AlertDialogFragment fragment) {

    }

    @Override
    public void onPositiveClicked(AlertDialogFragment fragment) {

        // Neither positive branch finishes the activity; that happens in onResult when the request
        // succeeds.
        if (fragment.getTag().equals("com.dortevik.DIALOG_FRAGMENT_DISABLE_PROMPT")) {
            Analytics.getReporter().logLevel( getDisableEventCode() );
            submitDisableRequest();

        } else if (fragment.getTag().equals("com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT")) {
            submitSelections();
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reapplies the edited selections and their snapshot, and rebuilds the grid so the toggles
        // match them.
        boolean[] selectedStates = savedInstanceState.getBooleanArray("com.dortevik.extra.SELECTED_STATES");
        boolean[] originals = savedInstanceState.getBooleanArray("com.dortevik.extra.ORIGINAL_STATES");
        if (selectedStates != null) {
            // The loop stops at the shorter of the saved array and allowedTypes, so with a
            // different label count only the shared leading indexes are restored.
            for (int i = 0; i < selectedStates.length && i < allowedTypes.size(); i++) {
                allowedTypes.get(i).selected = selectedStates[i];
                originalStates.set(i, originals[i]);
            }
            // Old rows are removed first because buildCardGrid only appends.
            gridLayout.removeAllViews();
            buildCardGrid();
        }

        // Any saved value other than visible becomes gone.
        saveButton.setVisibility(savedInstanceState.getInt("com.dortevik.extra.FOOTER_BUTTON_VISIBILITY") == View.VISIBLE ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as the raw visibility constant, which restore maps back to visible or gone.
        outState.putInt("com.dortevik.extra.FOOTER_BUTTON_VISIBILITY", saveButton.getVisibility());

        // Saves the current selections and their snapshot so edits survive recreation.
        boolean[] selectedStates = new boolean[allowedTypes.size()];
        boolean[] originals = new boolean[allowedTypes.size()];
        // Both arrays use allowedTypes' indexes, which is how onRestoreInstanceState reads them
        // back.
        for (int i = 0; i < selectedStates.length; i++) {
            selectedStates[i] = allowedTypes.get(i).selected;
            originals[i] = originalStates.get(i);
        }
        outState.putBooleanArray("com.dortevik.extra.SELECTED_STATES", selectedStates);
        outState.putBooleanArray("com.dortevik.extra.ORIGINAL_STATES", originals);

    }

}
