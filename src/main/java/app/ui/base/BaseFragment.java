/*
 * A preference-screen fragment base that runs network calls through a RequestFragment and reports
 * their progress to its BaseActivity host, while publishing each lifecycle callback into a
 * BehaviorSubject for RxLifecycle bindings. onCreate retains the instance and then finds or adds a
 * RequestFragment tagged with the concrete class name. It wires this fragment in as the manager's
 * callbacks and the activity as its listener. Before each call the manager invokes
 * showRequestProgress, which raises a pending counter on the host, and onComplete lowers it again.
 * Progress dialogs are dismissed only once nothing is pending. Responses are passed to
 * ResultDispatcher.
 */
package app.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.login.credential.CredentialDialog;
import app.alias.AppConfig;
import app.alias.ResourceProvider;
import app.sami.task.RequestFragment;
import app.sami.task.BundleResultListener;
import app.sami.task.ResultDispatcher;
import app.sami.task.SamiCall;
import app.sami.task.ScreenListener;
import api.response.BaseResponse;

/**
 * Base fragment. Sets the state of the progress dialogs when in request.
 */
public abstract class BaseFragment extends androidx.preference.PreferenceFragmentCompat implements CredentialDialog.ResultCallback, BundleResultListener, com.trello.rxlifecycle.LifecycleProvider<com.trello.rxlifecycle.android.FragmentEvent> {

    /**
     * Holds the lastUpdated value last copied from the shared AppConfig; onStart refreshes it when
     * it differs, and leaves it untouched while no config is loaded.
     */
    public long lastTimestamp;
    /**
     * Request runner for this screen, looked up by a tag built from the class name, so a later
     * instance of the same class gets the same manager back; getCallManager fills it lazily while
     * it is still null.
     */
    public RequestFragment callManager;
    /**
     * Replays lifecycle events to requests bound through bindToLifecycle() or bindUntilEvent(). It
     * survives recreation because the fragment is retained.
     */
    public final rx.subjects.BehaviorSubject<com.trello.rxlifecycle.android.FragmentEvent> stateSubject = rx.subjects.BehaviorSubject.create();


