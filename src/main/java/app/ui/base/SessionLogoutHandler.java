/*
 * Ends or renews the user's session and reacts to dormancy broadcasts. logoutUser takes one of
 * three paths. With auto-login and an active session, it logs out and requests a new auto-login
 * session through forceLogout. With auto-login but no active session, it clears session data and
 * finishes the activity. Without auto-login, it logs out and either goes to the springboard or
 * closes session dialogs. DormantReceiver holds the activity and call manager weakly: a warning
 * broadcast shows a timeout dialog, and a dormant broadcast starts the logout.
 */
package app.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortevik.App;
import com.dortevik.app.login.login.LoginActivity;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.app.shutdown.ShutdownService;
import com.dortevik.pioneer.R;

import app.cards.CardRepository;
import app.api.request.CreateSmartTextSessionTask;
import app.api.request.RefreshSessionTask;
import app.alias.ResourceProvider;
import app.sami.task.RequestFragment;
import app.sami.task.SamiCall;
import app.model.store.AccountDataStore;
import app.payments.model.alerts.Alert;
import app.payments.model.alerts.AlertList;
import app.res.Analytics;
import app.res.AutoLoginPreferences;
import app.res.SessionConfig;
import app.value.ObjectKey;
import app.core.SessionInfo;
import app.dialog.SessionTimeoutDialog;

import java.lang.ref.WeakReference;

public class SessionLogoutHandler implements SessionHandler {

    public SessionLogoutHandler() {
        super();
    }

    /**
     * On every path, the files directory and the scheduled shutdown check are cleared first and
     * the card cache is cleared last; a null activity is tolerated.
     */
    public void logoutUser(androidx.appcompat.app.AppCompatActivity activity, RequestFragment callManager) {
        App.instance.clearFilesDirectory();

        ShutdownService.cancelShutdownCheck(SessionConfig.getInstance().getContext());

        androidx.fragment.app.FragmentManager fragmentManager = null;

        if (activity != null) {
            fragmentManager = activity.getSupportFragmentManager();
        }

        // Example: auto-login on with an active session takes this branch; auto-login on without a
        // session takes the next one; auto-login off takes the last, whatever the session state.
        if (new AutoLoginPreferences(SessionConfig.getInstance().getContext()).isAutoLoginAvailable() && SessionInfo.isActive()) {
            forceLogout(callManager);

            if (fragmentManager != null) {
                // A new session is being requested, so the expiry warning left over from the old
                // one is dismissed.
                if (fragmentManager.findFragmentByTag("logoutWarningDialogFragment") != null) {
                    androidx.fragment.app.DialogFragment logoutFragment = ((androidx.fragment.app.DialogFragment) fragmentManager
                            .findFragmentByTag("logoutWarningDialogFragment"));
                    logoutFragment.dismiss();
                }
            }
        } else if (new AutoLoginPreferences(SessionConfig.getInstance().getContext()).isAutoLoginAvailable()) {

            clearSession();

            if (activity != null) {
                activity.finish();
            }
        } else {
            // app is not running under auto-login
            App.instance.logout();

            // we are not in any of our main activities - go to springboard
            if (!(activity instanceof SpringboardActivity) &&
                    !(activity instanceof LoginActivity) &&
                    activity != null) {

                // go to springboard
                for (AlertList al : ResourceProvider.instance.samiResources.campaigns.alertList) {
                    // Every alert in every campaign list has its dismissed flag reset before the
                    // springboard opens.
                    for (Alert alert : al.alerts) {
                        alert.dismissed = false;
                    }
                }
                Intent logout = new Intent(activity, SpringboardActivity.class);
                // CLEAR_TOP removes activities above an existing springboard in the task instead
                // of stacking a new one on top.
                logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(logout);
                activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_slide_right_out);
                activity.finish();

            } else if (fragmentManager != null) {
                // the ended session's warning, and its terms still asked on the login screen, go with it
                for (String tag : new String[] {"logoutWarningDialogFragment", "termsDialogFragment"})
                    if (fragmentManager.findFragmentByTag(tag) != null)
                        ((androidx.fragment.app.DialogFragment) fragmentManager.findFragmentByTag(tag)).dismiss();
            }
        }

