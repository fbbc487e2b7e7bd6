/*
 * Shows a non-cancelable confirmation before logging out: the positive button reports an analytics
 * level and calls endSession on the host BaseActivity, while the negative button only reports a
 * different level and lets the dialog close.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;


import com.dortevik.pioneer.R;

import androidx.fragment.app.DialogFragment;

import app.ui.base.BaseActivity;
import app.alias.ResourceProvider;
import app.res.Analytics;

/**
 * {@link DialogFragment} that prompts the
 * user to confirm their log-out request
 */
public class LogoutDialogFragment extends DialogFragment {

    /* Fields */


    /* Activity this Fragment is attached to */
    public BaseActivity activity;


    /* DialogFragment overrides */


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast requires a BaseActivity host; it is kept in a field for the positive button's
        // callback.
        this.activity = (BaseActivity) this.getActivity();

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.getActivity());
        String title = ResourceProvider.instance.getString(R.string.alias_global_usermsgtitlesessionlogoutconfirm_txt);
        builder.setTitle(title);
        String message = ResourceProvider.instance.getString(R.string.alias_global_usermsgsessionlogoutconfirm_txt);
        builder.setMessage(message);
        builder.setCancelable(false);
        // The fragment flag is set as well as the builder's, so back presses and outside taps
        // cannot close the dialog; only the two buttons can.
        this.setCancelable(false);

        builder.setPositiveButton(ResourceProvider.instance.getString(R.string.alias_global_logoutbutton_txt),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reported before the session ends.
                        Analytics.getReporter().logLevel(1018);
                        LogoutDialogFragment.this.activity.endSession();
                    }
                });

        builder.setNegativeButton(ResourceProvider.instance.getString(R.string.alias_global_usermsgbuttoncancel_txt),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.getReporter().logLevel(1019);
                    }
                });

        return builder.create();
    }
}
