/*
 * Models a button by its text, icon resource id, click listener and ActionType, and is built
 * through a nested Builder. ActionType bundles four string resource ids per kind of action.
 * Builder.setType copies the icon id and resolves the text and both colors through the shared
 * ResourceProvider instance, while the other setters each resolve one value. build hands the
 * Builder to the private constructor, which copies the fields into final ones. Because setType
 * overwrites the text and both colors, any overrides must be applied after it.
 */
package app.template.model;

import android.graphics.Color;
import android.view.View;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

/**
 * Class to store the data for an action button
 */

public class ActionButton {

    /**
     * Stays 0 unless the Builder got a value from setType or a direct assignment; CONFIRM also
     * supplies 0.
     */
    public final int iconRes;

    public final String text;
    public final View.OnClickListener clickListener;

    @SuppressWarnings("unused")
    public enum ActionType {
        /**
         * All four arguments are R.string ids, even those named for an icon or a color; setType
         * passes the color ones to ResourceProvider.getColor and stores the icon one unchanged.
         */
        RECURRENCE(
            R.string.alias_template_auto_renew_action_button_img, 
            R.string.alias_template_recurrence_accessibility_txt, 
            R.string.alias_io_form_positive_footer_button_background_color_txt,
            R.string.alias_io_form_positive_footer_button_text_color_txt),
        /**
         * DELETE pairs the negative background with the positive text color; every other constant
         * uses the positive pair.
         */
        DELETE(
            R.string.alias_template_delete_action_button_img, 
            R.string.alias_template_delete_accessibility_txt, 
            R.string.alias_io_form_negative_footer_button_background_color_txt,
            R.string.alias_io_form_positive_footer_button_text_color_txt),
        EDIT(
            R.string.alias_template_edit_action_button_img, 
            R.string.alias_template_edit_accessibility_txt, 
            R.string.alias_io_form_positive_footer_button_background_color_txt,
            R.string.alias_io_form_positive_footer_button_text_color_txt),
        REVIEW_IMAGE(
            R.string.alias_template_image_action_button_img, 
            R.string.alias_template_review_image_accessibility_txt, 
            R.string.alias_io_form_positive_footer_button_background_color_txt,
            R.string.alias_io_form_positive_footer_button_text_color_txt),
        PAY(
            R.string.alias_template_pay_action_button_img, 
            R.string.alias_template_pay_accessibility_txt, 
            R.string.alias_io_form_positive_footer_button_background_color_txt,
            R.string.alias_io_form_positive_footer_button_text_color_txt),
        REMINDER(
            R.string.alias_template_reminder_action_button_img, 
            R.string.alias_template_reminder_accessibility_txt, 
            R.string.alias_io_form_positive_footer_button_background_color_txt,
            R.string.alias_io_form_positive_footer_button_text_color_txt),
        /**
         * CONFIRM gives 0 as its icon id and takes its text from the general confirm message
         * rather than a template accessibility string.
         */
        CONFIRM(
            0,
            R.string.alias_global_usermsgbuttonconfirm_txt, 
            R.string.alias_io_form_positive_footer_button_background_color_txt,
            R.string.alias_io_form_positive_footer_button_text_color_txt);

        public int iconRes;
        public int accessibilityRes;
        public int backgroundColorRes;
        public int textColorRes;

        ActionType(int iconRes, int accessibilityRes, int backgroundColorRes, int textColorRes) {
            this.iconRes = iconRes;
            this.accessibilityRes = accessibilityRes;
            this.backgroundColorRes = backgroundColorRes;
            this.textColorRes = textColorRes;
        }
    }

    /**
     * Copied from the builder, whose default is EDIT; if setType was never called, iconRes and
     * text need not match this type.
     */
    public final ActionType type;

    /**
     * Creates the action button from the builder.
     */
    private ActionButton(Builder builder) {
        text = builder.text;
        iconRes = builder.iconRes;
        clickListener = builder.clickListener;
        // the colors are read from the builder but not kept
        int backgroundColor = builder.backgroundColor;
        int textColor = builder.textColor;
        type = builder.type;
    }

    /**
     * Returns the ActionButton OnClickListener
     */
    public View.OnClickListener getClickListener(){
        return clickListener;
    }

    /**
     * Returns a title string
     */
    public String getText(){
        return text;
    }

    /**
     * Builder to create the Action Button
     */
    public static class Builder {

        public String text;
        public int iconRes;
        public View.OnClickListener clickListener;
        /**
         * Fallbacks when neither setType nor the color setters run: background 0 and text
         * Color.DKGRAY.
         */
        public int backgroundColor = 0;
        public int textColor = Color.DKGRAY;
        public ActionType type = ActionType.EDIT;

        public Builder(){
            super();
        }

        /**
         * Resolves in two steps: the provider's Android context turns the id into a string, and
         * that string is passed to provider.getString, whose result is stored.
         */
        public Builder setText(int text) {

            // get resource provider instance
            ResourceProvider provider = ResourceProvider.instance;

            // set the text
            this.text = provider.getString(provider.context.getString(text));
            return this;
        }


        /**
         * The argument goes to provider.getColor and only the returned value is stored.
         */
        public Builder setBackgroundColor(int color) {

            // get resource provider instance
            ResourceProvider provider = ResourceProvider.instance;

            // set the background color
            this.backgroundColor = provider.getColor(color);
            return this;
        }

        public Builder setTextColor(int color) {

            // get resource provider instance
            ResourceProvider provider = ResourceProvider.instance;

            // set the text color
            this.textColor = provider.getColor(color);
            return this;
        }


        /**
         * Replaces type, iconRes, text and both colors at once and discards earlier setText or
         * color setter calls; for EDIT the text comes from alias_template_edit_accessibility_txt.
         */
        public Builder setType(ActionType type) {

            // get the resource provider instance
            ResourceProvider provider = ResourceProvider.instance;

            // handle type change
            this.type = type;

            // initialize the icon
            this.iconRes = type.iconRes;

            // set the text
            this.text = provider.getText(type.accessibilityRes);

            // set the background color
            this.backgroundColor = provider.getColor(type.backgroundColorRes);

            // set the text color
            this.textColor = ResourceProvider.instance.getColor(type.textColorRes);
            return this;
        }


        /**
         * Each call makes a new ActionButton from the builder's current fields, so one builder can
         * yield several buttons.
         */
        public ActionButton build() {
            return new ActionButton(this);
        }
    }
}
