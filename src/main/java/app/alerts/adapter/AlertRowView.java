/*
 * Holds the views of one alert row and binds its email, SMS and push delivery buttons from the
 * alert's state and the channel permissions passed in. The constructor stores the alert and
 * activity, then calls initRowView, which finds the views and hides every button, spinner and
 * error. bindDeliveryStates then shows what applies and attaches click handlers through
 * setDeliveryClick. A permitted, unlocked tap swaps the button for its spinner, flips that channel
 * on a copy of the alert and hands the copy to the display activity. Locked channels show a
 * snackbar instead, and channels that first need a threshold are routed to deliveryListener.
 */
package app.alerts.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.dortevik.app.alerts.activity.AlertsDisplayActivity;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.alerts.Alert;
import app.alerts.AlertChannel;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import app.ui.image.DrawableLoader;
import app.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Represents a row in the list of Alerts and binds its delivery method buttons.
 * A listener is notified when a delivery method needs a threshold before it
 * can be turned on.
 */
@SuppressLint("Registered")
public class AlertRowView extends BaseActivity implements Serializable {

    //################################# TYPES #################################

    public interface OnDeliveryChangeListener {

        /**
         * This is called with the original alert and the tapped channel when that channel cannot
         * be turned on until a threshold is set.
         */
        public void onDeliveryToggle(Alert alert, AlertChannel context);
    }

    //########################### INSTANCE FIELDS #############################

    public final DrawableLoader iconHelper = new DrawableLoader();

    // Notified when a delivery method needs a threshold first
    public OnDeliveryChangeListener deliveryListener;

    // UI elements
    public ProgressBar loadingProgress;
    public ImageView errorIcon;
    public TextView descriptionText;
    public TextView errorText;

    /**
     * Each channel pairs a spinner with its button, and after binding at most one of the two is
     * visible.
     */
    public ProgressBar emailProgress;
    public ImageView emailButton;

    public ProgressBar smsProgress;
    public ImageView smsButton;

    public ProgressBar pushProgress;
    public ImageView pushButton;

    // Reference to the model
    public Alert alert;
    /**
     * This activity receives each edited alert copy through onLocationDetails, so it must be
     * non-null before a granted button is tapped.
     */
    public AlertsDisplayActivity displayActivity;

    /**
     * Construction runs initRowView at once, so a reused view has its error, buttons and spinners
     * hidden again before anything is bound.
     */
    public AlertRowView(Alert alert, View view, AlertsDisplayActivity activity) {

        this.alert = alert;
        this.displayActivity = activity;

        this.initRowView(view);
    }

    //################################ SETTERS ################################

    public void setOnDeliveryChangeListener(OnDeliveryChangeListener listener) {
        // This must be set before a threshold-gated button is tapped, because that click handler
        // calls it without a null check.
        deliveryListener = listener;
    }

    /**
     * The text comes from the list adapter and may carry spans produced by Html.fromHtml.
     */
    public void setDescription(CharSequence description) {
        this.descriptionText.setText(description);
    }

    //############################### FUNCTIONS ###############################

    /** Finds the row's views and sets their initial state */
    public void initRowView(View view) {

        // Save UI component references
        this.loadingProgress = view.findViewById(R.id.progressBar0);
        this.errorIcon = view.findViewById(R.id.alerts_error_img);
        this.descriptionText = view.findViewById(R.id.alert_description_txt);
        this.errorText = view.findViewById(R.id.alert_error_txt);

        this.emailProgress = view.findViewById(R.id.progressBar1);
        this.emailButton = view.findViewById(R.id.alert_method1);
        this.emailButton.requestFocus();

        this.smsProgress = view.findViewById(R.id.progressBar2);
        this.smsButton = view.findViewById(R.id.alert_method2);
        this.smsButton.requestFocus();

        this.pushProgress = view.findViewById(R.id.progressBar3);
        this.pushButton = view.findViewById(R.id.alert_method3);
        this.pushButton.requestFocus();

        //# Colors
        ResourceProvider vals = ResourceProvider.instance;
        // Only the description is recolored here; the error text keeps its layout color.
        StringUtils.applyTextColor(vals, R.string.alias_io_form_label_text_color_txt, this.descriptionText);

        //# Initial visibility
        this.errorIcon.setVisibility(View.GONE);
        // Everything starts hidden. bindDeliveryStates later reveals only permitted channels, and
        // shows the error only when the alert has a label.
        this.errorText.setVisibility(View.GONE);
        this.emailButton.setVisibility(View.GONE);
        this.smsButton.setVisibility(View.GONE);
        this.pushButton.setVisibility(View.GONE);

        this.loadingProgress.setVisibility(View.GONE);
        this.emailProgress.setVisibility(View.GONE);
        this.smsProgress.setVisibility(View.GONE);
        this.pushProgress.setVisibility(View.GONE);
    }

