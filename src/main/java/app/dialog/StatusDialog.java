package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.dortevik.pioneer.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import app.alias.ResourceProvider;

/**
 * Dialog to display a short status to the user
 */

public class StatusDialog extends DialogFragment {

   @Override
   public Dialog onCreateDialog(final Bundle savedInstanceState)
   {
      // get the arguments for this dialog instance and use them to customize the status dialog
      CharSequence message = "Status";
      Bundle args = getArguments();
      if (args != null)
      {
         // If the arguments lack EXTRA_TEXT, the message becomes null; the "Status" default
         // applies only when there are no arguments.
         message = args.getCharSequence(Intent.EXTRA_TEXT);
      }

      // build the status dialog
      final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

      // more dialog customization
      alertDialogBuilder.setMessage(message);
      // With a null listener, acknowledging the dialog only closes it.
      alertDialogBuilder.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
      return alertDialogBuilder.create();
   }
}
