/*
 * A plain RxFragment base for screens that run requests through a RequestFragment and report to a
 * BaseActivity host. onCreate logs an analytics event and sets up the manager. showRequestProgress
 * and onComplete bracket each call through the host's pending counter, and the last completion
 * clears the host's progress dialogs through dismissIfVisible. Plain messages go to a snackbar.
 * Errors go to a non-cancelable ErrorDialog whose arguments carry the text, whether it ends the
 * fragment, and a code. SamiData results are handed to the host.
 */
package app.ui.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.dortevik.pioneer.R;

import app.dialog.ErrorDialog;
import app.payments.model.alerts.Alert;
import app.payments.parser.PaymentJsonParser;
import app.alias.ResourceProvider;
import app.res.AnalyticsTracker;
import app.sami.task.BundleResultListener;
import app.sami.task.RequestFragment;
import app.sami.task.ResultDispatcher;
import app.sami.task.SamiCall;
import app.sami.task.ScreenListener;
import app.shortcuts.SamiData;
import api.response.BaseResponse;
import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * Base fragment. Sets the state of the progress dialogs when in request.
 */
public class CallManagerFragment extends RxFragment implements ErrorDialog.ErrorListener, BundleResultListener {

    public RequestFragment callManager;
    /**
     * Read through isPending. While it is true, dismissIfVisible clears the progress dialogs even
     * when this fragment is not visible.
     */
    public boolean hasError = false;


    public CallManagerFragment() {
        // Required empty public constructor
    }