    /**
     * Undoes one showRequestProgress increment. With a BaseActivity host, it returns early while
     * other operations are still pending, so only the last completion reaches
     * dismissAllProgressDialogs.
     */
    @Override
    public void onComplete() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).decrementPending();

            if (((BaseActivity)getActivity()).hasPendingOperations()) return;
        }
        ((BaseActivity)getActivity()).dismissAllProgressDialogs();
    }

    /**
     * Opening events (ATTACH, CREATE, CREATE_VIEW, START, RESUME) are emitted after the super call
     * and closing ones (PAUSE, STOP, DESTROY_VIEW, DESTROY, DETACH) before it. Subscribers bound
     * until a closing event are therefore dropped while the fragment is still in the earlier
     * state.
     */
    @Override
    public void onStart() {
        super.onStart();
        stateSubject.onNext(com.trello.rxlifecycle.android.FragmentEvent.START);
        AppConfig samiResources = ResourceProvider.instance.samiResources;
        if (samiResources != null) {
            long lastUpdated = samiResources.lastUpdated;
            // Example: a config lastUpdated of 500 and a lastTimestamp of 0 set lastTimestamp to
            // 500; the next start with 500 changes nothing.
            if (lastUpdated != this.lastTimestamp) {
                this.lastTimestamp = lastUpdated;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // transparent divider with zero height, then refresh the list's decorations
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        setDivider(colorDrawable);
        setDividerHeight(0);

        // CREATE_VIEW is published only after the list divider has been replaced, once the view is
        // fully set up.
        stateSubject.onNext(com.trello.rxlifecycle.android.FragmentEvent.CREATE_VIEW);
    }

    /**
     * Raises the host's pending counter before showing a dialog of the given type. Each call has
     * to be balanced by one onComplete, which lowers the same counter.
     */
    @Override
    public void showRequestProgress(int requestCode, int progressDialogType) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).incrementPending();
        }
        ((BaseActivity)getActivity()).showProgressDialog(progressDialogType);
    }

    /**
     * Uses the host's error dialog with false as its second argument; a host that is not a
     * BaseActivity fails the cast.
     */
    public void showMessage(String message) {
        ((BaseActivity) getActivity()).showErrorDialog(message, false);
    }

    public void showErrorMessage(String message) {
        ((BaseActivity) getActivity()).showErrorMessage(message);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
    }

    /**
     * Request code 1 launches an Intent stored in data. If a request code is stored with it, the
     * launch goes through startActivityForResult; if only the Intent is there, a plain start is
     * used. Both go to super, so this class's own start overrides are bypassed. Request code 2
     * shows the EXTRA_TEXT of results as a message. Any other code is ignored.
     */
    @Override
    public void deliverResult(Bundle data, int requestCode, Bundle results) {
        switch (requestCode) {
            case 1:
                if (data.containsKey("com.dortevik.extra.PENDING_INTENT") && data.containsKey("com.dortevik.extra.REQUEST_CODE")) {
                    super.startActivityForResult((Intent) data.getParcelable("com.dortevik.extra.PENDING_INTENT"), data.getInt("com.dortevik.extra.REQUEST_CODE"));
                } else if (data.containsKey("com.dortevik.extra.PENDING_INTENT")) {
                    super.startActivity((Intent) data.getParcelable("com.dortevik.extra.PENDING_INTENT"));
                } else if (data.containsKey("com.dortevik.extra.REQUEST_DATA")) {
                    data.getBundle("com.dortevik.extra.REQUEST_DATA");
                }
                break;
            case 2:
                this.showMessage(results.getString(Intent.EXTRA_TEXT));
                break;

        }
    }

    @Override
    public void onResponse(SamiCall samiCall, BaseResponse baseResponse) {
        ResultDispatcher.dispatch(this, samiCall, baseResponse);
    }

    /**
     * Delegates to the host and returns its snackbar; requires a BaseActivity host.
     */
    public Snackbar makeSnackbar(String message) {
        return ((BaseActivity) getActivity()).showMessageSnackbar(message);
    }

    /**
     * Binds requests to this fragment's lifecycle.
     */
    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLifecycle() {
        // The fragment mapping of RxLifecycle ends a stream at the event that closes the one
        // current when it was bound. For example, binding after CREATE_VIEW ends the stream at
        // DESTROY_VIEW, and binding after RESUME ends it at PAUSE.
        return com.trello.rxlifecycle.android.RxLifecycleAndroid.bindFragment(stateSubject);
    }

    @Override
    public rx.Observable<com.trello.rxlifecycle.android.FragmentEvent> lifecycle() {
        return stateSubject.asObservable();
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent event) {
        // Ends the stream when stateSubject next emits the given event, whatever the current state
        // is.
        return com.trello.rxlifecycle.RxLifecycle.bindUntilEvent(stateSubject, event);
    }

    /**
     * Lazy entry point for callers that may run before onCreate; the lookup needs a fragment
     * manager, so the fragment must already be attached.
     */
    public RequestFragment getCallManager() {
        if (callManager == null ) {
            initCallManager();
        }
        return callManager;
    }

    /**
     * A RequestFragment is created and added with a committed transaction only when none exists
     * under this class's tag. Because the tag uses the runtime class name, each subclass has its
     * own manager. Callbacks and listener are reset on every call, so they point at this instance
     * and the current activity.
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
        // The host activity must implement ScreenListener, or this cast fails.
        callManager.setListener(((ScreenListener) getActivity()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        stateSubject.onNext(com.trello.rxlifecycle.android.FragmentEvent.ATTACH);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining keeps stateSubject and callManager across configuration changes instead of
        // rebuilding them with a new instance.
        this.setRetainInstance(true);
        initCallManager();
        stateSubject.onNext(com.trello.rxlifecycle.android.FragmentEvent.CREATE);

    }

    @Override
    public void onDestroy() {
        stateSubject.onNext(com.trello.rxlifecycle.android.FragmentEvent.DESTROY);
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        stateSubject.onNext(com.trello.rxlifecycle.android.FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        stateSubject.onNext(com.trello.rxlifecycle.android.FragmentEvent.DETACH);
        super.onDetach();

    }

    @Override
    public void onPause() {
        stateSubject.onNext(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        stateSubject.onNext(com.trello.rxlifecycle.android.FragmentEvent.RESUME);

    }


    @Override
    public void onStop() {
        // STOP goes out before super.onStop, so bindings that end at STOP are released first.
        stateSubject.onNext(com.trello.rxlifecycle.android.FragmentEvent.STOP);
        super.onStop();

    }

    @Override
    public void startActivity(Intent intent) {
        if (!(getActivity() instanceof BaseActivity)) {
            String warning = "this fragment is not attached to a " + BaseActivity.class.getCanonicalName()
                    + " instance and might not behave as expected when starting activities";
        }

        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (!(getActivity() instanceof BaseActivity)) {
            String warning = "this fragment is not attached to a " + BaseActivity.class.getCanonicalName()
                    + " instance and might not behave as expected when starting activities";
        }
        super.startActivityForResult(intent, requestCode);
    }
}
