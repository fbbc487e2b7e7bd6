/*
 * Builds an AlertDialog whose title, plain or HTML message, button labels and cancel flag are all
 * read from the fragment's argument Bundle. newInstance creates that Bundle and the chained
 * setters write into it, so the setters must run after newInstance and before the dialog is
 * created. onAttach picks the listener, preferring the target fragment over the activity, and
 * every button click and every cancel is forwarded to it. The positive button is always shown; the
 * negative and neutral buttons appear only when their argument is present.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;


import com.dortevik.pioneer.R;

import androidx.fragment.app.DialogFragment;

import app.util.StringUtils;
import app.ui.base.BaseActivity;
import app.alias.ResourceProvider;
import app.payments.parser.PaymentJsonParser;

/**
 * Dialog fragment for displaying a standard / basic
 * dialog with three buttons and title / message text
 * <p/>
 * The target Fragment or parent Activity must implement the
 * {@link AlertDialogFragment.DialogButtonListener} interface
 * to receive forwarded callbacks for a click on any button
 */
@Deprecated
public class AlertDialogFragment extends DialogFragment {

    /* Interfaces */


    /**
     * Interface definition for a callback to be invoked
     * when a button in the dialog is clicked
     */
    public interface DialogButtonListener {

        /**
         * Invoked when the user taps the positive / OK button
         */
        public void onPositiveClicked(AlertDialogFragment fragment);

        /**
         * Invoked when the user taps the negative / cancel button
         * or cancels the dialog
         */
        public void onNegativeClicked(AlertDialogFragment fragment);

        /**
         * Invoked when the user taps the neutral button
         */
        public void onNeutralClicked(AlertDialogFragment fragment);
    }


    /* Fields */


    /* Target fragments / Activity listening
     * for click events on dialog during buttons */
    public AlertDialogFragment.DialogButtonListener listener;


    /* Public constants */

    public static final String EXTRA_DIALOG_TITLE = "com.dortevik.extra.DIALOG_TITLE";

    public static final String EXTRA_DIALOG_MESSAGE = "com.dortevik.extra.DIALOG_MESSAGE";

    public static final String EXTRA_DIALOG_HTML_MESSAGE = "com.dortevik.extra.DIALOG_HTML_MESSAGE";

    public static final String EXTRA_DIALOG_CANCELABLE = "com.dortevik.extra.DIALOG_CANCELABLE";

    public static final String EXTRA_POSITIVE_BUTTON_TEXT = "com.dortevik.extra.POSITIVE_BUTTON_TEXT";

    /**
     * A null value means no negative button, while an empty string means a button with the default
     * cancel label, as written by addNegativeButton.
     */
    public static final String EXTRA_NEGATIVE_BUTTON_TEXT = "com.dortevik.extra.NEGATIVE_BUTTON_TEXT";

    public static final String EXTRA_NEUTRAL_BUTTON_TEXT = "com.dortevik.extra.NEUTRAL_BUTTON_TEXT";


    /* DialogFragment overrides */


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        getActivity().getLayoutInflater();
        Bundle args = getArguments();
        // Set first so the HTML message below can override it; a missing key gives null.
        String message = args.getString(AlertDialogFragment.EXTRA_DIALOG_MESSAGE);
        builder.setMessage(message);

        String htmlMessage = args.getString(EXTRA_DIALOG_HTML_MESSAGE);
        if (htmlMessage != null) {
            // Html.fromHtml turns the markup into styled spans, and this second setMessage
            // replaces the plain one, so with both keys present only the HTML message is shown.
            SpannableString spannable = new SpannableString(Html.fromHtml(htmlMessage));
            builder.setMessage(spannable);
        }

        String title = args.getString(AlertDialogFragment.EXTRA_DIALOG_TITLE);

        if (title != null) {
            builder.setTitle(title);
        } else {
            // Without a title, the plain message (not the HTML one) is handed to
            // PaymentJsonParser.announceDelayed with the activity's content view and a delay of
            // 200; the cast requires the host activity to be a BaseActivity on this path.
            PaymentJsonParser.announceDelayed(((BaseActivity) getActivity()).getContentView(), args.getString(AlertDialogFragment.EXTRA_DIALOG_MESSAGE), 200L);
        }