    /**
     * Show an AlertDialog containing a message
     */
    public void showMessageDialog(String message, String accessibilityText) {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        if (message != null) {
            alertDialog.setTitle(message);
        } else if (accessibilityText != null) {
            PaymentJsonParser.announceDelayed(
                    ((BaseActivity) getActivity()).getContentView(),
                    accessibilityText,
                    200L
            );
        }

        if (accessibilityText != null) {
            alertDialog.setMessage(accessibilityText);
        }
        alertDialog.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt),
                null);

        alertDialog.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the concrete subclass name, so each screen's creation is recorded under its own
        // class.
        AnalyticsTracker.instance.logEvent(
                "base_fragment_on_create",
                "fragment_to_be_created",
                CallManagerFragment.this.getClass().getCanonicalName()
        );
        initCallManager();
    }

    /**
     * Lowers the host's pending counter and returns while other operations remain pending. Only
     * the final completion calls dismissIfVisible.
     */
    @Override
    public void onComplete() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).decrementPending();

            if (((BaseActivity)getActivity()).hasPendingOperations()) return;
        }
        dismissIfVisible();
    }

    @Override
    public void onErrorDismissed(int errorCode) {
    }

    /**
     * Raises the host's pending counter for this call, then shows a dialog of the given type; each
     * call must be balanced by one onComplete.
     */
    @Override
    public void showRequestProgress(int requestCode, int progressDialogType) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).incrementPending();
        }
        showProgressDialog(progressDialogType);
    }

    /**
     * Hands a SamiData object from the bundle to the host. A bundle without one, or a detached
     * fragment, does nothing.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        SamiData samiData = (SamiData) data.getSerializable("com.dortevik.intent.extra.SAMI_DATA");

        if (samiData != null && getActivity() != null) {
            ((BaseActivity) getActivity()).deliverSamiData(samiData);
        }
    }

    @Override
    public void onResponse(SamiCall samiCall, BaseResponse baseResponse) {
        ResultDispatcher.dispatch(this, samiCall, baseResponse);
    }

    /**
     * Leaves showing the placement to the host; requires a BaseActivity host.
     */
    public void handleMessageAction(Alert.Placement placement) {
        ((BaseActivity) getActivity()).showMarketingMessage(placement);
    }

    /**
     * Plain messages use a snackbar, while showErrorMessage opens an error dialog that does not
     * end the fragment.
     */
    public void showMessage(String message) {
        this.showSnackbar(message);
    }

    public void showErrorMessage(String errorMessage) {
        this.showErrorDialog(errorMessage, false);
    }

    public void showErrorDialog(String errorMessage, boolean endsFragment) {
        this.showErrorDialogWithTarget(errorMessage, endsFragment, null, -1);
    }

    /**
     * Returns silently when there is no fragment manager. The requestCode parameter is stored as
     * the dialog's error code, and the target fragment, if given, is set with request code 0. If
     * the state has already been saved, show throws IllegalStateException and the dialog is
     * dropped.
     */
    public void showErrorDialogWithTarget(String errorMessage, boolean endsFragment, Fragment targetFragment, int requestCode) {
        if (getFragmentManager() == null) return;

        Bundle errorDialogBundle = new Bundle();
        errorDialogBundle.putString("com.dortevik.extra.ERROR_MESSAGE", errorMessage);
        errorDialogBundle.putBoolean("com.dortevik.extra.ERROR_ENDS_FRAGMENT", endsFragment);
        errorDialogBundle.putInt("com.dortevik.extra.ERROR_CODE", requestCode);

        ErrorDialog errorDialogFragment = new ErrorDialog();
        errorDialogFragment.setCancelable(false);
        errorDialogFragment.setArguments(errorDialogBundle);

        if (targetFragment != null) {
            errorDialogFragment.setTargetFragment(targetFragment, 0);
        }

        try {
            errorDialogFragment.show(getFragmentManager(), "errorDialogFragment");
        } catch (IllegalStateException e) {
            return;
        }
    }

    /**
     * Example: showFatalError("x") builds a dialog with ends-fragment true, error code -1 and no
     * target.
     */
    public void showFatalError(String errorMessage) {
        this.showErrorDialog(errorMessage, true);
    }

    public Snackbar showSnackbar(String message) {
        return ((BaseActivity) getActivity()).showMessageSnackbar(message);
    }

    public void showProgressDialog(int progressDialogType) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog(progressDialogType);
        }
    }

    /**
     * Skips only when the fragment is neither visible nor pending. A hidden fragment with hasError
     * false leaves the dialogs up, while a visible one, or one with hasError true, clears every
     * progress dialog on the host.
     */
    public void dismissIfVisible() {
        if (!isVisible() && !isPending()) return;

        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissAllProgressDialogs();
        }
    }

    public RequestFragment getCallManager() {
        if (callManager == null ) {
            initCallManager();
        }
        return callManager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 103 is forwarded to the host activity's onActivityResult; every other code
        // takes the default handling.
        switch (requestCode) {
            case 103:
                ((BaseActivity)getActivity()).onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (!(getActivity() instanceof BaseActivity)) {
            String warning = "this fragment is not attached to a " + BaseActivity.class.getCanonicalName()
                    + " instance and might not behave as expected when starting activities";
        }

        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (!(getActivity() instanceof BaseActivity)) {
            String warning = "this fragment is not attached to a " + BaseActivity.class.getCanonicalName()
                    + " instance and might not behave as expected when starting activities";
        }

        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Finds or adds one RequestFragment per concrete class, tagged by class name. Callbacks and
     * listener are rewired on every call, and the host must implement ScreenListener.
     */
    public final void initCallManager() {
        callManager = (RequestFragment) getFragmentManager().findFragmentByTag("call_manager_" + this.getClass().getName());

        if (callManager == null) {
            callManager = new RequestFragment();

            androidx.fragment.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(callManager, "call_manager_" + this.getClass().getName());
            fragmentTransaction.commit();
        }

        callManager.setCallbacks(this);
        callManager.setListener(((ScreenListener) getActivity()));
    }

    public boolean isPending() {
        return hasError;
    }

    /**
     * Delegates to the host's sendSessionRequest; requires a BaseActivity host.
     */
    public void finishHost() {
        ((BaseActivity) getActivity()).sendSessionRequest();
    }
}
