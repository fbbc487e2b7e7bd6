/*
 * Shows a placement's marketing alerts as swipeable pages and, when the screen is left, records
 * what the user did with them. createIntent builds the launch intent only when alerts exist.
 * onContentReady loads the same list from ResourceProvider, wires up the pager, indicator and
 * buttons, and counts a view of the first page. Both buttons go through onBackPressed, which sends
 * the close request if the checkbox is ticked and then the counter update, resets triggers and
 * counters, and flags every alert dismissed. The shared messages list must be loaded by
 * onContentReady before any of the alert-updating methods run.
 */
package com.dortevik.app.marketingmessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.alias.AppConfig;
import app.alias.ResourceProvider;
import app.api.request.CloseCampaignMessageRequest;
import app.api.request.UpdateCampaignMessageViewRequest;
import app.marketing.ui.MarketingPagerAdapter;
import app.payments.model.alerts.Alert;
import app.res.Analytics;
import app.sami.task.RequestFragment;
import app.ui.base.BaseActivity;
import app.ui.transform.DepthPageTransformer;

import java.util.List;

/**
 * This activity handles displaying the marketing messages of the passed in
 * {@link Alert.Placement}
 *
 * @see Alert
 */
public class MarketingMessagesActivity extends BaseActivity {

    /**
     * Alerts for the placement, assigned in onContentReady. markAllShown, resetCounters,
     * hideForever, updateCounters and resetMessageState all loop over it, so it must be set before
     * they run.
     */
    public List<Alert> messages;
    public ViewPager viewPager;
    public CheckBox hideCheckBox;
    public MaterialButton closeButton;
    public MaterialButton finishedButton;
    public MarketingPagerAdapter adapter;

