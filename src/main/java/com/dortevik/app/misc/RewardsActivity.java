/*
 * Builds the rewards screen from the RewardsProgress returned by
 * App.instance.getListener().findDefaultChannel(). Every label, color and image name comes from
 * ResourceProvider.instance, and images are loaded through the shared DrawableLoader. Checkmark
 * and summary rows are filled by setCheckmarkRow and setValueRow, which hide a row when its data
 * is null. Taps on the two transaction-count rows come back to onClick, which logs the tap and
 * opens info dialog 511 or 512 through the activity's managed-dialog calls. onCreateDialog builds
 * each dialog once, onPrepareDialog refreshes its texts before every showing, and other clicks
 * routed here go to SpringboardClickHandler.
 */
package com.dortevik.app.misc;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.account.model.RewardsProgress;
import app.alias.ResourceProvider;
import app.res.Analytics;
import app.terms.RewardsInfoClickListener;
import app.ui.base.BaseActivity;
import app.ui.base.SpringboardClickHandler;
import app.ui.image.DrawableLoader;
import app.util.StringUtils;

/**
 * This handles displaying the rewards screen.
 */
public class RewardsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Helper class
     */
    public final DrawableLoader imageHelper = new DrawableLoader();

    /**
     * Sets the text of a checkmark row and applies the checkmark image for the
     * status, or hides the row when there is no status.
     *
     * @param layoutId the layout id.
     * @param value    the text of the row.
     * @param status   whether the item is fulfilled, or null to hide the row.
     */
    public final void setCheckmarkRow(final int layoutId, final String value,
                                 final Boolean status) {
        // The status has three states: true loads the checkmark-on image, false loads the
        // checkmark-off image, and null hides the row without setting any text. The drawable goes
        // in the top slot of the text view's compound drawables, so it sits above the label.
        final TextView text = findViewById(layoutId);
        if (status != null) {
            // apply value to text view
            text.setText(value);
            // apply colors
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_transactionslist_descriptioncolor_txt, text);
            // apply checkmark
            imageHelper.loadDrawable(text, (drawable, targetView) -> text
                            .setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null),
                    imageHelper.context.getString(status ? R.string.alias_rewards_checkmarkon_img : R.string.alias_rewards_checkmarkoff_img));
        } else {
            // GONE rather than INVISIBLE, so a hidden row takes no space in the layout.
            text.setVisibility(View.GONE);
        }
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        setContentView(R.layout.rewards);
        Analytics.loadActivityBackground(this, R.string.alias_rewards_background_img);

        // apply colors and styles
        findViewById(R.id.count_spacer1).setBackgroundDrawable(new ColorDrawable
                (ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt)));
        findViewById(R.id.count_spacer2).setBackgroundDrawable(new ColorDrawable
                (ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt)));
        findViewById(R.id.summary_spacer1).setBackgroundDrawable(new ColorDrawable
                (ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt)));
        findViewById(R.id.summary_spacer2).setBackgroundDrawable(new ColorDrawable
                (ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt)));
        findViewById(R.id.summary_spacer3).setBackgroundDrawable(new ColorDrawable
                (ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt)));

        ResourceProvider resourceProvider = ResourceProvider.instance;
        // Set the title and the information button
        Analytics.setupActionBar(this,
                resourceProvider.getText(R.string.alias_dashboard_screentitlerewards_txt
                ), false);
        // showActionBarButton returns the button view so a listener can be attached. This info
        // button is handled by RewardsInfoClickListener and never reaches this activity's onClick.
        View vv = Analytics.showActionBarButton(
                this,
                R.string.alias_dashboard_infobargetinfobutton_img,
                resourceProvider.getText(R.string.alias_toolbar_toolbar_rewards_info_accessibility_txt
                ));
        vv.setOnClickListener(new RewardsInfoClickListener(this));


        // Get the rewards progress
        final RewardsProgress rewards = App.instance
                .getListener().findDefaultChannel();

        // Set the heading text
        ViewGroup levelRow = findViewById(R.id.level_row);
        levelRow.setBackgroundColor(resourceProvider.getColor(R.string.alias_rewards_headerbackgroundcolor_txt));
        TextView label = findViewById(R.id.label_level_achieved);
        StringUtils.applyTextColor(resourceProvider, R.string.alias_dashboard_headerfontcolor_txt, label);
        label.setText(resourceProvider.getText(R.string.alias_rewards_labellevelachieved_txt));
        // The value gets its color through setTextColor directly, while the labels go through
        // StringUtils.applyTextColor; both read the same header font color key.
        TextView value = findViewById(R.id.level_achieved);
        value.setTextColor(resourceProvider.getColor(R.string.alias_dashboard_headerfontcolor_txt));
        value.setText(rewards.getLevel4Display());
        label = findViewById(R.id.label_days_left);
        StringUtils.applyTextColor(resourceProvider, R.string.alias_dashboard_headerfontcolor_txt, label);
        label.setText(resourceProvider.getText(R.string.alias_rewards_labeldaysremaining_txt));
        // The countdown is made of a background image, the days value as text and an overlay
        // image, each set separately.
        ImageView imageView = findViewById(R.id.countdown_background);
        imageHelper.loadImageById(imageView, R.string.alias_rewards_countdownbackground_img);
        TextView textView = findViewById(R.id.countdown_text);
        textView.setTextColor(resourceProvider.getColor(R.string.alias_dashboard_headerfontcolor_txt));
        // Integer.toString is needed because TextView.setText with an int treats it as a string
        // resource id. A value of 12 is shown as the text "12".
        textView.setText(Integer.toString(rewards.getNextStatement()));
        imageView = findViewById(R.id.countdown_overlay);
        imageHelper.loadImageById(imageView, R.string.alias_rewards_countdownoverlay_img);

        // Set the "debit cards" row
        label = findViewById(R.id.label_debitcard_transactions);
        label.setText(resourceProvider.getText(R.string.alias_rewards_itemcountedtitle1_txt));
        label.setTextColor(resourceProvider.getColor(R.string.alias_transactionslist_descriptioncolor_txt));
        TextView descContainer = findViewById(R.id.debitcard_transactions_count);
        descContainer.setText(rewards.getCardSummary());
        StringUtils.applyTextColor(resourceProvider, R.string.alias_transactionslist_descriptioncolor_txt, descContainer);
        // The info image goes in the right-hand (end) compound slot with 4 pixels of padding
        // between it and the text.
        imageHelper.loadDrawable(descContainer, (drawable, targetView) -> {
            targetView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            targetView.setCompoundDrawablePadding(4);
        }, imageHelper.context.getString(R.string.alias_rewards_iteminfobutton_img));
        // Registers this activity as the listener, so a tap anywhere on the row reaches onClick
        // with debitcard_transactions_layout and opens dialog 511.
        findViewById(R.id.debitcard_transactions_layout).setOnClickListener(this);

        // Set the ACH transactions row
        TextView achTrnsView = findViewById(R.id.label_ach);
        achTrnsView.setText(resourceProvider.getText(R.string.alias_rewards_itemcountedtitle2_txt));
        achTrnsView.setTextColor(resourceProvider.getColor(R.string.alias_transactionslist_descriptioncolor_txt));
        TextView currentCountLabel = findViewById(R.id.label_ach_count);
        StringUtils.applyTextColor(resourceProvider, R.string.alias_transactionslist_descriptioncolor_txt, currentCountLabel);
        currentCountLabel.setText(resourceProvider.getText(R.string.alias_rewards_labelcurrentcount_txt));
        // The debit-card count caption is set here beside the ACH one because both captions share
        // the same current-count text and color.
        currentCountLabel = findViewById(R.id.label_debitcard_transactions_count);
        StringUtils.applyTextColor(resourceProvider, R.string.alias_transactionslist_descriptioncolor_txt, currentCountLabel);
        currentCountLabel.setText(resourceProvider.getText(R.string.alias_rewards_labelcurrentcount_txt));
        descContainer = findViewById(R.id.ach_count);
        descContainer.setText(rewards.getAchSummary());
        StringUtils.applyTextColor(resourceProvider, R.string.alias_transactionslist_descriptioncolor_txt, descContainer);
        imageHelper.loadDrawable(descContainer, (drawable, targetView) -> {
            targetView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            targetView.setCompoundDrawablePadding(4);
        }, imageHelper.context.getString(R.string.alias_rewards_iteminfobutton_img));
        // Same wiring as the debit-card row: a tap reaches onClick with ach_count_layout and opens
        // dialog 512.
        findViewById(R.id.ach_count_layout).setOnClickListener(this);

        // Set the checkmark rows
        setCheckmarkRow(R.id.billpay_checkmark, resourceProvider.getText(R.string.alias_rewards_itemfulfilled1_txt), rewards.getObpMet());
        setCheckmarkRow(R.id.onlinebanking_checkmark, resourceProvider.getText(R.string.alias_rewards_itemfulfilled2_txt), rewards.getHbActive());
        setCheckmarkRow(R.id.estatements_checkmark, resourceProvider.getText(R.string.alias_rewards_itemfulfilled3_txt), rewards.getEStatementEnabled());

        // Set the "Summary" heading
        findViewById(R.id.summary_layout).setBackgroundColor(resourceProvider.getColor(R.string.alias_rewards_summarytablebackgroundcolor_txt));
        final TextView summaryHeadingView = findViewById(R.id.label_rewards_summary);
        summaryHeadingView.setText(resourceProvider.getText(R.string.alias_rewards_summaryheadertitle_txt));
        StringUtils.applyTextColor(resourceProvider, R.string.alias_dashboard_headerfontcolor_txt, summaryHeadingView);
        imageHelper.loadBackground(summaryHeadingView, R.string.alias_rewards_summaryheaderbackground_img, null);

        // Set the "interest earned" row
        setValueRow(R.id.interest_earned,
                resourceProvider.getText(R.string.alias_rewards_summaryrowlabel1_txt), rewards.getPrevInt());

        // Show the atm refunds info only if the data is populated
        setValueRow(R.id.atm_fees_refunded,
                resourceProvider.getText(R.string.alias_rewards_summaryrowlabel2_txt), rewards.getPrevRefund());

        // setValueRow looks up its label and value children inside each row, so every summary row
        // id must name a layout that holds R.id.label and R.id.value views.
        setValueRow(R.id.total_rewards_current,
                resourceProvider.getText(R.string.alias_rewards_summaryrowlabel3_txt), rewards.getTotalRewards());
        setValueRow(R.id.total_rewards_ytd,
                resourceProvider.getText(R.string.alias_rewards_summaryrowlabel4_txt), rewards.getYtdTotalRewards());

        // Finished analytics
        Analytics.getReporter().logLevel(1205);
    }

    /**
     * The activity calls this only the first time an id is shown through showDialog, then keeps
     * and reuses the dialog. 511 is the debit-card info dialog and 512 the ACH one, matching the
     * ids set in onClick. The positive button has no listener, so pressing it only dismisses the
     * dialog.
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog.Builder builder;
        switch (id) {
            case 511:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(ResourceProvider.instance.getText(R.string.alias_rewards_itemcountedtitle1_txt));
                builder.setMessage(ResourceProvider.instance.getText(R.string.alias_rewards_infopopup1_txt));
                builder.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
                return builder.create();
            case 512:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(ResourceProvider.instance.getText(R.string.alias_rewards_itemcountedtitle2_txt));
                builder.setMessage(ResourceProvider.instance.getText(R.string.alias_rewards_infopopup2_txt));
                builder.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
                return builder.create();
            // Ids other than 511 and 512 are left to the superclass.
            default:
                return super.onCreateDialog(id, args);
        }
    }

    /**
     * Runs before every showing of a managed dialog, including reuse of the kept one. Title,
     * message and button text are therefore read again from ResourceProvider, so text that changed
     * since creation is shown. Other ids pass through unchanged.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        Button button;
        switch (id) {
            case 511:
                dialog.setTitle(ResourceProvider.instance.getText(R.string.alias_rewards_itemcountedtitle1_txt));
                AlertDialog ad1 = ((AlertDialog) dialog);
                ad1.setMessage(ResourceProvider.instance.getText(R.string.alias_rewards_infopopup1_txt));
                button = ad1.getButton(Dialog.BUTTON_POSITIVE);
                button.setText(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt));
                break;
            case 512:
                dialog.setTitle(ResourceProvider.instance.getText(R.string.alias_rewards_itemcountedtitle2_txt));
                AlertDialog ad2 = ((AlertDialog) dialog);
                ad2.setMessage(ResourceProvider.instance.getText(R.string.alias_rewards_infopopup2_txt));
                button = ad2.getButton(Dialog.BUTTON_POSITIVE);
                button.setText(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt));
                break;
        }
        // The superclass call comes after the texts are updated and runs for every id, including
        // ids this switch does not handle.
        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * Sets the ID string and value of the given row view.
     *
     * @param layoutId the layout id.
     * @param label    the label of the value.
     * @param value    the value to display.
     */
    public final void setValueRow(int layoutId, String label, String value) {
        // The row is found in the activity, while its label and value are searched inside that
        // row, so several rows can reuse the same child ids.
        final View rowView = findViewById(layoutId);
        if (value != null) {
            TextView labelView = rowView.findViewById(R.id.label);
            labelView.setText(label);

            // The view returned by applyTextColorAndFind is cast to TextView, and the header color
            // is then applied to it once more directly.
            TextView valueView = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,
                    R.string.alias_dashboard_headerfontcolor_txt, labelView, rowView, R.id.value);
            valueView.setText(value);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_dashboard_headerfontcolor_txt, valueView);
        } else {
            // A null value hides the whole row, label included, and leaves the label text unset.
            rowView.setVisibility(View.GONE);
        }
    }

    /**
     * @see OnClickListener#onClick(View)
     */
    @Override
    public void onClick(final View v) {
        // A 0 id is never shown, because the default branch returns before showDialog; only 511 or
        // 512 reach it.
        int dialogId = 0;
        switch (v.getId()) {
            case R.id.debitcard_transactions_layout: {
                // Each row tap is logged with its own level before its dialog opens.
                Analytics.getReporter().logLevel(1206);
                dialogId = 511;
                break;
            }
            case R.id.ach_count_layout: {
                Analytics.getReporter().logLevel(1208);
                dialogId = 512;
                break;
            }
            // Any other view routed to this listener goes to a new SpringboardClickHandler.
            // Returning here skips showDialog.
            default: {
                (new SpringboardClickHandler(this)).onClick(v);
                return;
            }
        }

        // Display the info popup.
        showDialog(dialogId);
    }
}
