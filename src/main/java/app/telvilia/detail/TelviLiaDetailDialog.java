/*
 * Shows one offer or reward as HTML in a WebView, with a chosen set of action buttons, in a dialog
 * sized from the physical screen diagonal. The constructor keeps the calling screen typed as
 * either an offers or a rewards fragment. onCreate records which kind it was in baseFragmentClass,
 * so that after the framework recreates the dialog onActivityCreated can find the parent again by
 * its fragment tag. Button clicks hand this dialog to the parent and then either issue a save or
 * remove request through the parent's call manager, or check the point balance before asking for
 * purchase confirmation. Content, selectors and cost are written to the saved-state bundle and
 * read back in onCreateView before the views are built.
 */
package app.telvilia.detail;

import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevik.pioneer.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.account.Account;
import app.alias.ResourceProvider;
import app.api.request.LoyaltyRemoveOfferRequest;
import app.api.request.LoyaltySaveOfferRequest;
import app.telvilia.offers.TelviLiaOffersFragment;
import app.telvilia.rewards.AllRewardsFragment;
import app.telvilia.rewards.RedeemRewardListener;
import app.res.Analytics;
import app.ui.base.CallManagerFragment;

public class TelviLiaDetailDialog
        extends DialogFragment
        implements View.OnClickListener {
    /**
     * HTML loaded into the WebView in onCreateView, with a null base URL.
     */
    public String webContent;
    /**
     * Read by updateTitle: 0 sets the offer detail title, 1 the reward detail title, 2 the reward
     * purchased title, and any other value leaves the window title unchanged.
     */
    public int titleSelector;
    /**
     * At most one of the two parent references is set by the constructor. Both are null after the
     * empty constructor until onActivityCreated looks one up by tag.
     */
    public TelviLiaOffersFragment offersFragment;
    public AllRewardsFragment rewardsFragment;
    public WebView webView;
    public MaterialButton sendButton;
    public MaterialButton saveButton;
    public MaterialButton purchaseButton;
    /**
     * Read by updateButtons: 0 shows send, 1 shows save, 2 shows purchase and 3 hides all three.
     * The send and save clicks use offersFragment and the purchase click uses rewardsFragment, so
     * the selector must match the parent's kind.
     */
    public int buttonSelector;
    /**
     * Substituted into the purchase label and parsed with Integer.valueOf on a purchase click. It
     * must hold a decimal integer before that click, since Integer.valueOf throws
     * NumberFormatException on other text.
     */
    public String rewardCost = "XX";
    /**
     * Inflated root, kept as the anchor for this dialog's own snackbar.
     */
    public View rootView;
    /**
     * Holds "TelviliaOffersFragment" or "TelviliaRewardsAllRewardsFragment". onActivityCreated
     * compares against these exact strings.
     */
    public String baseFragmentClass;


    /**
     * Used by the framework when it rebuilds the fragment; the parent and content then come from
     * the tag lookup and the saved bundle.
     */
    public TelviLiaDetailDialog() {
    }

    /**
     * A parent of any other CallManagerFragment type leaves both parent references null.
     */
    public TelviLiaDetailDialog(CallManagerFragment parentFragment,
                                  String content,
                                  int titleSelector,
                                  int buttonSelector) {
        if (parentFragment instanceof TelviLiaOffersFragment) {
            this.offersFragment = (TelviLiaOffersFragment) parentFragment;
        }
        if (parentFragment instanceof AllRewardsFragment) {
            this.rewardsFragment = (AllRewardsFragment) parentFragment;
        }
        this.webContent = content;
        this.titleSelector = titleSelector;
        this.buttonSelector = buttonSelector;
    }

    public void setRewardCost(String cost) {
        rewardCost = cost;
    }

    public int percentOf(int percent, int theValue) {
        double answer = 0.0;
        answer = theValue / 100.0;
        answer = (int) (answer * percent);
        return (int) answer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //grab the dialog window, we're going to modify the width and height
        // based on content.
        Window window = getDialog().getWindow();

        //base the dialog size on if device is a phone or tablet
        boolean isTablet = false;
        /* Specify a certain device size (inches) */
        final int MIN_DEVICE_SIZE = 6;
        /* Specify the max dimensions for the dialog we show as a percentage of the screen w x h */
        final int DIALOG_WIDTH_PERCENTAGE = 80;
        final int DIALOG_HEIGHT_PERCENTAGE = 80;

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Converts each axis from pixels to inches using its own dpi. Example: 1080×1920 at 420
        // dpi is about 2.57 by 4.57 inches, a diagonal near 5.24, so that device is not treated as
        // a tablet.
        float yInches = dm.heightPixels / dm.ydpi;
        float xInches = dm.widthPixels / dm.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        // Any diagonal of 6 inches or more counts as a tablet.
        if (diagonalInches >= MIN_DEVICE_SIZE) {
            isTablet = true;
        }


        // On a tablet the dialog is centred and takes 80% of each display dimension. Example:
        // 1600×2560 gives 1280×2048.
        if (isTablet) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            window.setLayout(percentOf(DIALOG_WIDTH_PERCENTAGE, width),
                    percentOf(DIALOG_HEIGHT_PERCENTAGE, height));
            window.setGravity(Gravity.CENTER);
        }
        else {
            // On a phone the dialog fills the whole window.
            window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Runs only when neither parent is held. It needs baseFragmentClass to be non-null, which
        // onCreate or the restored bundle provides. If the string matches neither name, both
        // references stay null.
        if (offersFragment == null && rewardsFragment == null) {
            if (baseFragmentClass.equals("TelviliaRewardsAllRewardsFragment")) {
                rewardsFragment = (AllRewardsFragment) getFragmentManager().findFragmentByTag(AllRewardsFragment.TAG);
            }
            else if (baseFragmentClass.equals("TelviliaOffersFragment")) {
                offersFragment = (TelviLiaOffersFragment) getFragmentManager().findFragmentByTag(TelviLiaOffersFragment.TAG);
            }
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // The send and save cases dereference offersFragment and its activeOffer, so they need an
        // offers parent. The purchase case needs a rewards parent.
        switch (v.getId()) {
            case R.id.button_offer_send:
                // The send button issues a remove-offer request for the active offer's id. This
                // dialog is stored on the parent before the request is loaded.
                offersFragment.detailDialog = this;
                offersFragment.getCallManager().loadRequest(false, new LoyaltyRemoveOfferRequest(offersFragment.activeOffer.getId()), false);
                break;
            case R.id.button_offer_save:
                // Saving happens only for an offer that is not already saved; otherwise the click
                // does nothing.
                if (!offersFragment.activeOffer.isSaved())
                {
                    offersFragment.detailDialog = this;
                    offersFragment.getCallManager().loadRequest(false, new LoyaltySaveOfferRequest(offersFragment.activeOffer.getId()), false);
                }
                break;
            case R.id.button_reward_purchase:
                // Check to see if user has enough points to purchase the reward
                int pointCost = Integer.valueOf(rewardCost).intValue();


                // There are two balance checks. The first compares the dialog's own rewardCost and
                // shows its note on this dialog's root view. The second compares the active
                // reward's points value and shows its note through the parent's snackbar. Example:
                // cost 500 and balance 320 give diff 180, which replaces "||" in the note.
                if (pointCost > Account.getInstance().points) {
                    int diff = pointCost - Account.getInstance().points;

                    String note =
                            ResourceProvider.instance.getText(
                                    R.string.alias_buzz_points_detail_not_enough_points);
                    String finalNote = note.replace("||", String.valueOf(diff));

                    showSnackbar(rootView, finalNote);
                } else
                    if (rewardsFragment.activeReward.getPointsValue() > Account.getInstance().points) {
                        int diff =
                                rewardsFragment.activeReward.getPointsValue() -
                                        Account.getInstance().points;

                        String note =
                                ResourceProvider.instance.getText(
                                        R.string.alias_buzz_points_detail_not_enough_points);
                        String finalNote = note.replace("||", String.valueOf(diff));

                        rewardsFragment.showSnackbar(finalNote);
                    } else { // user has enough points to redeem reward
                        // Only when both checks pass is a confirmation built on the parent's
                        // activity. Confirm runs RedeemRewardListener with the parent, and cancel
                        // has no listener. The parent's detailDialog is set after the dialog is
                        // shown.
                        AlertDialog.Builder builder = new AlertDialog.Builder(rewardsFragment.getActivity());
                        // message
                        builder.setMessage(ResourceProvider.instance.getText(R.string
                                .alias_buzz_points_purchase_reward_confirmation_dialog_message_txt));
                        // title
                        builder.setTitle(ResourceProvider.instance
                                .getText(R.string
                                        .alias_buzz_points_purchase_reward_confirmation_dialog_title_txt));
                        builder.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonconfirm_txt), new RedeemRewardListener(
                                rewardsFragment)
                        );
                        builder.setNegativeButton(ResourceProvider.instance.getText(R.string.alias_alert_dialog_cancel_txt), null);
                        builder.create().show();

                        rewardsFragment.detailDialog = this;
                    }
                break;
        }
    }

    /**
     * Needs the three buttons found in onCreateView. A selector outside 0 to 3 leaves the current
     * visibilities as they are.
     */
    public void updateButtons(int buttonSelector) {
        switch (buttonSelector) {
            case 0: //show send button only
                sendButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                purchaseButton.setVisibility(View.GONE);
                break;
            case 1: //show save button only
                sendButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                purchaseButton.setVisibility(View.GONE);
                break;
            case 2: //show purchase button only
                sendButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                purchaseButton.setVisibility(View.VISIBLE);
                break;
            case 3: //hide all buttons
                sendButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                purchaseButton.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Uses getDialog(), so it must run while the dialog exists; onCreateView calls it.
     */
    public void updateTitle() {
        switch (titleSelector) {
            case 0:
                getDialog().getWindow().setTitle(ResourceProvider.instance
                        .getText(R.string.alias_buzz_points_detail_title_offer_detail_txt));
                break;
            case 1:
                getDialog().getWindow().setTitle(ResourceProvider.instance
                        .getText(R.string.alias_buzz_points_detail_title_reward_detail_txt));
                break;
            case 2:
                getDialog().getWindow().setTitle(ResourceProvider.instance
                        .getText(R.string.alias_buzz_points_detail_title_reward_purchased_txt));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The values are restored before anything below reads them, because the purchase label
        // uses rewardCost and the WebView uses webContent. On restore they replace what onCreate
        // set, including baseFragmentClass.
        if (savedInstanceState != null) {
            webContent =
                    savedInstanceState.getString("com.dortevik.intent.extra.EXTRA_WEB_CONTENT");
            titleSelector =
                    savedInstanceState.getInt("com.dortevik.intent.extra.EXTRA_TITLE_SELECTOR");
            buttonSelector =
                    savedInstanceState.getInt("com.dortevik.intent.extra.EXTRA_BUTTON_SELECTOR");
            rewardCost =
                    savedInstanceState.getString("com.dortevik.intent.extra.EXTRA_REWARD_COST");
            baseFragmentClass =
                    savedInstanceState.getString("com.dortevik.intent.extra.EXTRA_BASE_FRAGMENT_CLASS");
        }
        // Click handling is routed through this class's onClick for all three buttons below.
        rootView = inflater.inflate(R.layout.buzz_points_detail_dialog_fragment, container);
        webView = (WebView) rootView.findViewById(R.id.detail_webview);

        sendButton = (MaterialButton) rootView.findViewById(R.id.button_offer_send);
        saveButton = (MaterialButton) rootView.findViewById(R.id.button_offer_save);
        purchaseButton = (MaterialButton) rootView.findViewById(R.id.button_reward_purchase);

        String sendText = ResourceProvider.instance.getText(R.string.alias_buzz_points_detail_button_label_offer_send_txt);
        int sendBackgroundColor = ResourceProvider.instance.getColor(R.string.alias_buzz_points_fullwidthbuttonbackgroundcolor2_txt);
        int sendLabelColor = ResourceProvider.instance.getColor(R.string.alias_telvilia_fullwidthbuttonlabelcolor2_txt);
        Analytics.styleButton(sendButton, sendText, sendBackgroundColor, sendLabelColor);
        //setting the button click listener
        sendButton.setOnClickListener(this);

        String saveText = ResourceProvider.instance.getText(R.string.alias_buzz_points_detail_button_label_offer_save_txt);
        int saveBackgroundColor = ResourceProvider.instance.getColor(R.string.alias_buzz_points_fullwidthbuttonbackgroundcolor1_txt);
        int saveLabelColor = ResourceProvider.instance.getColor(R.string.alias_telvilia_fullwidthbuttonlabelcolor1_txt);
        Analytics.styleButton(saveButton, saveText, saveBackgroundColor, saveLabelColor);
        //setting the button click listener
        saveButton.setOnClickListener(this);

        String purchaseText = ResourceProvider.instance.getText(R.string.alias_buzz_points_detail_button_label_reward_purchase_txt);
        // The "||" placeholder in the label text is replaced with rewardCost.
        purchaseText = purchaseText.replace("||", rewardCost);
        int purchaseBackgroundColor = ResourceProvider.instance.getColor(R.string.alias_buzz_points_fullwidthbuttonbackgroundcolor1_txt);
        int purchaseLabelColor = ResourceProvider.instance.getColor(R.string.alias_telvilia_fullwidthbuttonlabelcolor1_txt);
        Analytics.styleButton(purchaseButton, purchaseText, purchaseBackgroundColor, purchaseLabelColor);
        //setting the button click listener
        purchaseButton.setOnClickListener(this);
        // Dialog title set by selector
        updateTitle();

        //set web content, html type, UTF-8 encoding
        webView.loadDataWithBaseURL(null, webContent, "text/html", "UTF-8", null);

        // show buttons according to selector
        updateButtons(buttonSelector);



        return rootView;
    }

    /**
     * Display a snackbar with a message.
     *
     * @param message String message to display
     * @return Snackbar
     */
    public Snackbar showSnackbar(View rootLayout, String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        // The 7000 ms duration overrides the LENGTH_LONG passed to make.
        snackbar.setDuration(7000);


        snackbar.show();

        return snackbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance, including its parent references, across configuration
        // changes.
        setRetainInstance(true);

        // Runs after the constructor. Any dialog without an offers parent is recorded as rewards,
        // including one with no parent at all. A value restored from the bundle in onCreateView
        // later replaces this one.
        baseFragmentClass = offersFragment != null ? "TelviliaOffersFragment" : "TelviliaRewardsAllRewardsFragment";
    }

    @Override
    public void onDestroyView() {
        // For a retained dialog, clearing the dismiss message stops the teardown of its view from
        // being reported as a dismissal.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreateView.
        super.onSaveInstanceState(outState);
        outState.putString("com.dortevik.intent.extra.EXTRA_WEB_CONTENT", webContent);
        outState.putString("com.dortevik.intent.extra.EXTRA_REWARD_COST", rewardCost);
        outState.putString("com.dortevik.intent.extra.EXTRA_BASE_FRAGMENT_CLASS", baseFragmentClass);
        outState.putInt("com.dortevik.intent.extra.EXTRA_TITLE_SELECTOR", titleSelector);
        outState.putInt("com.dortevik.intent.extra.EXTRA_BUTTON_SELECTOR", buttonSelector);
    }
}
