package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;
import com.trello.rxlifecycle.android.FragmentEvent;
import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * Dialog controller whose dialogs report the pressed button as a
 * {@link ResultDialog.ButtonType}.
 *
 * @param <DialogEnum> for defining dialogs
 * @see #createDialog(DialogConfig)
 */
public abstract class ButtonDialogController<DialogEnum extends Enum<DialogEnum> &
      EventDialogFragment.ConfigProvider,
      Host>
      extends
      EventDialogFragment<DialogEnum, Host, ResultDialog.ButtonType> {

   /**
    * Subclasses use this tag to find a controller already added to a fragment manager.
    */
   public static final String TAG = ButtonDialogController.class.getName();

   /**
    * Every dialog created by this controller pushes into this single stream, whichever dialog was
    * clicked.
    */
   public final Subject<ResultDialog.ButtonType, ResultDialog.ButtonType> buttonResults = PublishSubject.create();

   @Override
   public Subject<ResultDialog.ButtonType, ResultDialog.ButtonType> getEventTransformer() {
      return buttonResults;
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
   public Pair<? extends DialogFragment, Observable<FragmentEvent>> createDialog(DialogConfig config) {
      ButtonDialogFragment fragment = new ButtonDialogFragment();
      Bundle args = new Bundle();
      fragment.setArguments(args);
      // This uses the same configuration key as ResultDialog.create.
      args.putParcelable("com.dortevik.intent.extra.configuration", config);
      return Pair.create(fragment, fragment.lifecycle());
   }

   public static final class ButtonDialogFragment extends ConfigDialogFragment {

      /**
       * The {@link ResultDialog.ButtonType} of the clicked button will be handed to the
       * controller's {@link ButtonDialogController#buttonResults}.
       *
       * @param which one of {@link Dialog#BUTTON_POSITIVE}, {@link Dialog#BUTTON_NEGATIVE} or
       * {@link Dialog#BUTTON_NEUTRAL}
       */
      @Override
      public void onClick(DialogInterface dialog, int which) {
         @SuppressWarnings("unchecked")
         ButtonDialogController controller = (ButtonDialogController) getTargetFragment();
         // The controller must be set as the target fragment before showing. Without it, a click
         // throws instead of being silently lost.
         if (controller == null) {
            throw new IllegalStateException("controller must be set as target fragment for dialog");
         }
         ResultDialog.ButtonType button;
         switch (which) {
            case Dialog.BUTTON_POSITIVE:
               button = ResultDialog.ButtonType.POSITIVE;
               break;
            case Dialog.BUTTON_NEGATIVE:
               button = ResultDialog.ButtonType.NEGATIVE;
               break;
            case Dialog.BUTTON_NEUTRAL:
               button = ResultDialog.ButtonType.NEUTRAL;
               break;
            default:
               // Clicks on content views arrive with their view id; they are not buttons.
               return;
         }
         // Unknown ids have already returned, so only a mapped ButtonType reaches the stream.
         controller.buttonResults.onNext(button);
      }

      /**
       * Unset the showing flag
       */
      @Override
      public void onDismiss(DialogInterface dialog) {
         super.onDismiss(dialog);
         @SuppressWarnings("unchecked")
         ButtonDialogController controller = ((ButtonDialogController) getTargetFragment());
         // The target request code is this dialog's index in the controller's shownDialogs. It is
         // set on show and cleared here on dismiss.
         controller.shownDialogs.clear(getTargetRequestCode());
      }

      /**
       * Set the showing flag when the dialog is shown
       */
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState) {
         Dialog dialog = super.onCreateDialog(savedInstanceState);
         // The flag is set only once the dialog is actually on screen, not when it is created.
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

}
