package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;

import com.dortevik.pioneer.R;

import d.k.a.c_2;

import app.ui.base.BaseActivity;
import app.alias.ResourceProvider;
import app.res.Analytics;

/**
 * {@link c_2} that prompts the
 * user to confirm their log-out request
 */
public class LogoutDialogFragment extends c_2 {

    /* Fields */


    /* Activity this Fragment is attached to */
    public BaseActivity activity;


    /* DialogFragment overrides */


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity must be a BaseActivity. It is kept so the confirm button can end the
        // session.
        this.activity = (BaseActivity) this.getActivity();

        d.b.k.j.a_2 builder = new d.b.k.j.a_2(this.getActivity());
        String title = ResourceProvider.instance.getString(R.string.alias_global_usermsgtitlesessionlogoutconfirm_txt);
        builder.a.f = title;
        String message = ResourceProvider.instance.getString(R.string.alias_global_usermsgsessionlogoutconfirm_txt);
        AlertController.b_2 params = builder.a;
        params.h = message;
        params.r = false;

        builder.c(ResourceProvider.instance.getString(R.string.alias_global_logoutbutton_txt),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is logged before the session ends.
                        Analytics.getInstance().logEvent(1018);
                        LogoutDialogFragment.this.activity.endSession();
                    }
                });

        builder.a(ResourceProvider.instance.getString(R.string.alias_global_usermsgbuttoncancel_txt),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only logs the event; the session is left untouched.
                        Analytics.getInstance().logEvent(1019);
                    }
                });

        return builder.a();
    }
}
