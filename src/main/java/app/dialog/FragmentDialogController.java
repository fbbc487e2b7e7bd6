package app.dialog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Dialog controller whose host is a fragment, found again through the fragment's id.
 *
 * @param <DialogEnum> for defining dialogs
 * @param <Host> the expected type of the host
 * @see #createDialog(DialogConfig)
 */
public class FragmentDialogController<DialogEnum extends Enum<DialogEnum> & EventDialogFragment.ConfigProvider, Host extends Fragment>
      extends ButtonDialogController {

   /**
    * This holds the id of the host fragment. resolveHost looks the host up by this id, so a
    * recreated host with the same id is still found.
    */
   public int containerId;

   private static final String KEY_CONTAINER_ID = "containerId";

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (savedInstanceState != null) {
         containerId = savedInstanceState.getInt(KEY_CONTAINER_ID, containerId);
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt(KEY_CONTAINER_ID, containerId);
   }

   /**
    * Returns the controller already added to the host's fragment manager, or adds a new one
    * that remembers the id of the host.
    *
    * @param host the host that the fragment will be attached to
    * @param <D> the dialog enum type
    * @param <F> the host type
    * @return The controller that will provide dialog responses
    */
   public static <D extends Enum<D> & EventDialogFragment.ConfigProvider, F extends Fragment> FragmentDialogController<D,
         F> attach(F host) {
      FragmentManager fragmentManager = host.getFragmentManager();
      // There is one controller per fragment manager, keyed by TAG. A later host attaching to the
      // same manager gets the existing controller and its containerId.
      FragmentDialogController<D, F> controller = (FragmentDialogController<D, F>) fragmentManager.findFragmentByTag(TAG);
      if (controller != null) {
         return controller;
      }
      controller = new FragmentDialogController<>();
      controller.containerId = host.getId();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(controller, TAG);
      transaction.commit();
      return controller;
   }

   @Override
   public Object getEventHost() {
      // This returns null when no fragment with that id is in the manager.
      return getFragmentManager().findFragmentById(containerId);
   }

}