    /** Sets the enabled/disabled states for the delivery methods */
    public void bindDeliveryStates(boolean email, boolean sms, boolean push) {

        // With no alert nothing is bound, and the row keeps the all-hidden state set by
        // initRowView.
        if (this.alert != null) {

            //# Handle the archived state
            if (this.alert.archived) {

                // Hide the error, show the loader
                this.errorIcon.setVisibility(View.GONE);
                this.errorText.setVisibility(View.GONE);

                // An archived alert shows the row-level loader and clears the error, and any other
                // alert hides the loader. The label check further down still runs in both cases,
                // so an archived alert with a label shows the error again.
                this.loadingProgress.setVisibility(View.VISIBLE);

            } else {
                this.loadingProgress.setVisibility(View.GONE);
            }

            //# Work on a copy of the alert, which is handed to the activity on a toggle
            final Alert alertCopy = new Alert(this.alert);

            //# Email button ...
            this.setDeliveryClick(this.alert, emailButton, AlertChannel.EMAIL, email,
                    anchor -> {
                        // User chose to toggle email on or off
                        this.emailProgress.setVisibility(View.VISIBLE);
                        this.emailButton.setVisibility(View.GONE);

                        // All three button handlers share one copy made per bind. Flags and
                        // channel changes from one tap are therefore still on it if another button
                        // in the same row is tapped before the row is bound again. Email marks the
                        // copy with reminderEnabled, the flag the email section reads to show the
                        // spinner in place of the button.
                        alertCopy.reminderEnabled = true;
                        // The direction comes from the original alert, not the copy: a channel
                        // that is now on is switched off and vice versa. Each direction logs its
                        // own analytics code before the copy changes.
                        if (this.alert.isEnabled(AlertChannel.EMAIL)) {
                            Analytics.getReporter().logLevel(2226);
                            alertCopy.setEnabled(AlertChannel.EMAIL, false);

                        } else {
                            Analytics.getReporter().logLevel(2225);
                            alertCopy.setEnabled(AlertChannel.EMAIL, true);
                        }

                        // Only the edited copy is handed to the activity; the row's own alert is
                        // left unchanged.
                        this.displayActivity.onLocationDetails(alertCopy);
                    });

            String emButtonText = "";
            if (email) {
                // The icon and accessibility text follow the order locked, then enabled, then
                // disabled, so a channel that is both locked and enabled shows as locked.
                if (this.alert.isReadonly(AlertChannel.EMAIL)) {
                    this.iconHelper.loadImageById(
                            this.emailButton,
                            R.string.alias_alerts_email_deliverybutton_locked_img);

                    emButtonText = ResourceProvider.instance.
                            getText(R.string.alias_alerts_email_locked_accessibility_txt);

                } else if (this.alert.isEnabled(AlertChannel.EMAIL)) {
                    this.iconHelper.loadImageById(
                            this.emailButton,
                            R.string.alias_alerts_email_deliverybutton_enabled_img);

                    emButtonText = ResourceProvider.instance.
                            getText(R.string.alias_alerts_email_enabled_accessibility_txt);

                } else {
                    this.iconHelper.loadImageById(
                            this.emailButton,
                            R.string.alias_alerts_email_deliverybutton_disabled_img);

                    emButtonText = ResourceProvider.instance.
                            getText(R.string.alias_alerts_email_disabled_accessibility_txt);
                }

                // The button is made visible first and then swapped for the spinner while
                // reminderEnabled is set on the alert.
                this.emailButton.setVisibility(View.VISIBLE);
                if (this.alert.reminderEnabled) {
                    this.emailProgress.setVisibility(View.VISIBLE);
                    this.emailButton.setVisibility(View.GONE);
                } else {
                    this.emailProgress.setVisibility(View.GONE);
                    this.emailButton.setVisibility(View.VISIBLE);
                }
            }
            // This runs even when email is not permitted, leaving the hidden button with an empty
            // description.
            this.emailButton.setContentDescription(emButtonText);

            //# SMS button ...
            this.setDeliveryClick(this.alert, this.smsButton, AlertChannel.SMS, sms,
                    anchor -> {
                        // User is toggling SMS on or off
                        this.smsProgress.setVisibility(View.VISIBLE);
                        this.smsButton.setVisibility(View.GONE);

                        // SMS marks its copy with digestEnabled, the flag the SMS section reads to
                        // keep the spinner in place of the button.
                        alertCopy.digestEnabled = true;
                        if (this.alert.isEnabled(AlertChannel.SMS)) {
                            Analytics.getReporter().logLevel(2228);
                            alertCopy.setEnabled(AlertChannel.SMS, false);

                        } else {
                            Analytics.getReporter().logLevel(2227);
                            alertCopy.setEnabled(AlertChannel.SMS, true);
                        }

                        this.displayActivity.onLocationDetails(alertCopy);
                    });

            String smsButtonText = "";
            if (sms) {
                if (this.alert.isReadonly(AlertChannel.SMS)) {
                    new DrawableLoader().loadImageById(
                            this.smsButton,
                            R.string.alias_alerts_sms_deliverybutton_locked_img);

                    smsButtonText = ResourceProvider.instance.
                            getText(R.string.alias_alerts_sms_locked_accessibility_txt);

                } else if (this.alert.isEnabled(AlertChannel.SMS)) {
                    new DrawableLoader().loadImageById(
                            this.smsButton,
                            R.string.alias_alerts_sms_deliverybutton_enabled_img);

                    smsButtonText = ResourceProvider.instance.
                            getText(R.string.alias_alerts_sms_enabled_accessibility_txt);

                } else {
                    new DrawableLoader().loadImageById(
                            this.smsButton,
                            R.string.alias_alerts_sms_deliverybutton_disabled_img);

                    smsButtonText = ResourceProvider.instance.
                            getText(R.string.alias_alerts_sms_disabled_accessibility_txt);
                }

                this.smsButton.setVisibility(View.VISIBLE);

                // digestEnabled on the original alert decides between the spinner and the button
                // for SMS.
                if (this.alert.digestEnabled) {
                    this.smsProgress.setVisibility(View.VISIBLE);
                    this.smsButton.setVisibility(View.GONE);
                } else {
                    this.smsProgress.setVisibility(View.GONE);
                    this.smsButton.setVisibility(View.VISIBLE);
                }
            }
            this.smsButton.setContentDescription(smsButtonText);

            //# Push button ...
            this.setDeliveryClick(this.alert, this.pushButton, AlertChannel.PUSH, push,
                    anchor -> {
                        // User is toggling push on or off
                        this.pushProgress.setVisibility(View.VISIBLE);
                        this.pushButton.setVisibility(View.GONE);

                        // Push marks its copy with pendingSync, which the push section reads to
                        // show the spinner instead of the button.
                        alertCopy.pendingSync = true;
                        if (this.alert.isEnabled(AlertChannel.PUSH)) {
                            Analytics.getReporter().logLevel(2230);
                            alertCopy.setEnabled(AlertChannel.PUSH, false);

                        } else {
                            Analytics.getReporter().logLevel(2229);
                            alertCopy.setEnabled(AlertChannel.PUSH, true);
                        }

                        this.displayActivity.onLocationDetails(alertCopy);
                    });

            String pushButtonText = "";
            if (push) {
                if (this.alert.isReadonly(AlertChannel.PUSH)) {
                    this.iconHelper.loadImageById(
                            this.pushButton,
                            R.string.alias_alerts_push_deliverybutton_locked_img);

                    pushButtonText = ResourceProvider.instance.
                            getText(R.string.alias_alerts_push_locked_accessibility_txt);

                } else if (this.alert.isEnabled(AlertChannel.PUSH)) {
                    this.iconHelper.loadImageById(
                            this.pushButton,
                            R.string.alias_alerts_push_deliverybutton_enabled_img);

                    pushButtonText = ResourceProvider.instance.
                            getText(R.string.alias_alerts_push_enabled_accessibility_txt);

                } else {
                    this.iconHelper.loadImageById(
                            this.pushButton,
                            R.string.alias_alerts_push_deliverybutton_disabled_img);

                    pushButtonText = ResourceProvider.instance.
                            getText(R.string.alias_alerts_push_disabled_accessibility_txt);
                }

                this.pushButton.setVisibility(View.VISIBLE);
                // pendingSync on the original alert decides between the spinner and the button for
                // push.
                if (this.alert.pendingSync) {
                    this.pushProgress.setVisibility(View.VISIBLE);
                    this.pushButton.setVisibility(View.GONE);
                } else {
                    this.pushProgress.setVisibility(View.GONE);
                    this.pushButton.setVisibility(View.VISIBLE);
                }
            }

            // This runs whether or not push is permitted, so a hidden button ends up with an empty
            // description.
            this.pushButton.setContentDescription(pushButtonText);
            //# Update the error text if it exists
            if (null != this.alert.label) {
                // Any non-null label counts as an error, and the icon and text show it. Nothing
                // here hides them again, so clearing relies on initRowView having hidden them for
                // a new row.
                this.errorIcon.setVisibility(View.VISIBLE);
                this.iconHelper.loadImageById(this.errorIcon, R.string.alias_alerts_saveerror_img);
                this.errorText.setVisibility(View.VISIBLE);
                this.errorText.setText(this.alert.label);
            }
        }
    }

