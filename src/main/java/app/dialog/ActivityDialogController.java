package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.trello.rxlifecycle.android.FragmentEvent;
import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * Dialog controller whose host is the activity, or a fragment found again through its id.
 * <p>
 * Each button press is reported together with the dialog that received it.
 *
 * @param <DialogEnum> the dialog enum definition
 * @param <Host> the expected type of the host
 * @see #createDialog(DialogConfig)
 */
public class ActivityDialogController<DialogEnum extends Enum<DialogEnum> & EventDialogFragment.ConfigProvider,
      Host>
      extends
      EventDialogFragment<DialogEnum, Host, Pair<Integer, Dialog>> {

   /**
    * This is distinct from ButtonDialogController.TAG, so both kinds of controller can sit in one
    * fragment manager.
    */
   public static final String TAG = ActivityDialogController.class.getCanonicalName();
   /**
    * Each event pairs the raw platform button id with the dialog that received it, so subscribers
    * must tell dialogs apart themselves.
    */
   public final Subject<Pair<Integer, Dialog>, Pair<Integer, Dialog>> dialogResults = PublishSubject.create();
   // id of the host fragment, or -1 when the host is the activity
   public int hostId = -1;

   /**
    * Returns the controller already added to the activity's fragment manager, or adds a new one.
    * <p>
    * A new controller remembers the id of the host when the host is a fragment.
    *
    * @param host must be of type {@link AppCompatActivity} or {@link Fragment}
    * @param <D> the dialog enum type
    * @param <F> the host type
    * @return The controller that will provide dialog responses
    */
   public static <D extends Enum<D> & EventDialogFragment.ConfigProvider, F> ActivityDialogController<D, F> attach(F host) {
      FragmentActivity activity;
      // AppCompatActivity is checked first. Any other kind of activity falls through to the
      // exception.
      if (host instanceof AppCompatActivity) {
         activity = (AppCompatActivity) host;
      } else if (host instanceof Fragment) {
         activity = ((Fragment) host).getActivity();
      } else {
         throw new IllegalArgumentException("Host must be either an activity or a fragment");
      }

      // The activity's manager is used even for fragment hosts, so one controller serves the
      // activity and all its fragments. Only the first host to attach sets hostId.
      FragmentManager fragmentManager = activity.getSupportFragmentManager();
      ActivityDialogController<D, F> controller = (ActivityDialogController<D, F>) fragmentManager.findFragmentByTag(TAG);
      if (controller != null) {
         return controller;
      }

      controller = new ActivityDialogController<D, F>();
      if (host instanceof Fragment) {
         // Only a fragment host sets hostId; an activity host keeps -1.
         controller.hostId = ((Fragment) host).getId();
      }
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(controller, TAG);
      transaction.commit();
      return controller;
   }

   @Override
   public Subject<Pair<Integer, Dialog>, Pair<Integer, Dialog>> getEventTransformer() {
      return dialogResults;
   }

   /**
    * Fragment used to construct the {@link AlertDialog} and return the results.
    */
   public static final class DialogResultFragment extends ConfigDialogFragment implements View
         .OnClickListener {

      /**
       * The clicked button will be handed to the dialog return event as a {@link Pair} of the
       * button and the dialog.
       *
       * @param which one of {@link Dialog#BUTTON_POSITIVE}, {@link Dialog#BUTTON_NEGATIVE} or
       * {@link Dialog#BUTTON_NEUTRAL}
       */
      @Override
      @SuppressWarnings("unchecked")
      public void onClick(DialogInterface dialog, int which) {
         ActivityDialogController controller = (ActivityDialogController) getTargetFragment();
         if (controller == null) {
            throw new IllegalStateException("controller must be set as target fragment for dialog");
         }
         // Unlike ButtonDialogFragment, the button id is not mapped or checked, so any value
         // passes through.
         controller.dialogResults.onNext(Pair.<Integer, Dialog>create(which, getDialog()));
      }

      /**
       * Unset the showing flag
       */
      @Override
      public void onDismiss(DialogInterface dialog) {
         super.onDismiss(dialog);
         @SuppressWarnings("unchecked")
         EventDialogFragment controller = (EventDialogFragment) getTargetFragment();
         // This follows the same request-code flag scheme as ButtonDialogFragment.
         controller.shownDialogs.clear(getTargetRequestCode());
      }

      /**
       * Set the showing flag when the {@link AlertDialog} is shown
       */
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState) {
         // The configured dialog must be an AlertDialog, or this cast throws ClassCastException.
         AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
         dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface showingDialog) {
               @SuppressWarnings("unchecked")
               EventDialogFragment controller = (EventDialogFragment) getTargetFragment();
               controller.shownDialogs.set(getTargetRequestCode());
            }
         });
         return dialog;
      }
   }

   @Override
   public Host getEventHost() {
      // -1 means the host is the activity.
      if (hostId == -1) {
         return (Host) getActivity();
      }
      // The fragment is looked up in the activity's manager, where attach added the controller.
      // The result is null if that fragment is no longer there.
      return (Host) getFragmentManager().findFragmentById(hostId);
   }

   /**
    * Creates the dialog fragment for the given configuration.
    *
    * @param config the configuration for this new dialog
    * @return a {@link Pair} whose first item is the dialog that has been created. This class
    * should be used to show the dialog.
    * The second item is the corresponding stream to register listeners to.
    */
   @Override
   public Pair<? extends DialogFragment, Observable<FragmentEvent>> createDialog(DialogConfig
                                                                      config) {
      DialogResultFragment fragment = new DialogResultFragment();
      Bundle args = new Bundle();
      fragment.setArguments(args);
      args.putParcelable("com.dortevik.intent.extra.configuration", config);
      return Pair.create(fragment, fragment.lifecycle());
   }
}
