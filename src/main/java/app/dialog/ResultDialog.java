package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.trello.rxlifecycle.LifecycleProvider;

import java.io.Serializable;

/**
 * Dialog that exposes the {@link ButtonType} pressed and the {@link DialogState state} of the
 * dialog via reactive streams.
 * <p>
 * A {@link DialogConfig} can be passed in for configuration of this dialog when shown.
 *
 * @see #create(FragmentManager, String, DialogConfig)
 */
public final class ResultDialog extends ConfigDialogFragment {

   /**
    * Each instance has its own streams. Button presses and lifecycle states are pushed separately.
    */
   public final Subject<ButtonType, ButtonType> buttonResults = PublishSubject.create();
   public final Subject<DialogState, DialogState> stateResults = PublishSubject.create();

   public static ResultDialog create(FragmentManager manager,
                                     String tag,
                                     DialogConfig config) {
      // This reuses a dialog already registered under the tag. In that case the config passed here
      // is ignored and the existing arguments are kept.
      ResultDialog dialog = (ResultDialog) manager.findFragmentByTag(tag);
      if (dialog == null) {
         dialog = new ResultDialog();
         Bundle args = new Bundle();
         dialog.setArguments(args);
         args.putString("com.dortevik.intent.extra.tag", tag);
         args.putParcelable("com.dortevik.intent.extra.configuration", config);
      }
      return dialog;
   }

   public enum DialogState {
      SHOWN,
      HIDDEN,
      CANCELLED,
      DISMISSED
   }

   public enum ButtonType {
      POSITIVE,
      NEGATIVE,
      NEUTRAL
   }

   @Deprecated
   @Override
   public void setCancelable(boolean cancelable) {
      // Whether the dialog is cancelable comes only from the DialogConfig, so this always throws.
      throw new UnsupportedOperationException("use the " + DialogConfig.class.getSimpleName() + " " +
                                              "object " +
                                              "to control whether an " + ResultDialog.class.getSimpleName() + " is cancelable");
   }

   @Deprecated
   @Override
   public void show(FragmentManager manager, String tag) {
      // Showing goes only through showIfNotAdded, which takes the tag from the arguments.
      throw new UnsupportedOperationException(ResultDialog.class.getSimpleName() + " does not " +
                                              "support this method of showing dialogs");
   }

   public void showIfNotAdded(FragmentManager manager) {
      if (!isAdded()) {
         // This calls super.show because this class's own show overloads always throw.
         super.show(manager, getArguments().getString("com.dortevik.intent.extra.tag"));
         manager.executePendingTransactions();
      }
   }

   @Deprecated
   @Override
   public int show(FragmentTransaction transaction, String tag) {
      throw new UnsupportedOperationException(ResultDialog.class.getSimpleName() + " does not " +
                                              "support this method of showing dialogs");
   }

   /**
    * Observe the dialog button events that occur on this dialog.
    * <p>
    * A button event will not occur until a user pushes a button, e.g. {@link ButtonType#NEGATIVE}
    *
    * @param owner used to scope the subscription
    * @return the stream of button events pushed by the dialog
    */
   public Observable<ButtonType> observeButtons(LifecycleProvider owner) {
      return buttonResults.asObservable().compose(owner.bindToLifecycle());
   }

   /**
    * Observe the lifecycle state changes that occur on this dialog.
    *
    * @param owner used to scope the subscription
    * @return the stream of lifecycle states pushed by the dialog
    */
   public Observable<DialogState> observeStates(LifecycleProvider owner) {
      return stateResults.asObservable().compose(owner.bindToLifecycle());
   }

   /**
    * Stores a parcelable payload in the arguments of the dialog.
    *
    * @param payload the payload
    */
   public void setPayload(Parcelable payload) {
      getArguments().putParcelable("com.dortevik.intent.extra.payload", payload);
   }

   /**
    * Stores a serializable payload in the arguments of the dialog.
    *
    * @param payload the payload
    */
   public void setPayload(Serializable payload) {
      getArguments().putSerializable("com.dortevik.intent.extra.payload", payload);
   }

   /**
    * Returns the payload stored in the arguments of the dialog.
    *
    * @see #setPayload(Parcelable)
    * @see #setPayload(Serializable)
    */

   @SuppressWarnings("unchecked")
   public <T> T getPayload() {
      Bundle args = getArguments();
      // A serializable payload is found here. If nothing is stored, getParcelable also returns
      // null. The cast is unchecked, so a wrong T fails at the caller.
      Object payload = args.get("com.dortevik.intent.extra.payload");
      if (payload != null) {
         return (T) payload;
      }
      return args.getParcelable("com.dortevik.intent.extra.payload");
   }

   @Override
   @SuppressWarnings("ConstantConditions")
   public void onClick(DialogInterface dialog, int which) {
      ButtonType button;
      switch (which) {
         case DialogInterface.BUTTON_POSITIVE:
            button = ButtonType.POSITIVE;
            break;
         case DialogInterface.BUTTON_NEGATIVE:
            button = ButtonType.NEGATIVE;
            break;
         case DialogInterface.BUTTON_NEUTRAL:
            button = ButtonType.NEUTRAL;
            break;
         default:
            // Only the three standard button ids are expected. Any other value throws instead of
            // being reported as a button.
            throw new AssertionError("unknown dialog button pressed");
      }
      buttonResults.onNext(button);
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      super.onCancel(dialog);
      stateResults.onNext(DialogState.CANCELLED);
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      stateResults.onNext(DialogState.DISMISSED);
   }

   @Override
   public void dismiss() {
      boolean hasDialog = getDialog() != null;
      super.dismiss();
      if (!hasDialog) {
         stateResults.onNext(DialogState.DISMISSED);
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      stateResults.onNext(DialogState.SHOWN);
   }

   @Override
   public void onStop() {
      super.onStop();
      Dialog dialog = getDialog();
      // HIDDEN is pushed only when the dialog is still showing as the fragment stops, for example
      // when the app goes to the background.
      if (dialog != null && dialog.isShowing()) {
         stateResults.onNext(DialogState.HIDDEN);
      }
   }
}