    /** Set the individual delivery button onClick listener based on the channels permissions */
    public final void setDeliveryClick(Alert alert,
                                  View deliveryMethodBtn,
                                  AlertChannel channel,
                                  boolean permitted,
                                  View.OnClickListener grantedListener) {

        // The cases are checked in order: locked, then threshold-gated, then free. The threshold
        // gate applies only when the alert allows a threshold, the amount compares equal to zero
        // (so 0.00 counts too) and the channel is currently off. A tap then calls deliveryListener
        // with the original alert instead of toggling. Turning an enabled channel off is never
        // threshold-gated. A null handler, kept when the channel is not permitted, clears any
        // earlier handler from the reused button.
        View.OnClickListener listener = null;
        // Attach different listeners if we have permissions for this channel
        if (permitted) {

            // Both maps return Boolean values that are unboxed, so they need an entry for every
            // permitted channel.
            final boolean disabledByDefault = alert.readonlyByChannel.get(channel);

            // A locked channel only explains itself in a short snackbar anchored on the tapped
            // button; the alert is not touched.
            if (disabledByDefault) {
                /* Prevent the user from changing delivery method if the alert is locked
                Display a snackbar telling the user the delivery method can't be changed*/
                listener = anchor -> {

                    final String msg = ResourceProvider.instance.
                            getText(R.string.alias_alerts_delivery_type_locked_message_txt);

                    Snackbar.make(anchor, msg, Snackbar.LENGTH_SHORT).show();
                };

            } else if (alert.allowThreshold && alert.thresholdAmount.compareTo(BigDecimal.ZERO) == 0 && !alert.enabledByChannel.get(channel)) {
                // In order to turn on this channel, the user first needs to set a threshold
                listener = anchor -> this.deliveryListener.onDeliveryToggle(alert, channel);

            } else {
                // No constraints: delegate to the basic on click handler
                listener = grantedListener;
            }
        }

        // Remove any previous listener and attach a new one if defined
        deliveryMethodBtn.setOnClickListener(listener);
    }
}