        // Cached cards and card models are dropped on every logout path.
        CardRepository repository = CardRepository.getInstance();
        repository.cards = null;
        repository.cardModels = null;
    }

    /**
     * Shows nothing itself; it queues a RefreshSessionTask on the given manager with false for
     * both flags.
     */
    public void showTimeoutPrompt(RequestFragment callManager) {
        callManager.loadRequest(false, new RefreshSessionTask(), false);
    }

    /**
     * Logs out locally, then queues a CreateSmartTextSessionTask built from the stored auto-login
     * token, with its timeout set before loading.
     */
    public final void forceLogout(RequestFragment callManager) {
        App.instance.logout();

        Analytics.getReporter().logLevel(1336);

        SamiCall createSession = new CreateSmartTextSessionTask(
                new AutoLoginPreferences(SessionConfig.getInstance().getContext()).getAutoLoginToken());

        createSession.timeout = 108;
        callManager.loadRequest(false, createSession, false);
    }

    /**
     * Besides logging out, installs a fresh AccountDataStore as the app listener, drops cached
     * cards and clears every ObjectKey entry.
     */
    public void clearSession() {
        App.instance.logout();
        App.instance.setListener(new AccountDataStore());

        CardRepository repository = CardRepository.getInstance();
        repository.cards = null;
        repository.cardModels = null;

        ObjectKey.clearAll();
    }

    public BroadcastReceiver createDormantReceiver(androidx.appcompat.app.AppCompatActivity activity, RequestFragment callManager) {
        return new DormantReceiver(activity, callManager);
    }

    /**
     * Weak references let the activity and manager be collected while the receiver stays
     * registered; once they are gone, onReceive returns without acting.
     */
    public class DormantReceiver extends BroadcastReceiver {

        public final WeakReference<androidx.appcompat.app.AppCompatActivity> activityRef;
        public final WeakReference<RequestFragment> callManagerRef;

        public DormantReceiver(androidx.appcompat.app.AppCompatActivity activity, RequestFragment callManager) {
            activityRef = new WeakReference<>(activity);
            callManagerRef = new WeakReference<>(callManager);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            androidx.appcompat.app.AppCompatActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();

            // A broadcast with no action, or an activity with no fragment manager, is ignored.
            if (action == null || fragmentManager == null) {
                return;
            }

            switch (action) {

                case "com.dortevik.intent.action.DORMANT_WARNING": {
                    if (!SessionInfo.isActive()) {
                        // ignore warning if there is no active session
                        return;
                    }

                    // warn user session will expire (if no fragment is being shown)
                    if (fragmentManager.findFragmentByTag("logoutWarningDialogFragment") == null) {
                        androidx.fragment.app.DialogFragment logoutFragment = new SessionTimeoutDialog();
                        logoutFragment.setCancelable(false);
                        logoutFragment.show(fragmentManager, "logoutWarningDialogFragment");

                        App.instance.startShutdownService();
                    }
                    break;
                }

                case "com.dortevik.intent.action.DORMANT": {
                    RequestFragment callManager = callManagerRef.get();

                    if (callManager == null) {
                        // can't initiate logout
                        return;
                    }

                    // An active session, or no auto-login, takes the full logout path. Otherwise a
                    // new auto-login session is requested directly.
                    if (SessionInfo.isActive()
                            || !new AutoLoginPreferences(SessionConfig.getInstance().getContext()).isAutoLoginAvailable()) {

                        // logoutUser then picks its own path; for example, without auto-login it
                        // goes to the springboard.
                        logoutUser(activity, callManager);
                    } else {
                        forceLogout(callManager);
                    }

                    break;
                }

                default:
                    break;
            }
        }
    }
}
