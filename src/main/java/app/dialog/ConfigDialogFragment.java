/*
 * Abstract base that builds an AlertDialog from a DialogConfig stored as a Parcelable in the
 * fragment arguments. Dialog buttons and any clickable views of the optional DialogContent all
 * report to the subclass's DialogInterface.OnClickListener.onClick, with a content click passing
 * the view id as the which value. onCreate applies the config's cancel flag and style before
 * onCreateDialog builds the dialog, so the arguments must hold a config before the fragment is
 * created.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.ui.base.BaseActivity;
import app.alias.ResourceProvider;
import app.payments.parser.PaymentJsonParser;
import com.trello.rxlifecycle.components.support.RxDialogFragment;

import java.io.Serializable;
import java.util.List;

public abstract class ConfigDialogFragment extends RxDialogFragment implements
        DialogInterface.OnClickListener, View.OnClickListener {

    /* Configuration */


    public DialogConfig getConfig() {
        // Returns null when the arguments lack a config, and every caller here dereferences the
        // result.
        return this.getArguments().getParcelable(BundleKeys.configuration);
    }


    /* RxDialogFragment overrides */


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogConfig config = this.getConfig();

        /* Announce the dialog */
        if (this.getActivity() instanceof BaseActivity) {
            // The announcement happens only for a BaseActivity host with an empty title and a
            // non-null message.
            if (config.title == null || config.title.length() == 0) {
                if (config.message != null) {
                    PaymentJsonParser.announceDelayed(((BaseActivity) this.getActivity()).getContentView(), config.message, 200L);
                }
            }
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(config.title);
        Drawable icon = null;
        // An iconRes of 0 means no icon, so setIcon receives null.
        if (config.iconRes != 0) {
            icon = ResourceProvider.instance.getDrawable(config.iconRes);
        }
        builder.setIcon(icon);
        builder.setView(config.layoutRes);

        builder.setPositiveButton(config.positiveText, this);
        builder.setNegativeButton(config.negativeText, this);
        // Each button reports to this fragment; a null text leaves that button out.
        builder.setNeutralButton(config.neutralText, this);

        // An empty message is skipped so no blank message area is shown.
        if (config.message != null && !config.message.toString().isEmpty()) {
            builder.setMessage(config.message);
        }

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        if (this.getConfig().content == null) {
            return dialog;
        }

        // The inflater uses the dialog's themed context; the payload is whatever Serializable sits
        // under the payload key, the same key EventDialogFragment.showDialogWithPayload writes, or
        // null.
        View contentView = this.getConfig().content.createView(LayoutInflater.from(dialog.getContext()), this.getArguments().getSerializable(BundleKeys.extra_payload));
        List<View> clickableViews = this.getConfig().content.findClickableViews(contentView);
        if (clickableViews != null) {
            for (View view : clickableViews) {
                view.setOnClickListener(this);
            }
        }
        // Set after create, this view is shown instead of the layoutRes given to the builder.
        dialog.setView(contentView);
        return dialog;
    }


    /* View.OnClickListener overrides */


    @Override
    public void onClick(View v) {
        Serializable tag;

        DialogContent content = this.getConfig().content;
        Dialog dialog = this.getDialog();
        if (content != null && dialog != null) {
            // The tag captures the dialog state at click time and is stored on the clicked view
            // before forwarding, so the handler can read it from that view.
            tag = content.createTag(dialog);
            v.setTag(tag);
        }
        this.onClick(this.getDialog(), v.getId());
        // Only content-view clicks are dismissed here; button clicks close the dialog through
        // AlertDialog itself.
        if (this.getConfig().dismissOnClick) {
            this.dismiss();
        }
    }


    /* Fragment overrides */


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DialogConfig config = this.getConfig();
        super.setCancelable(config.cancelable);
        // Theme 0 lets the style choose its default theme; setStyle must run before the dialog is
        // created to take effect.
        this.setStyle(config.style, 0);
    }


    private static class BundleKeys {

        private BundleKeys() {
        }

        public static final String configuration = "com.dortevik.intent.extra.configuration";

        public static final String extra_payload = "com.dortevik.intent.extra.EXTRA_PAYLOAD";
    }
}
