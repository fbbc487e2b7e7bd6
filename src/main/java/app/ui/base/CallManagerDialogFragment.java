/*
 * A dialog fragment base that runs calls through a RequestFragment, reports their progress to a
 * BaseActivity host, sizes its window by orientation and shows error dialogs. onCreate sets up the
 * manager and retains the instance only when the dialog is not nested in another fragment.
 * showRequestProgress and onComplete bracket each call through a pending counter on the host, and
 * closeHost dismisses the host's progress dialogs once nothing is pending. SamiData found in
 * result bundles is forwarded to the host. Dismissing an error dialog also dismisses this dialog.
 */
package app.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;

import app.dialog.ErrorDialog;
import app.sami.task.BundleResultListener;
import app.sami.task.RequestFragment;
import app.sami.task.ResultDispatcher;
import app.sami.task.SamiCall;
import app.sami.task.ScreenListener;
import api.response.BaseResponse;
import app.shortcuts.SamiData;

public class CallManagerDialogFragment extends DialogFragment
implements ErrorDialog.ErrorListener, BundleResultListener {
   /**
    * Filled by initCallManager and shared by all instances of this concrete class through the
    * class-name tag.
    */
   public app.sami.task.RequestFragment callManager;

   /**
    * Clears only the host's progress dialogs; the dialog itself stays open.
    */
   public void closeHost() {
      if (this.getActivity() instanceof BaseActivity) {
         ((BaseActivity)this.getActivity()).dismissAllProgressDialogs();
      }
   }

   /**
    * Forwards a SamiData object stored in the bundle to the host. Nothing happens when the bundle
    * has none or when the dialog is detached.
    */
   @Override
   public void onResult(int requestCode, int resultCode, Bundle data) {
      SamiData samiData = (SamiData)data.getSerializable("com.dortevik.intent.extra.SAMI_DATA");
      if (samiData != null && this.getActivity() != null) {
         ((BaseActivity)this.getActivity()).deliverSamiData(samiData);
      }
   }

   /**
    * Uses the focused view's window token; when nothing inside the dialog has focus, the keyboard
    * is left as it is.
    */
   public void hideKeyboard() {
      View view = this.getDialog().getCurrentFocus();
      if (view != null) {
         ((InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
   }

   /**
    * Uses the same find-or-add scheme as the other bases: one RequestFragment per concrete class,
    * tagged by class name, rewired to this instance and the current activity on each call.
    */
   public final void initCallManager() {
      this.callManager = (app.sami.task.RequestFragment)this.getFragmentManager().findFragmentByTag("call_manager_" + this.getClass().getName());
      if (this.callManager == null) {
         this.callManager = new app.sami.task.RequestFragment();
         androidx.fragment.app.FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
         fragmentTransaction.add(this.callManager, "call_manager_" + this.getClass().getName());
         fragmentTransaction.commit();
      }
      this.callManager.setCallbacks(this);
      this.callManager.setListener((ScreenListener)this.getActivity());
   }

   @Override
   public void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      // Sizing runs here because the dialog window exists by this point. A true FULLSCREEN
      // argument skips it, and missing arguments count as not fullscreen.
      if (this.getArguments() == null || !this.getArguments().getBoolean("com.dortevik.dialog.FULLSCREEN", false)) {
         // Portrait is 95% wide and 75% tall. Landscape falls out of the switch into the
         // 75 x 95 call below. Any other orientation keeps the default size.
         switch (this.getResources().getConfiguration().orientation) {
            default:
               return;
            case Configuration.ORIENTATION_PORTRAIT:
               this.setDialogSize(95, 75);
               return;
            case Configuration.ORIENTATION_LANDSCAPE:
         }
         this.setDialogSize(75, 95);
      }
   }

   /**
    * Each onComplete balances one showRequestProgress increment. The host closes only when the last pending
    * operation ends.
    */
   @Override
   public void onComplete() {
      if (this.getActivity() instanceof BaseActivity) {
         ((BaseActivity)this.getActivity()).decrementPending();
         if (((BaseActivity)this.getActivity()).hasPendingOperations()) {
            return;
         }
      }
      this.closeHost();
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // A fragment nested in another fragment cannot be retained, so only a top-level dialog keeps
      // its instance across configuration changes.
      if (this.getParentFragment() == null) {
         this.setRetainInstance(true);
      }
      this.initCallManager();
   }

   @Override
   public void onDestroyView() {
      // For a retained dialog, clearing the dismiss message stops the old view's teardown during a
      // configuration change from dismissing the dialog.
      if (this.getDialog() != null && this.getRetainInstance()) {
         this.getDialog().setDismissMessage(null);
      }
      super.onDestroyView();
   }

   /**
    * Closes this dialog after any error dialog is dismissed, whatever the error code.
    */
   @Override
   public void onErrorDismissed(int errorCode) {
      this.dismiss();
   }

   /**
    * The counter rises on every call, but a new progress dialog is shown only when the host
    * reports that none is showing.
    */
   @Override
   public void showRequestProgress(int requestCode, int progressDialogType) {
      if (this.getActivity() instanceof BaseActivity) {
         ((BaseActivity)this.getActivity()).incrementPending();
      }
      if (!((BaseActivity)this.getActivity()).hasShowingProgressDialog()) {
         ((BaseActivity)this.getActivity()).showProgressDialog(progressDialogType);
      }
   }

   @Override
   public void onResponse(SamiCall samiCall, BaseResponse baseResponse) {
      ResultDispatcher.dispatch(this, samiCall, baseResponse);
   }

   public final void requestNoTitle() {
      // The no-title feature must be requested before the dialog content is added.
      this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
   }

   public void setDialogSize(int widthPercent, int heightPercent) {
      Point point = new Point();
      this.getActivity().getWindowManager().getDefaultDisplay().getSize(point);
      int screenWidth = point.x;
      int screenHeight = point.y;
      Window window = this.getDialog().getWindow();
      // Screen size is divided by 100 in integer arithmetic before scaling. For example, 95
      // percent of a 1080-pixel width is 95 * 10 = 950, and 75 percent of a 1920-pixel height is
      // 75 * 19 = 1425.
      window.setLayout(widthPercent * (screenWidth / 100), heightPercent * (screenHeight / 100));
      window.setGravity(Gravity.CENTER);
   }

   public void setFullscreenLayout() {
      Window window = this.getDialog().getWindow();
      // Match parent on both axes, centred.
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      window.setGravity(Gravity.CENTER);
   }

   /**
    * Shows a non-cancelable ErrorDialog with error code -1 and dismisses this dialog right after
    * when endsDialog is true. If the state has already been saved, show throws
    * IllegalStateException, and both the error dialog and the dismissal are skipped.
    */
   public void showErrorDialog(String message, boolean endsDialog) {
      Bundle bundle = new Bundle();
      bundle.putString("com.dortevik.extra.ERROR_MESSAGE", message);
      bundle.putInt("com.dortevik.extra.ERROR_CODE", -1);
      ErrorDialog errorDialog = new ErrorDialog();
      errorDialog.setCancelable(false);
      errorDialog.setArguments(bundle);
      try {
         errorDialog.show(this.getFragmentManager(), "errorDialogFragment");
         if (endsDialog) {
            this.dismiss();
            return;
         }
      }
      catch (IllegalStateException illegalStateException) {
         return;
      }
   }

   /**
    * Lazily runs initCallManager when the field is still null; the fragment must be attached.
    */
   public app.sami.task.RequestFragment getCallManager() {
      if (this.callManager == null) {
         this.initCallManager();
      }
      return this.callManager;
   }

}
