/*
 * Builds the alert dialog shown when a session times out, with its title, message and button
 * labels read from ResourceProvider's aliased strings. Each button logs its own analytics level
 * (1261 for logout, 1262 for refresh) and then calls the host activity, either to end the session
 * or to reset the session timer.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.dortevik.pioneer.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.base.BaseActivity;

/**
 * Class that generates the session timeout dialog.
 */

public class SessionTimeoutDialog extends DialogFragment {

   public BaseActivity activity;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The cast throws ClassCastException unless the host activity is a BaseActivity. The button
      // lambdas read this field when clicked, so it must be set before they can run.
      this.activity = (BaseActivity) getActivity();

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(ResourceProvider.instance.getText(R.string.alias_global_usermsgsessiontimeouttitle_txt));
      builder.setMessage(ResourceProvider.instance.getText(R.string.alias_global_usermsgsessiontimeoutalert_txt));

      // Logout Button
      final String logoutButton = ResourceProvider.instance.getText(R.string.alias_global_logoutbutton_txt);
      builder.setPositiveButton(logoutButton, (dialog, which) -> {
         // record the analytics event for this choice
         Analytics.getReporter().logLevel(1261);
         activity.endSession();
      });

      // Refresh Button
      final String refreshButton = ResourceProvider.instance.getText(R.string.alias_global_usermsgsessiontimeoutbuttonrefresh_txt);
      builder.setNegativeButton(refreshButton, (dialog, which) -> {
         // record the analytics event for this choice
         Analytics.getReporter().logLevel(1262);
         activity.resetSessionTimer();
      });

      return builder.create();
   }
}
