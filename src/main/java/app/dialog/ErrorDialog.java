package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dortevik.pioneer.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import app.alias.ResourceProvider;

/**
 * Dialog to display a short error message to the user.
 */

public class ErrorDialog extends DialogFragment {

   /**
    * Interface by which the target fragment, or else the activity, can respond to interaction with the modal error dialog.
    */
   public interface ErrorListener {

      /**
       * Called when the user acknowledges the error dialog. The target fragment is notified if
       * there is one, otherwise the activity.
       * 
       * @param errorCode the error code associated with this error dialog.
       */
      void onErrorDismissed (int errorCode);

   }

   @Override
   public Dialog onCreateDialog(final Bundle savedInstanceState)
   {
      // get the arguments for this dialog instance and use them to customize the error dialog
      String errorMessage = "Error";
      // Both are final so the click listener below can capture them, and each branch must assign
      // them exactly once.
      final boolean endsFragment;
      final int errorCode;

      final Bundle args = getArguments();
      if (args != null)
      {
         // A missing message key yields null here; the "Error" default applies only when there are
         // no arguments at all.
         errorMessage = args.getString("com.dortevik.extra.ERROR_MESSAGE");
         endsFragment = args.getBoolean("com.dortevik.extra.ERROR_ENDS_FRAGMENT");
         // A missing error code reads as -1, the same value used when there are no arguments.
         errorCode = args.getInt("com.dortevik.extra.ERROR_CODE", -1);
      }
      else
      {
         // Without arguments, acknowledging the dialog also ends the fragment.
         endsFragment = true;
         errorCode = -1;
      }

      // aliased strings are used only when alias data is present
      final boolean aliasingInUse = ResourceProvider.instance.samiResources != null;

      // set up dialog text
      @SuppressWarnings("deprecation")
      final String acknowledgeString = aliasingInUse ? ResourceProvider.instance.getText(
            R.string.alias_global_usermsgbuttonacknowledge_txt)
            : getString(R.string.global_usermsgbuttonacknowledge);

      // build the dialog for the error
      final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

      // more dialog customization
      @SuppressWarnings("deprecation")
      final String errorTitle = aliasingInUse ? ResourceProvider.instance.getText(
            R.string.alias_global_usermsgerrortitlegeneral_txt) :
            getString(R.string.global_usermsgerrortitlegeneral);

      alertDialogBuilder.setTitle(errorTitle);
      alertDialogBuilder.setMessage(errorMessage);
      alertDialogBuilder.setCancelable(false);
      alertDialogBuilder.setIconAttribute(android.R.attr.alertDialogIcon);

      // The target fragment takes priority over the activity. Whichever is used must implement
      // ErrorListener, or the cast throws ClassCastException on click.
      alertDialogBuilder.setPositiveButton(acknowledgeString, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            // notify the target fragment, or the activity, that the error was acknowledged
            ((ErrorListener) (getTargetFragment() != null ? getTargetFragment() : getActivity())).onErrorDismissed(errorCode);

            // if this is a fragment-level dialog, end the fragment.
            if (endsFragment)
            {
               // This runs after the listener is notified, so the listener sees the error code
               // before the back press leaves the fragment.
               getActivity().onBackPressed();
            }
         }
      });
      return alertDialogBuilder.create();
   }

   /**
    * @param errorMessage User-displayable error message.
    * @param endFragment Flag to indicate whether the error dialog should remove the user from the
    *            fragment.
    * @param errorCode Error code to use.
    * @return New instance of the error dialog.
    */
   public static ErrorDialog newInstance (final String errorMessage, final boolean endFragment, final int errorCode)
   {
      final ErrorDialog dialog = new ErrorDialog();
      final Bundle args = new Bundle();
      // The keys put here must match the ones read in onCreateDialog.
      dialog.setArguments(args);
      args.putString("com.dortevik.extra.ERROR_MESSAGE", errorMessage);
      args.putBoolean("com.dortevik.extra.ERROR_ENDS_FRAGMENT", endFragment);
      args.putInt("com.dortevik.extra.ERROR_CODE", errorCode);
      return dialog;
   }
}