        String positiveText = args.getString(AlertDialogFragment.EXTRA_POSITIVE_BUTTON_TEXT);
        // A missing positive label falls back to the acknowledge string from ResourceProvider, so
        // the dialog always has at least this button.
        builder.setPositiveButton(positiveText != null ? positiveText : ResourceProvider.instance.getString(R.string.alias_global_usermsgbuttonacknowledge_txt),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener field is assigned in onAttach, which runs before the dialog
                        // is built.
                        listener.onPositiveClicked(AlertDialogFragment.this);
                    }
                });

        String negativeText = args.getString(AlertDialogFragment.EXTRA_NEGATIVE_BUTTON_TEXT);
        // Example: addNegativeButton stores "", which is swapped for the default cancel text here,
        // while removeNegativeButton leaves null and no button is added.
        if (negativeText != null && negativeText.isEmpty()) {
            negativeText = ResourceProvider.instance.getString(R.string.alias_global_usermsgbuttoncancel_txt);
        }
        if (negativeText != null) {
            // This local shadows the listener field, which is why the callback reaches the field
            // through AlertDialogFragment.this.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialogFragment.this.listener.onNegativeClicked(AlertDialogFragment.this);
                }
            };
            builder.setNegativeButton(negativeText, listener);
        }

        String neutralText = args.getString(AlertDialogFragment.EXTRA_NEUTRAL_BUTTON_TEXT);
        // Unlike the negative case, an empty neutral text is used as is rather than replaced.
        if (neutralText != null) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialogFragment.this.listener.onNeutralClicked(AlertDialogFragment.this);
                }
            };
            builder.setNeutralButton(neutralText, listener);
        }

        // The key defaults to true when absent, so only an explicit false changes the builder.
        if (!args.getBoolean(EXTRA_DIALOG_CANCELABLE, true)) {
            builder.setCancelable(false);
        }

        return builder.create();
    }


    /* Public methods */


    public static AlertDialogFragment newInstance() {
        // The arguments must be set here, because every setter calls getArguments() and writes
        // into the returned Bundle.
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    public AlertDialogFragment setMessage(String message) {
        this.getArguments().putString(AlertDialogFragment.EXTRA_DIALOG_MESSAGE, message);

        return this;
    }

    public AlertDialogFragment setPositiveText(String text) {
        this.getArguments().putString(AlertDialogFragment.EXTRA_POSITIVE_BUTTON_TEXT, text);

        return this;
    }

    public AlertDialogFragment setTitle(String title) {
        this.getArguments().putString(AlertDialogFragment.EXTRA_DIALOG_TITLE, title);

        return this;
    }

    /**
     * Adds a negative button with the default cancel text.
     */
    public AlertDialogFragment addNegativeButton() {
        this.getArguments().putString(AlertDialogFragment.EXTRA_NEGATIVE_BUTTON_TEXT, "");

        return this;
    }

    /**
     * Leaves the dialog without a negative button.
     */
    public AlertDialogFragment removeNegativeButton() {
        // With no text under the key, onCreateDialog adds no negative button.
        this.getArguments().remove(AlertDialogFragment.EXTRA_NEGATIVE_BUTTON_TEXT);

        return this;
    }


    /* DialogFragment overrides */


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A target fragment set with setTargetFragment takes priority; the activity is used only
        // when there is none.
        if (this.getTargetFragment() != null) {
            try {
                this.listener = (DialogButtonListener) this.getTargetFragment();
            } catch (ClassCastException e) {
                // Rethrown with the class name so a missing interface shows up at attach time,
                // before any click.
                throw new ClassCastException(StringUtils.newBuilder("Fragment ").append(this.getTargetFragment().getClass().getName())
                        .append(" must implement DialogButtonsClickedListener").toString());
            }
        } else {
            try {
                this.listener = (DialogButtonListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement DialogButtonsClickedListener."
                        + " If you tried to show"
                        + "the dialog from a fragment, make sure to use setTargetFragment()");
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or outside tap is reported as a negative click, so listeners receive
        // onNegativeClicked even when no negative button was added.
        this.listener.onNegativeClicked(this);
    }
}