    /**
     * Create an intent for this activity
     *
     * @param feature Placement
     * @return Intent, or null when there are no messages to show
     */
    public static Intent createIntent(AppConfig resources,
            Alert.Placement feature, boolean checkReadability) {

        // Returning null lets a caller skip the launch when the placement has nothing to show, so
        // callers must check for null before starting the activity.
        if (resources.campaigns.getAlerts(feature, checkReadability).isEmpty()) {
            return null;
        }

        // SINGLE_TOP makes a launch reuse an instance already at the top of the task instead of
        // stacking a second one. Both extras are read back in onContentReady under the same keys.
        Intent intent = new Intent(App.instance.getApplicationContext(),
                MarketingMessagesActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("com.dortevik.intent.extra.FEATURE", feature)
                .putExtra("com.dortevik.intent.extra.CHECK_READABILITY", checkReadability);
        return intent;
    }

    /**
     * Marks messages as dismissed.
     */
    public void markAllShown() {
        for (Alert alert : messages) {
            alert.dismissed = true;
        }
    }

    /**
     * Reset view count and click count
     */
    public void resetCounters() {
        for (Alert alert : messages) {
            alert.viewCount = 0;
            alert.clickCount = 0;
        }
    }

    /**
     * Hide and never show again
     */
    public void hideForever() {
        for (Alert alert : messages) {
            alert.closed = true;
            alert.trigger = Alert.Trigger.DO_NOT_SHOW_AGAIN;
        }

        // The string is built here, after the loop, so later trigger changes made by
        // updateCounters cannot alter what this request was given.
        final CloseCampaignMessageRequest ccm = new CloseCampaignMessageRequest(messages.toString());
        new RequestFragment().loadRequest(false, ccm, false);
    }

    /**
     * Update view counters
     */
    public void updateCounters() {
        for (Alert alert : messages) {
            alert.trigger = Alert.Trigger.UPDATE_COUNTERS;
        }

        // Every alert is tagged UPDATE_COUNTERS before the list is turned into the request string,
        // so the request carries the counts gathered during this visit.
        final UpdateCampaignMessageViewRequest ucm = new UpdateCampaignMessageViewRequest(messages
                .toString());
        new RequestFragment().loadRequest(false, ucm, false);
    }

    /**
     * Puts every trigger back to DEFAULT after the close and counter requests are built, so no
     * trigger set for those requests stays on the shared alerts.
     */
    public void resetMessageState() {
        for (Alert alert : messages) {
            alert.trigger = Alert.Trigger.DEFAULT;
        }
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_marketing_messages);
        viewPager = findViewById(R.id.pager);
        hideCheckBox = findViewById(R.id.hide);
        finishedButton = findViewById(R.id.btn_finished);
        closeButton = findViewById(R.id.btn_close);

        ResourceProvider provider = ResourceProvider.instance;
        Alert.Placement placement = (Alert.Placement)
                getIntent().getSerializableExtra("com.dortevik.intent.extra.FEATURE");
        // Falls back to true when the launch intent lacks the extra.
        boolean checkReadability = getIntent().getBooleanExtra("com.dortevik.intent.extra.CHECK_READABILITY", true);
        // Finishing when resources are absent or the list is empty guarantees that messages.get(0)
        // below has an element. The check is repeated here because this path reads
        // ResourceProvider.instance, not the AppConfig that createIntent was given.
        if (provider.samiResources == null || provider.samiResources.campaigns
                .getAlerts(placement, checkReadability).isEmpty()) {
            finish();
            return;
        }
        Analytics.loadActivityBackground(this, R.string.alias_whatsnew_background_img);

        messages = provider.samiResources.campaigns.getAlerts(placement, checkReadability);

        adapter = new MarketingPagerAdapter(getSupportFragmentManager(), messages);
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(false, new DepthPageTransformer());

        ViewGroup viewPagerIndicatorHolder = findViewById(R.id.viewPagerIndicator);

        hideCheckBox.setText(provider.getText(R.string.alias_global_labeldontshowagain_txt));
        hideCheckBox.setTextColor(provider.getColor(R.string.alias_whatsnew_labeltextcolor_txt));
        hideCheckBox.setChecked(false);
        // The don't-show-again checkbox appears only when the first alert is already marked read.
        // Its visibility then decides the spacer layout in showFinishedLayout and showCloseLayout.
        Alert firstMessage = messages.get(0);
        if (firstMessage.read) {
            hideCheckBox.setVisibility(View.VISIBLE);
        } else {
            hideCheckBox.setVisibility(View.GONE);
        }

        // With several pages the indicator drives the buttons. For three messages, pages 0 and 1
        // show Close and page 2 (size - 1) shows the finished button. A single message hides the
        // indicator holder and shows the finished button at once.
        if (adapter.getCount() > 1) {
            CirclePageIndicator pageIndicator = findViewById(R.id.indicator);
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) { }

                @Override
                public void onPageScrolled(int position, float positionOffset, int
                        positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (position == messages.size() - 1) {
                        showFinishedLayout();
                    } else {
                        showCloseLayout();
                    }
                }
            });
            showCloseLayout();
        } else {
            viewPagerIndicatorHolder.setVisibility(View.GONE);
            showFinishedLayout();
        }

        // Only the first message's view is counted here, since it is the page visible on entry.
        // updateCounters reports the counts when the screen is left.
        firstMessage.viewCount++;

        closeButton.setText(provider.getText(R.string.alias_marketing_messages_button_close_txt));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        finishedButton.setText(provider.getText(R.string.alias_marketing_messages_button_got_it_txt));
        finishedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Hides Close and shows the finished button. When the checkbox is visible the right spacer is
     * shown and the left one hidden; otherwise both spacers are hidden.
     */
    public final void showFinishedLayout() {
        if (hideCheckBox.getVisibility() == View.VISIBLE) {
            findViewById(R.id.spacer_center_left).setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            findViewById(R.id.spacer_center_right).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.spacer_center_left).setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            findViewById(R.id.spacer_center_right).setVisibility(View.GONE);
        }
        finishedButton.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showFinishedLayout: Close is shown, and the left spacer is shown only while the
     * checkbox is visible.
     */
    public final void showCloseLayout() {
        if (hideCheckBox.getVisibility() == View.VISIBLE) {
            findViewById(R.id.spacer_center_right).setVisibility(View.GONE);
            finishedButton.setVisibility(View.GONE);
            findViewById(R.id.spacer_center_left).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.spacer_center_right).setVisibility(View.GONE);
            finishedButton.setVisibility(View.GONE);
            findViewById(R.id.spacer_center_left).setVisibility(View.GONE);
        }
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press before any alert is updated. Both on-screen
        // buttons also come through here, so every exit path runs the same recording steps.
        super.onBackPressed();
        
        // make sure to record all of the views
        if (hideCheckBox.isChecked()) {
            hideForever();
        }
        updateCounters();
        
        // reset the state of the messages after updates
        resetMessageState();
        // reset the actual click/views only after they have been updated/saved
        resetCounters();
        // Dismissed is set last, after both requests were built and the triggers and counters were
        // reset.
        markAllShown();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the page index that onSaveInstanceState stored under the same key. A missing
        // key yields 0, which is the first page.
        int itemId = savedInstanceState.getInt("com.dortevik.intent.extra.ITEM_ID");
        viewPager.setCurrentItem(itemId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.dortevik.intent.extra.ITEM_ID", viewPager.getCurrentItem());
    }
}
