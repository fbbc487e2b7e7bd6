/*
 * Serves as the shared base for the app's screens: it sets up a retained request fragment, tracks
 * progress dialogs, gates launches behind login, watches the session and shows messages. In
 * onCreate a headless fragment is found or added under the tag call_manager, and this activity is
 * registered as its callbacks and listener. Request progress then arrives through
 * onRequestStarted/showRequestProgress, results through onResult and deliverResult, and completion
 * through onComplete, with a locked counter deciding when the progress dialogs close. Intents that
 * need login while the session is invalid are parked in the credential dialog's extras, and
 * deliverResult replays them on result code 1. Each onResume registers a local receiver for the
 * dormant actions and onPause unregisters it. Messages go through a measuring step that picks a
 * snackbar for short text and a dialog for long text.
 */
package app.ui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.dortevik.App;
import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.app.smartdashboard.SmartDashboardActivity;
import com.dortevik.app.wear.DortevikWearableService;
import com.dortevik.pioneer.R;

import app.alias.AppConfig;
import app.alias.ResourceProvider;
import app.api.request.WidgetConfigRequest;
import app.core.AppGlobals;
import app.data.section.SectionGroup;
import app.dialog.ErrorDialog;
import app.dialog.StatusDialog;
import app.eform.dialog.EformDialogFragment;
import app.login.credential.CredentialDialog;
import app.login.gate.Gate;
import app.login.gate.LoginRequirements;
import app.payments.model.alerts.Alert;
import app.payments.parser.PaymentJsonParser;
import app.res.Analytics;
import app.res.AnalyticsTracker;
import app.res.AutoLoginPreferences;
import app.shortcuts.SamiData;
import app.sami.task.RequestCallbacks;
import app.sami.task.RequestFragment;
import app.sami.task.ResultDispatcher;
import app.sami.task.ResultListener;
import app.sami.task.SamiCall;
import app.sami.task.ScreenListener;
import app.ui.PermissionManager;
import app.ui.ProgressDialogHelper;
import app.ui.host.HostActivity;
import app.value.ObjectKey;
import app.value.ParcelableKey;

import api.response.BaseResponse;

import eform.callback.EformDialogListener;

import rx.Observable;
import rx.subjects.PublishSubject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Activity
 */
public abstract class BaseActivity extends HostActivity implements
  CredentialDialog.ResultCallback, EformDialogListener, ErrorDialog.ErrorListener, KeyEvent.Callback,
  RequestCallbacks, ScreenListener {

    /**
     * Built by the session handler on each onResume and unregistered in onPause; each resume
     * replaces it, so only the latest receiver is tracked.
     */
    public BroadcastReceiver dormantReceiver;

    /**
     * Holds the lastUpdated value of the loaded SAMI resources as of the last markSessionStart;
     * onResume compares against it to spot a newer load and run onSessionStarted again.
     */
    public long sessionStartTime;

    /**
     * Records whether a session was active, that is not dismissed, at the previous onResume; it is
     * saved and restored with instance state so the resume check survives recreation.
     */
    public boolean activeSessionOnResume;

    /**
     * Holds the response that save dialog 205 reads bytes from through an ObjectKey cast; it is
     * written to saved state and removed in onDestroy once the activity is finishing.
     */
    public ParcelableKey<?> eformResponse;

    /**
     * Assigned in onCreate from the fragment tagged call_manager or a new one, so a recreated
     * activity reuses the same instance; it is null until onCreate runs.
     */
    public RequestFragment callManager;

    /**
     * Progress dialogs keyed by their type code; showProgressDialog adds one only while none is
     * showing, and onSaveInstanceState saves the keys.
     */
    @SuppressLint("UseSparseArrays")
    public final Map<Integer, ProgressDialog> progressDialogs =
      new HashMap<>();

    /**
     * Emits every result code handed to deliverResult before that code is handled, and is exposed
     * through observeRequestId; a PublishSubject replays no earlier codes to late subscribers.
     */
    public final PublishSubject<Integer> resultSubject = PublishSubject.create();

    /**
     * Counts requests that showed progress and have not completed; showRequestProgress raises it,
     * onComplete lowers it, and both happen only under pendingLock.
     */
    public int pendingOperations = 0;

    /**
     * Monitor for every read and write of pendingOperations.
     */
    public final Object pendingLock = new Object();

    /**
     * Code in this class casts this field to SessionLogoutHandler for logout, the timeout prompt
     * and receiver creation, so it must stay that type or the casts throw ClassCastException.
     */
    public final SessionHandler dormantManager = new SessionLogoutHandler();

    /**
     * Bound to this activity; showMarketingMessage casts it back to MarketingMessageLauncher.
     */
    public final MessageLauncher eventHandler = new MarketingMessageLauncher(this);

    /**
     * Held weakly, so this activity does not keep the controller reachable; when it is unset or
     * cleared, getCurrentController falls back to a new DataDialogHandler.
     */
    public WeakReference<ResultCallback> activeController = new WeakReference<>(null);

    /**
     * Decides which intents need a logged-in session; both start paths cast it to
     * LoginRequirements.
     */
    public final Gate intentResolver = new LoginRequirements();

    /**
     * Navigator built on the same login gate; onBackPressed and the route methods cast it to
     * Navigator.
     */
    public final NavigationTarget backHandler = new Navigator(intentResolver);

    static {
        // Allow vector drawables to be loaded from resources on all API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Launch the Credential check, but go into the send for results state.
     */
    public void sendSessionRequest() {
        // The SamiData with enabled set goes straight to the current controller, so when no
        // controller is registered it reaches a new DataDialogHandler.
        SamiData samiData = new SamiData();
        samiData.enabled = true;
        getCurrentController().onResult(samiData);
    }


    /**
     * Show the credential dialog, reusing an existing instance if there is one.
     */
    public final CredentialDialog showDialogFragment(Bundle extras) {
        // An existing dialog found by tag is reused and gets no new arguments, so while it exists
        // the first caller's pending request stays in place and later extras are dropped.
        CredentialDialog listDialog =
            (CredentialDialog) getSupportFragmentManager().findFragmentByTag(CredentialDialog.TAG);

        if (listDialog == null) {
            listDialog = new CredentialDialog();
            listDialog.setArguments(extras);
        }

        // The isAdded check makes sure an instance that is already attached is not shown a second
        // time.
        if (!listDialog.isAdded()) {
            listDialog.show(getSupportFragmentManager(), CredentialDialog.TAG);
        }

        return listDialog;
    }

    /**
     * Maps a type code to a ProgressDialogHelper with the matching alias text and returns its
     * dialog. Codes 101 to 107 each carry one text, 108 carries none, and any other code, for
     * example 109, throws UnsupportedOperationException; a finishing activity gets null.
     */
    public ProgressDialog createProgressDialog(int type) {
        ProgressDialog result = null;
        ProgressDialogHelper dialogHelper;
        if (!isFinishing()) {
            switch (type) {
                case 101:
                    dialogHelper = new ProgressDialogHelper(this, true, ResourceProvider.instance.getText(R.string.alias_global_usermsgprogresslogin_txt));
                    break;
                case 102:
                    dialogHelper = new ProgressDialogHelper(this, true, ResourceProvider.instance.getText(R.string.alias_global_usermsgprogresssubmit_txt));
                    break;
                case 103:
                    dialogHelper = new ProgressDialogHelper(this, true, ResourceProvider.instance.getText(R.string.alias_global_usermsgprogresssend_txt));
                    break;
                case 104:
                    dialogHelper = new ProgressDialogHelper(this, true, ResourceProvider.instance.getText(R.string.alias_global_usermsgprogressload_txt));
                    break;
                case 105:
                    dialogHelper = new ProgressDialogHelper(this, true, ResourceProvider.instance.getText(R.string.alias_global_usermsgprogressupdate_txt));
                    break;
                case 106:
                    dialogHelper = new ProgressDialogHelper(this, true, ResourceProvider.instance.getText(R.string.alias_global_usermsgprogresscancel_txt));
                    break;
                case 107:
                    dialogHelper = new ProgressDialogHelper(this, true, ResourceProvider.instance.getText(R.string.alias_global_usermsgprogresssaving_txt));
                    break;
                case 108:
                    // Type 108 uses the helper constructor that takes no message text.
                    dialogHelper = new ProgressDialogHelper(this, true);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        } else {
            dialogHelper = null;
        }
        // result is never assigned, so the method returns null exactly when dialogHelper is null,
        // which happens only while the activity is finishing.
        return dialogHelper != null ? dialogHelper.progressDialog : result;
    }

    /**
     * Loads the configuration required for the smart dashboard, remembering the
     * requested position and marking the load as pending until the result arrives.
     */
    public void loadSmartDashboard(String position) {
        // Nothing happens when the smart dashboard alias is false or absent, since the default is
        // false.
        if (ResourceProvider.instance.getBoolean(R.string.alias_is_smart_dashboard_enabled, false)) {
            // The position is stored on this activity's own intent so it outlasts the asynchronous
            // request; onResult for id 55555 reads it back to open that section.
            if (position != null) {
                getIntent().putExtra("com.dortevik.extra.SMART_DASHBOARD_POSITION_ID", position);
            }
            // The pending flag on the intent blocks a second WidgetConfigRequest while one is in
            // flight, and onResult for id 55555 clears it on any result code. The position above
            // is still updated while a load is pending, so the latest position is the one used.
            if (!getIntent().getBooleanExtra("com.dortevik.extra.SMART_DASHBOARD_CONFIGURATION_PENDING_LOADING",
              false)) {
                getIntent().putExtra("com.dortevik.extra.SMART_DASHBOARD_CONFIGURATION_PENDING_LOADING", true);

                // The request goes through the call manager set up in onCreate, so this method
                // depends on onCreate having run.
                getCallManager()
                  .loadRequest(false, new WidgetConfigRequest(), true);
            }
        }
    }

    /**
     * Show Transfer Error messages from code.  This leverages the Alias system
     * to show a pre-defined message inform the user of what they can do to
     * correct the error.
     *
     * @param error Error Code
     * @return Snackbar instance if shown, or null.
     */
    @SuppressLint("WrongConstant")
    public Snackbar showTransferErrorSnackbar(final int error) {
        final View contentView = getContentView();
        Snackbar snackbar = null;
        String message = null;

        // Codes 301 to 310 each map to one alias text; any other code leaves message null, so
        // nothing is shown and null is returned.
        switch (error) {
            case 301:
                message = ResourceProvider.instance
                    .getText(R.string.alias_scheduletransfer_erroraccounteligibility_txt);
                break;
            case 302:
                message = ResourceProvider.instance
                    .getText(R.string.alias_scheduletransfer_errormultipleaccountsrequired_txt);
                break;
            case 303:
                message = ResourceProvider.instance
                    .getText(R.string.alias_deposit_erroraccounteligibility_txt);
                break;
            case 304:
                message = ResourceProvider.instance
                    .getText(R.string.alias_camera_usermsgerrorcameranotfound_txt);
                break;
            case 305:
                message = ResourceProvider.instance
                    .getText(R.string.alias_scheduletransfer_errorinsufficientfunds_txt);
                break;
            case 306:
                message = ResourceProvider.instance
                    .getText(R.string.alias_scheduletransfer_errorsameaccounts_txt);
                break;
            case 307:
                message = ResourceProvider.instance.getText(
                    R.string.alias_scheduletransfer_errorinterbanktransfer_txt);
                break;
            case 308:
                message = ResourceProvider.instance.getText(
                    R.string.alias_scheduletransfer_errorinvaliddate_txt);
                break;
            case 309:
                message = ResourceProvider.instance.getText(
                    R.string.alias_scheduletransfer_errormultitin_txt);
                break;
            case 310:
                message = ResourceProvider.instance.getText(
                    R.string.alias_scheduletransfer_errorinvalidrepeatrecurrence_txt);
                break;
            default:
                break;
        }

        if (message != null) {
            snackbar = Snackbar.make(contentView, message, Snackbar.LENGTH_LONG);
            // Support multi-line snackbars for transfer error messages
            int maxLines = 5;
            TextView textView = (TextView) snackbar.getView()
                .findViewById(R.id.snackbar_text);
            textView.setMaxLines(maxLines);
            // The duration of 7000 set here replaces the LENGTH_LONG passed to make, so the bar
            // stays for 7000 ms.
            snackbar.setDuration(7000);

            snackbar.show();

            // The same text is passed with the content view to announceDelayed using a 2000 ms
            // delay.
            PaymentJsonParser.announceDelayed(contentView, message, 2000L);
        }

        return snackbar;
    }

    /**
     * Shows the message in the sliding error frame of the layout, if the layout has one,
     * and slides it down into view.
     */
    public void showSlidingError(final String message) {
        // Layouts without the sliding frame ignore the call; when the frame exists, the text view
        // it uses is looked up in the same layout.
        FrameLayout tempBar = (FrameLayout) findViewById(R.id.error_message_sliding_frame);
        if (tempBar != null) {
            TextView msgText = (TextView) findViewById(R.id.errorMessageTextView);

            msgText.setTextColor(ResourceProvider.instance
                                     .getColor(R.string.alias_sliding_error_message_color_txt).intValue());
            msgText.setText(message);
            // mutate gives this view its own drawable state, so recolouring the background does
            // not change other views that share the same drawable; the background must be a
            // GradientDrawable for the cast to succeed.
            GradientDrawable gradientDrawable =
                (GradientDrawable) msgText.getBackground().mutate();
            gradientDrawable.setColor(
                ResourceProvider.instance
                    .getColor(R.string.alias_sliding_error_message_background_color_txt).intValue());
            gradientDrawable.invalidateSelf();

            // The frame becomes visible before the slide-down animation starts, so the animation
            // plays on a view that is shown.
            tempBar.setVisibility(View.VISIBLE);
            final Animation anim =
                    AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
            tempBar.startAnimation(anim);
        }
    }


    /**
     * Calls {@link #endSession()} when the logout request returns.
     */
    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 100, 103 and 700 get handling here; any other code is handled only by the
        // superclass call above.
        switch (requestCode) {
            case 100:
                endSession();
                break;
            case 103: {
                String message;

                if (data != null) {
                    String key = null;
                    // The custom snackbar extra is preferred, and EXTRA_TEXT is the fallback; with
                    // neither present nothing is shown.
                    if (data.hasExtra("com.dortevik.extra.SNACKBAR_TEXT")) {
                        key = "com.dortevik.extra.SNACKBAR_TEXT";
                    } else if (data.hasExtra(Intent.EXTRA_TEXT)) {
                        key = Intent.EXTRA_TEXT;
                    }

                    if (key != null) {
                        try {
                            // The extra may be a JSON object whose text or message field holds the
                            // message, with text preferred, and an object with neither shows
                            // nothing. A string that does not parse as JSON is shown raw: "Saved"
                            // fails to parse and appears as is, while {"message":"Saved"} shows
                            // Saved.
                            JSONObject obj = new JSONObject(data.getStringExtra(key));
                            if (obj.has("text")) {
                                message = obj.getString("text");
                                showMessageSnackbar(message);
                            } else if (obj.has("message")) {
                                message = obj.getString("message");
                                showMessageSnackbar(message);
                            }
                        } catch (JSONException je) {
                            message = data.getStringExtra(key);
                            showMessageSnackbar(message);
                        }
                    }
                }
                // The session request is sent whenever the accounts are stale, even if no data came
                // back.
                if (App.instance.getListener().getAllItems().stale) {
                    sendSessionRequest();
                }

                break;
            }
            case 700: {
                String message = null;
                if (data != null) {
                    message = data.getStringExtra("com.dortevik.extra.MESSAGE");
                }
                // A null or empty message shows nothing, and only result codes 200 and 201 show
                // it.
                boolean isTextSet = !TextUtils.isEmpty(message);

                switch (resultCode) {
                    case 200:
                    case 201:
                        if (isTextSet) {
                            showMessageSnackbar(message);
                        }

                        break;
                    default:
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        NavigationTarget backHandler = getBackHandler();

        FragmentManager fragmentManager = getSupportFragmentManager();
        View contentView = getContentView();

        // The navigator decides the outcome. persistent ends the session and silent suppresses the
        // default back action, and when both are set the session ends with no default back step.
        ConfigOptions options = ((Navigator) backHandler).handleBackNavigation(fragmentManager, this, contentView);

        if (options.persistent) {
            endSession();
        }

        if (!options.silent) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logged first, with the concrete subclass's canonical name.
        AnalyticsTracker.instance.logEvent("base_activity_on_create", "activity_to_be_created", getClass().getCanonicalName());

        // The theme is set before super.onCreate so the window is created with it; the dark theme
        // is used when the alias is absent.
        boolean isDarkTheme = ResourceProvider.instance.getBoolean(R.string.alias_is_application_dark, true);
        setTheme((isDarkTheme ) ? R.style.DortevikThemeDark : R.style.DortevikThemeLight);
        super.onCreate(savedInstanceState);

        // When the theme provides an action bar, its home affordances are turned off and the bar
        // is hidden.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().hide();

        }

        // retain a reference to a call manager fragment
        callManager = (RequestFragment) getSupportFragmentManager().findFragmentByTag("call_manager");
        // Reusing the fragment found by tag gives a recreated activity the same instance instead
        // of adding a second one.
        if (callManager == null) {
            callManager = new RequestFragment();

            FragmentTransaction ft =
                    getSupportFragmentManager().beginTransaction();
            ft.add(callManager, "call_manager");
            ft.commit();
            // executePendingTransactions runs the commit at once, so the fragment is added before
            // the callbacks below are set.
            getSupportFragmentManager().executePendingTransactions();
        }

        // The callbacks are set again on every create, which points a reused fragment at this new
        // activity instance.
        callManager.setCallbacks((RequestCallbacks) this);
        callManager.setListener((ScreenListener) this);

        // Without loaded SAMI resources the app has to restart from the splash screen.
        if (!(this instanceof SplashScreen) &&
            ResourceProvider.instance.samiResources == null) {
            startActivity(App.instance.createSplashIntent(this));
            finish();
        } else {
            // onContentReady runs only when SAMI resources are loaded or this is the splash
            // screen, so subclasses other than the splash screen can rely on those resources
            // there.
            onContentReady(savedInstanceState);
        }
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        ResourceProvider resources = ResourceProvider.instance;
        String title = null;
        String message;
        AlertDialog.Builder builder;
        // Builds the managed dialogs for ids 202, 204, 205 and 301 to 304, and any other id goes
        // to the superclass. Each case sets message and builder, while title stays null for 204
        // and 301 to 303.
        switch (id) {
            case 202:
                title = resources.getText(R.string.alias_global_usermsgtitlesessionlogoutconfirm_txt);
                message = resources.getText(R.string.alias_global_usermsgsessionlogoutconfirm_txt);
                builder = new AlertDialog.Builder(this);
                // Confirming logs level 1018 and ends the session through the logout handler;
                // cancelling logs 1019.
                builder.setPositiveButton(resources.getText(R.string.alias_global_logoutbutton_txt), (dialog, which) -> {
                    Analytics.getReporter().logLevel(1018);
                    endSession();
                });
                builder.setNegativeButton(resources.getText(R.string.alias_global_usermsgbuttoncancel_txt),
                    (dialog, which) -> Analytics.getReporter().logLevel(1019));
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                break;
            case 204:
                // Dialog 204 needs args carrying its text under EXTRA_TEXT.
                message = args.getString(Intent.EXTRA_TEXT);
                builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(resources.getText(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                break;
            case 205:
                title = resources.getText(R.string.alias_global_usermsgtitlewarning_txt);
                message = resources.getText(R.string.alias_global_usrmsgconfirmsave_txt);
                builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(resources.getText(R.string.alias_global_usermsgbuttonacknowledge_txt), (dialog, which) -> {
                    Analytics.getReporter().logLevel(1821);
                    // Dialog 205 saves the eform bytes to Downloads with the base name document
                    // and the MIME type from args, then opens the file. A null file from the save
                    // shows the save-failed error instead.
                    File file = saveBytesToDownloads((byte[]) ((ObjectKey) eformResponse).get(), "document",
                        args.getString("com.dortevik.intent.extra.MIME_TYPE"));
                    if (file != null) {
                        openDocument(file, args.getString("com.dortevik.intent.extra.MIME_TYPE"));
                    } else {
                        showErrorMessage(resources.getText(R.string.alias_global_usrmsgsavefailed_txt));
                    }
                });
                builder.setNegativeButton(resources.getText(R.string.alias_global_usermsgbuttoncancel_txt),
                    (dialog, which) -> Analytics.getReporter().logLevel(1822));
                // Dismissing by back or outside touch logs the same level, 1822, as the negative
                // button.
                builder.setOnCancelListener(dialog -> Analytics.getReporter().logLevel(1822));
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                break;
            case 301:
                message = resources.getText(R.string.alias_scheduletransfer_erroraccounteligibility_txt);
                builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(resources.getText(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                break;
            case 302:
                message = resources.getText(R.string.alias_scheduletransfer_errormultipleaccountsrequired_txt);
                builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(resources.getText(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                break;
            case 303:
                message = resources.getText(R.string.alias_deposit_erroraccounteligibility_txt);
                builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(resources.getText(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                break;
            case 304:
                title = resources.getText(R.string.alias_camera_usermsgerrortitlecameranotfound_txt);
                message = resources.getText(R.string.alias_camera_usermsgerrorcameranotfound_txt);
                builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(resources.getText(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                break;
            default:
                return super.onCreateDialog(id, args);
        }
        // Dialogs without a title announce their message for accessibility.
        if ((title == null || title.isEmpty()) && message != null) {
            PaymentJsonParser.announceDelayed(getContentView(), message, 200L);
        }
        // A null title leaves the dialog untitled.
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The session is ended when, at the previous resume, a session was active but now it is
        // ended or pending (gone dormant), unless auto login is available.
        if ((AppGlobals.config.session.isDismissed() ||
            AppGlobals.dispatcher.sessionPending) && activeSessionOnResume
            && !new AutoLoginPreferences(this).isAutoLoginAvailable()) {
            endSession();
        }
        // Records whether a session is active now, for the check at the next resume.
        activeSessionOnResume = !AppGlobals.config.session.isDismissed();

        // Both dormant actions go through the local broadcast manager, so only broadcasts sent
        // inside this app's process reach the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dortevik.intent.action.DORMANT_WARNING");
        filter.addAction("com.dortevik.intent.action.DORMANT");

        // A new receiver is created on every resume and kept in dormantReceiver so onPause can
        // unregister it.
        LocalBroadcastManager
          .getInstance(this)
          .registerReceiver((dormantReceiver = ((SessionLogoutHandler) dormantManager).createDormantReceiver(this, getCallManager())), filter);

        // onSessionStarted runs on the first resume with loaded resources and again whenever their
        // lastUpdated changes. For example, sessionStartTime 0 and lastUpdated 5 triggers it, and
        // a later resume still at 5 does not.
        AppConfig resources = ResourceProvider.instance.samiResources;
        if (resources != null && resources.lastUpdated != sessionStartTime) {
            markSessionStart();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The dormant timer is reset only while tracking is enabled and the block timeout has passed.
        if (AppGlobals.dispatcher.monitoring && AppGlobals.dispatcher.inactive) {
            // This asks the session handler to show its timeout prompt with the call manager.
            resetSessionTimer();
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // PermissionManager can take over the start; when it returns false, nothing is launched
        // here.
        if (!PermissionManager.handleActivityIntent(this, intent, null, requestCode)) {
            return;
        }

        // Intents the gate marks as needing login, started while the session is invalid, are
        // parked in the credential dialog with their request code and options, and deliverResult
        // replays them on result code 1.
        boolean isFiltered = ((LoginRequirements) intentResolver).requiresLoginForIntent(intent);
        boolean isLoggedOut = !AppGlobals.config.session.isValid();

        if (isFiltered && isLoggedOut) {
            showPendingIntentFragment(intent, requestCode, options);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.startActivityForResult(intent, requestCode, null);
            overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_fade_out);
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        // This uses the same permission and login gate as startActivityForResult, and the parked
        // dialog gets the fragment as its target with the request code.
        if (!PermissionManager.handleActivityIntent(this, intent, fragment, requestCode)) {
            return;
        }

        boolean isFiltered = ((LoginRequirements) intentResolver).requiresLoginForIntent(intent);
        boolean isLoggedOut = !AppGlobals.config.session.isValid();

        if (isFiltered && isLoggedOut) {
            showPendingIntentFragment(intent, requestCode, options).setTargetFragment(fragment, requestCode);
        } else {
            // Here the options are passed on every API level, and only the transition override
            // depends on API 23.
            int sdkVersion = Build.VERSION.SDK_INT;
            super.startActivityFromFragment(fragment, intent, requestCode, options);
            if (sdkVersion >= Build.VERSION_CODES.M) {
                overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_fade_out);
            }
        }
    }

    // Sets the session start time from the most recent sami resources update time
    public void markSessionStart() {
        // samiResources must be non-null here; onResume checks this before calling.
        sessionStartTime = ResourceProvider.instance.samiResources.lastUpdated;
        onSessionStarted();
    }

    /**
     * View a saved document file with an implicit view intent.  If the view
     * intent has no handler, show an error message saying the device cannot
     * open the file.
     *
     * @param form File to view.
     * @param type MIME type of the file.
     */
    public void openDocument(File form, String type) {
        final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // The document is passed as a file provider URI. type must not be null; PDFs get their own message
        // when no viewer is installed.
        viewIntent.setDataAndType(FileProvider.getUriForFile(this, "com.dortevik.pioneer.fileprovider", form), type);
        // The read grant lets the receiving viewer open the content URI.
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Check if there is an app/service installed on this device
        // that can perform this intent.
        PackageManager pm = getPackageManager();
        // Resolving the intent first means startActivity is only reached when at least one
        // activity can handle it.
        List<ResolveInfo> activities =
            pm.queryIntentActivities(viewIntent, 0);
        if (activities.isEmpty()) {
            String convert;
            if (type.equals("application/pdf")) {
                convert = ResourceProvider.instance
                    .getText(R.string.alias_global_usrmsgnoviewerpdf_txt);
            } else {
                convert = ResourceProvider.instance
                    .getText(R.string.alias_global_usermsgerrorgeneral1_txt);
            }
            showErrorMessage(convert);
        } else {
            startActivity(viewIntent);
        }
    }


    /**
     * Handles the outcome of a pending request: starts the pending activity or
     * service, forwards request data, opens a pending fragment, or dismisses the
     * progress dialogs and shows an error.
     *
     * @param request    Data of the pending request.
     * @param resultCode Code that indicates what to do with the request.
     * @param resultData Data of the result.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void deliverResult(Bundle request, int resultCode, Bundle resultData) {
        // Every code is published before the switch, including codes the switch ignores.
        resultSubject.onNext(resultCode);
        switch (resultCode) {
            case 1:
                // Code 1 replays whatever was parked. Intent, options and request code use the
                // three-argument super call, which skips this class's permission and login
                // override; intent and request code use the two-argument form. A bare intent
                // starts a service or an activity, and otherwise request data or a named fragment
                // is handled.
                if (request.containsKey("com.dortevik.extra.PENDING_INTENT") &&
                    request.containsKey("com.dortevik.extra.PENDING_OPTIONS") &&
                    request.containsKey("com.dortevik.extra.REQUEST_CODE")) {
                    super.startActivityForResult(
                      (Intent) request.getParcelable("com.dortevik.extra.PENDING_INTENT"),
                      request.getInt("com.dortevik.extra.REQUEST_CODE"),
                      (Bundle) request.getParcelable("com.dortevik.extra.PENDING_OPTIONS"));
                } else if (request.containsKey("com.dortevik.extra.PENDING_INTENT") &&
                           request.containsKey("com.dortevik.extra.REQUEST_CODE")) {
                    super.startActivityForResult(
                      (Intent) request.getParcelable("com.dortevik.extra.PENDING_INTENT"),
                      request.getInt("com.dortevik.extra.REQUEST_CODE"));
                } else if (request.containsKey("com.dortevik.extra.PENDING_INTENT")) {
                    Intent pendingIntent =
                      (Intent) request.getParcelable("com.dortevik.extra.PENDING_INTENT");
                    ComponentName component = pendingIntent.getComponent();
                    boolean isService = false;

                    // A pending intent counts as a service only when its component's short class
                    // name loads as a class assignable to IntentService; when the class is not
                    // found it is started as an activity.
                    if (component != null) {
                        try {
                            isService = IntentService.class.isAssignableFrom(
                              Class.forName(pendingIntent.getComponent().getShortClassName()));
                        } catch (ClassNotFoundException ignored) { }
                    }

                    if (isService) {
                        // Progress is shown here because super.startService skips this class's
                        // startService override; type 104 is the default when the intent has no
                        // dialog id.
                        if (!hasShowingProgressDialog()) {
                            showProgressDialog(pendingIntent.getIntExtra(
                              "com.dortevik.extra.PENDING_SERVICE_PROGRESS_DIALOG_ID", 104));
                        }

                        super.startService(pendingIntent);
                    } else {
                        super.startActivity(
                          (Intent) request.getParcelable("com.dortevik.extra.PENDING_INTENT"));
                    }
                } else if (request.containsKey("com.dortevik.extra.REQUEST_DATA")) {
                    onRequestDataReceived(request.getBundle("com.dortevik.extra.REQUEST_DATA"));
                } else if (request.containsKey("com.dortevik.extra.PENDING_FRAGMENT")) {
                    showNamedFragment(request.getString("com.dortevik.extra.PENDING_FRAGMENT"), (Bundle) null);
                }
                break;
            case 2:
                // Code 2 clears all progress and shows the EXTRA_TEXT of resultData as an error,
                // so resultData must be present; code 3 only clears progress.
                dismissAllProgressDialogs();

                showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
                break;
            case 3:
                dismissAllProgressDialogs();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a simple alert with an acknowledge button.
     *
     * @param title   Title of the alert, or null for none.
     * @param message Message of the alert.
     */
    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // The acknowledge button has an empty listener, so a click only closes the alert.
        builder.setNegativeButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt),
            (dialog, which) -> {});
        builder.create().show();
    }

    public Snackbar showSnackbarWithSettings(String message, Intent intent, View errorView) {
        String settingsText = null;
        View.OnClickListener listener;
        // A null intent means no action, so the message shows plain; otherwise the settings
        // shortcut label becomes the action text.
        if (intent == null) {
            listener = null;
        } else {
            settingsText =
              ResourceProvider.instance.getText(R.string.alias_permission_settings_shortcut_label_txt);
            // A click starts the given intent; when no activity handles it, the general
            // application settings list opens instead.
            listener = view -> {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Fall back to the general application settings
                    startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                }
            };
        }

        return showSnackbarWithAction(message, settingsText, listener, errorView);
    }

    public Snackbar showSnackbarWithAction(String message, String action, View.OnClickListener listener,
                                           View errorView) {
        // Null is returned for empty text and also whenever the text goes to a dialog, so callers
        // get a snackbar only in the short case.
        if (TextUtils.isEmpty(message)) {
            return null;
        }

        // The action is used only when both the label and the listener are present; a label on its
        // own is ignored.
        final boolean useAction = listener != null && action != null;

        Paint textPaint;
        Rect textBounds;
        // Measure the text in pixels to determine how much space it will need.
        textPaint = new Paint();
        textBounds = new Rect();
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_medium));
        textPaint.getTextBounds(message, 0, message.length(), textBounds);

        // The available width is the content root's width, minus the measured action label width
        // when an action is shown.
        final int textWidth;
        if (!useAction) {
            textWidth = findViewById(android.R.id.content).getWidth();
        } else {
            Paint actionTextPaint = new Paint();
            Rect actionTextBounds = new Rect();
            actionTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_large));
            actionTextPaint.getTextBounds(action, 0, action.length(), actionTextBounds);
            textWidth = findViewById(android.R.id.content).getWidth() - actionTextBounds.width();
        }

        // Show the error message in a dialog if it will take up more than 2 lines
        // of screen space.  Otherwise show it in a snackbar
        if (textBounds.width() > (textWidth * 2)) {
            // For example, a 1100 px message against 500 px of width exceeds 1000 and goes to a
            // dialog, while 900 px stays in the snackbar. Without an action a StatusDialog is
            // used; with one, an alert whose positive button calls the listener with a null view.
            if (!useAction) {
                StatusDialog statusDialog = new StatusDialog();
                Bundle extras = new Bundle();
                statusDialog.setArguments(extras);
                extras.putCharSequence(Intent.EXTRA_TEXT, message);
                statusDialog.show(getSupportFragmentManager(), "snackbar_text_dialog");
            } else {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder
                  .setMessage(message)
                  .setNegativeButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttoncancel_txt), null)
                  .setPositiveButton(action, (dialogInterface, i) -> listener.onClick(null))
                  .show();
            }
            return null;
        }

        // The snackbar comes from showSnackbarInView with its 7000 ms duration and is not yet
        // shown.
        Snackbar snackbar = showSnackbarInView(message, errorView);
        // Support multi-line snackbars for error messages
        int maxLines = 5;
        TextView textView = (TextView) snackbar.getView()
          .findViewById(R.id.snackbar_text);
        textView.setMaxLines(maxLines);

        if (useAction) {
            // The aliased action colour is used when present, and a null alias falls back to the
            // app tint colour resource.
            int actionTextColor = (ResourceProvider.instance.getColor(R.string.alias_global_snackbar_action_button_text_color_txt)) == null ?
              getResources().getColor(R.color.global_tintcolor_txt) : ResourceProvider.instance.getColor(R.string.alias_global_snackbar_action_button_text_color_txt).intValue();
            // The action view is reached as the first child of the snackbar view, which this code
            // casts to SnackbarContentLayout.
            SnackbarContentLayout snackbarAction =
              (SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0);
            snackbarAction.getActionView().setTextColor(actionTextColor);
            snackbar.setAction(action, listener);
        }
        snackbar.show();

        // The announcement targets the given view, or the content view when none was given.
        if (errorView == null)
            errorView = getContentView();
        PaymentJsonParser.announceDelayed(errorView, message, 2000L);

        return snackbar;

    }

    public void openSmartDashboardSection(String smartDashboardSection) {
        // Level 2258 is logged before either branch.
        Analytics.getReporter().logLevel(2258);
        // While the cached configuration is stale, it is loaded again with the right-sidebar
        // position instead of opening a section directly.
        if (App.instance.getListener().smartDashboardSections.stale) {
            loadSmartDashboard("right-sidebar");
        } else {
            // The dashboard activity opens only for a known section with at least one item; a
            // missing key or an empty section shows the no-widgets message.
            SectionGroup section =
              App.instance.getListener().smartDashboardSections.value.sections.get(smartDashboardSection);
            if (section != null && section.items.size() > 0) {
                Intent intent = new Intent(this, SmartDashboardActivity.class);
                intent
                  .putExtra("com.dortevik.extra.SECTION", smartDashboardSection);
                startActivity(intent);
            } else {
                showMessageSnackbar(
                  ResourceProvider.instance.getText(R.string.alias_smart_dashboard_no_available_widgets_txt));
            }
        }
    }

    public void routeToScreen(CallbackMarker key, Bundle extras) {
        NavigationTarget backHandler = getBackHandler();

        FragmentManager fragmentManager = getSupportFragmentManager();
        View contentView = getContentView();
        // The navigator returns options, and when enabled is set the credential dialog is shown
        // with options.label as its pending fragment; deliverResult opens that name on result code
        // 1.
        ConfigOptions options = ((Navigator) backHandler).navigateToKey(key, extras, fragmentManager, contentView);

        if (options.enabled) {
            showPendingFragment(options.label);
        }
    }

    /**
     * Navigates to a named component (fragment or activity).
     *
     * @param pendingFragment Screen Name to forward.
     * @param extras Any extra data for the screen.
     * @param forResult Whether the caller expects a result.
     */
    public void routeToNamedScreen(String pendingFragment, Bundle extras, boolean forResult) {
        NavigationTarget backHandler = getBackHandler();

        FragmentManager fragmentManager = getSupportFragmentManager();
        View contentView = getContentView();

        // This follows the same flow as routeToScreen, but targets a component by name and passes
        // forResult to the navigator.
        ConfigOptions options = ((Navigator) backHandler).navigateToComponent(pendingFragment, extras, forResult, fragmentManager, contentView);

        if (options.enabled) {
            showPendingFragment(options.label);
        }
    }

    /**
     * Asks the session handler to show its timeout prompt, passing the call manager.
     */
    public void resetSessionTimer() {
        ((SessionLogoutHandler) dormantManager).showTimeoutPrompt(getCallManager());
    }

    /**
     * @return Router that controls navigation in this activity.
     */
    public NavigationTarget getBackHandler() {
        return backHandler;
    }

    /**
     * Return the call manager instance which can be used to issue calls from this activity context.
     * @return Instance of RequestFragment that can be used to issue calls to SAMI.
     */
    public RequestFragment getCallManager() {
        return callManager;
    }

    /**
     * Get the view which represents the base container for an Activity UI:
     * the content frame if the layout has one, the window's content view otherwise.
     * @return View which represents the UI of this Activity, not including titlebars.
     */
    public View getContentView() {
        View content = findViewById(R.id.content_frame);
        if (content == null) {
            content = findViewById(android.R.id.content);
        }
        return content;
    }

    /**
     * Get the current controller.
     * @return Handler for SAMI data results.
     */
    public final ResultCallback getCurrentController() {
        // When no controller is set, a new DataDialogHandler is created on each such call and is
        // not stored.
        if (activeController.get() != null) {
            return activeController.get();
        } else {
            // In case there is no active controller, try to do the default thing.
            return new DataDialogHandler();
        }
    }

    public ParcelableKey<?> getEformResponse() {
        return eformResponse;
    }

    /**
     * Get the session monitoring handler for this activity.
     */
    public SessionHandler getDormantManager() {
        return dormantManager;
    }

    /**
     * Get the marketing event handler.
     */
    public MessageLauncher getEventHandler() {
        return eventHandler;
    }

    /**
     * Hide the soft keyboard if it is visible.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();

        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) { return; }

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void incrementPending() {
        // Changed only under pendingLock, as in decrementPending and hasPendingOperations.
        synchronized (pendingLock) {
            pendingOperations++;
        }
    }

    public boolean hasPendingOperations() {
        synchronized (pendingLock) {
            return pendingOperations > 0;
        }
    }

    public boolean hasShowingProgressDialog() {
        // Returns true when any tracked dialog is on screen, which stops showProgressDialog from
        // showing another.
        for (ProgressDialog dialog : progressDialogs.values()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hook for subclasses, called from markSessionStart.
     */
    public void onSessionStarted() {}

    public Snackbar showSnackbar(View errorTarget, String text) {
        // This goes through the measuring path without an action, so long text becomes a
        // StatusDialog and null is returned.
        return showSnackbarWithSettings(text, null, errorTarget);
    }

    /**
     * Show a Snackbar within the given view, or within the content view if none is given.
     */
    @SuppressLint("WrongConstant")
    public Snackbar showSnackbarInView(String message, View errorView) {
        // The snackbar is created but not shown; 7000 is passed as a custom duration in
        // milliseconds.
        errorView = (errorView != null) ? errorView : getContentView();
        return Snackbar.make(errorView, message, 7000);
    }

    public Snackbar showSnackbarWithClick(String message, String action, View.OnClickListener listener) {
        // A null view means the content view is used.
        return showSnackbarWithAction(message, action, listener, null);
    }

    public CredentialDialog showPendingIntentFragment(Intent intent,
                                                      Integer requestId,
                                                      Bundle options) {
        // Only non-null parts are stored, and deliverResult picks its replay branch by which keys
        // exist: all three, intent and code, or intent alone. With all three null, as from
        // onLoadStarted, the dialog has no pending work.
        Bundle extras = new Bundle();
        if (intent != null) {
            extras
              .putParcelable("com.dortevik.extra.PENDING_INTENT", intent);
        }
        if (requestId != null) {
            extras.putInt("com.dortevik.extra.REQUEST_CODE", requestId);
        }
        if (options != null) {
            extras.putParcelable("com.dortevik.extra.PENDING_OPTIONS", options);
        }

        return showDialogFragment(extras);
    }

    /**
     * Writes the bytes to a new file in the public downloads directory.
     *
     * @return The written file, or null if it could not be written.
     */
    public File saveBytesToDownloads(final byte[] data, final String baseName, final String mime) {
        // Files go to the shared Downloads directory under createTempFile naming, which is the
        // base name, a generated number, then the extension from the MIME type; application/pdf
        // gives document, digits, then .pdf.
        File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdir returns true only when this call created the directory, so the cleanup below
        // removes the directory only in that case.
        boolean targetDirCreated = baseDir != null && baseDir.mkdir();
        final File result;
        try {
            final String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            // A MIME type with no known extension gives a null suffix, which makes createTempFile
            // use .tmp.
            if (ext != null) {
                result = File.createTempFile(baseName, "." + ext, baseDir);
            } else {
                result = File.createTempFile(baseName, null, baseDir);
            }
        } catch (IOException e) {
            if (targetDirCreated) {
                baseDir.delete();
            }
            return null;
        }
        // try-with-resources closes the stream on both paths; a failed write deletes the partial
        // file and returns null.
        try (final BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(result))) {
            stream.write(data);
        } catch (IOException e) {
            result.delete();
            if (targetDirCreated) {
                baseDir.delete();
            }
            return null;
        }
        return result;
    }

    @Override
    public void onComplete() {
        // Each completion lowers the count, and dialogs close only when none remain; two started
        // requests keep the dialog up until the second completes.
        decrementPending();

        if (!hasPendingOperations()) {
            dismissAllProgressDialogs();
        }
    }

    @Override
    public void onErrorDismissed(int requestCode) {}

    @Override
    public void onRequestStarted(int requestCode, int progressDialogType) {
        showRequestProgress(requestCode, progressDialogType);
    }

    @Override
    public void showRequestProgress(int requestCode, int progressDialogType) {
        // Request code 99906 neither shows progress nor raises the pending count.
        if (requestCode == 99906) {
            return;
        }
        // The count rises even when showProgressDialog skips because a dialog is already showing,
        // so overlapping requests share one dialog until the last completes.
        showProgressDialog(progressDialogType);
        incrementPending();
    }

    /**
     * Callbacks from the dialog.  Should not be called by consumer code.
     *
     * @param requestId  Id of the finished request.
     * @param resultCode Result of the request.
     * @param data       Data of the result.
     */
    @Override
    public void onResult(int requestId, int resultCode, Bundle data) {
        // SamiData in the bundle goes to the current controller first, whatever the request id;
        // data must be non-null.
        SamiData samiData = (SamiData) data.getSerializable("com.dortevik.intent.extra.SAMI_DATA");
        if (samiData != null) {
            deliverSamiData(samiData);
        }
        switch (requestId) {
            case 1004:
            case 7604:
            case 4375:
            case 4376: {
                // For these four ids, success with a MIME type extra opens save dialog 205 with
                // the whole bundle as its args and skips any message. Otherwise MESSAGE is
                // preferred over EXTRA_TEXT, and blank text shows nothing; a non-null but blank
                // MESSAGE suppresses EXTRA_TEXT as well.
                if (resultCode == 200) {
                    String alertMessage =
                        data.getString("com.dortevik.intent.extra.MESSAGE");
                    String requestData =
                        data.getString(Intent.EXTRA_TEXT);
                    if (data.getString("com.dortevik.intent.extra.MIME_TYPE") != null) {
                        showDialog(205, data);
                        break;
                    }

                    if (alertMessage != null) {
                        if (alertMessage.trim().length() > 0) {
                            showMessageSnackbar(data.getString("com.dortevik.intent.extra.MESSAGE"));
                        }
                    } else {
                        if (requestData != null && requestData.trim().length() > 0) {
                            showMessageSnackbar(data.getString(Intent.EXTRA_TEXT));
                        }
                    }
                } else if (resultCode == 201) {
                    // Result code 201 shows EXTRA_TEXT as an error dialog.
                    showErrorMessage(data.getString(Intent.EXTRA_TEXT));
                }
                break;
            }
            case 55555:
                // The flag is cleared before the result code is checked, so loadSmartDashboard can
                // issue a new request after any outcome.
                getIntent().putExtra("com.dortevik.extra.SMART_DASHBOARD_CONFIGURATION_PENDING_LOADING", false);
                switch (resultCode) {
                    case 200:
                        if (getIntent()
                          .hasExtra("com.dortevik.extra.SMART_DASHBOARD_POSITION_ID")) {
                            openSmartDashboardSection(
                              getIntent().getStringExtra("com.dortevik.extra.SMART_DASHBOARD_POSITION_ID"));
                        }
                        break;
                    case 201:
                        showErrorMessage(data.getString(Intent.EXTRA_TEXT));
                        break;
                    default:
                        break;
                }
                break;
            case 99901:
            case 99902:
            case 99903:
            case 99904:
            case 99905:
                // Ids 99901 to 99905 all record the wearable, whatever the result code.
                DortevikWearableService.saveRecognizedWearable();
                break;
            default:
                break;
        }
    }

    /**
     * Applies a color scheme to SwipeRefreshLayout in
     * order to indicate refreshing when pulled down
     */
    public void applyRefreshColors(SwipeRefreshLayout layout) {
        layout.setColorSchemeResources(R.color.global_tintcolor_txt);
    }

    public void setActiveController(ResultCallback controller) {
        // A new weak reference is made on each call, and passing null clears the controller so
        // getCurrentController falls back.
        activeController = new WeakReference<>(controller);
    }

    @Override
    public void onEformDialog(EformDialogFragment dialogFragment) {
        // All progress dialogs close when an eform dialog appears.
        dismissAllProgressDialogs();
    }

    /**
     * Passes SAMI data on to the current controller.
     */
    public void deliverSamiData(SamiData samiData) {
        getCurrentController().onResult(samiData);
    }

    @Override
    public void onResponse(SamiCall samiCall, BaseResponse resultData) {
        // Responses are handed to ResultDispatcher together with this activity.
        ResultDispatcher.dispatch(this, samiCall, resultData);
    }

    public void showMarketingMessage(Alert.Placement placement) {
        ((MarketingMessageLauncher)getEventHandler()).launchMessage(placement);
    }

    public void showNamedFragment(String pendingFragment, Bundle extras) {
        routeToNamedScreen(pendingFragment, extras, false);
    }

    public void showErrorDialog(String message, boolean persistent) {
        // Passes -1 as the error code.
        showErrorDialogWithCode(message, persistent, -1);
    }

    public void showErrorDialogWithCode(String message, boolean persistent, int errorCode) {
        try {
            final ErrorDialog errorDialog = ErrorDialog.newInstance(message, persistent, errorCode);
            // Showing through the fragment manager can throw IllegalStateException, for example
            // after state has been saved; in that case no dialog appears and nothing is reported.
            errorDialog.show(getSupportFragmentManager(), "errorDialogFragment");
        } catch (IllegalStateException e) {
            // ignore exception , do nothing.
        }
    }

    public boolean checkAccess(PermissionType type, int requestCode) {
        return PermissionManager.checkAccess(this, type, requestCode);
    }

    /**
     * Show a message Snackbar, optionally with a shortcut to the application's settings.
     */
    public Snackbar showSettingsSnackbar(String message, boolean withSettings) {
        Intent intent;
        if (withSettings) {
            // The package: URI with this app's package name opens this app's own details page in
            // settings.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
              Uri.parse(
                new StringBuilder()
                  .append("package:")
                  .append(getApplicationContext().getPackageName()).toString()));
        } else {
            intent = null;
        }

        return showSnackbarWithSettings(message, intent, null);
    }

    /**
     * Shows the credential dialog with a fragment to open afterwards.
     *
     * @param pendingFragment Fragment Name to navigate to.
     */
    public CredentialDialog showPendingFragment(String pendingFragment) {
        Bundle extras = new Bundle();
        // deliverResult opens this name through showNamedFragment on result code 1.
        extras.putString("com.dortevik.extra.PENDING_FRAGMENT", pendingFragment);
        return showDialogFragment(extras);
    }

    /**
     * Called after SAMI content has been loaded.
     */
    public void onContentReady(Bundle savedState) {}

    /**
     * Show a snackbar using the current content view.
     *
     * @param message Message to show.
     * @return Snackbar that was created.
     */
    public Snackbar showSnackbarMessage(String message) {
        return showSnackbarInView(message, null);
    }

    /**
     * Shows the credential dialog without a pending request.
     */
    @Override
    public void onLoadStarted() {
        // All-null arguments give the credential dialog empty extras.
        showPendingIntentFragment((Intent) null, (Integer) null, (Bundle) null);
    }

    /**
     * Receives the request data of a finished pending request.
     *
     * @param data The request data.
     */
    public void onRequestDataReceived(Bundle data) {}

    /**
     * @return Observable of the result codes delivered to this activity.
     */
    @Override
    public Observable<Integer> observeRequestId() {
        return resultSubject;
    }

    /**
     * showProgressDialog can be used to show a specific progress dialog, based by
     * a type constant, unless a progress dialog is already showing.
     *
     * @param type Indicator of the progress dialog.
     */
    public void showProgressDialog(int type) {
        // Only one progress dialog shows at a time, so a request made while one is showing is
        // ignored. The map keeps the type so onSaveInstanceState can record it.
        if (!hasShowingProgressDialog()) {
            final ProgressDialog dialog = createProgressDialog(type);
            if (dialog != null) {
                progressDialogs.put(type, dialog);
                dialog.show();
            }
        }
    }

    public void showMessage(String message) {
        showMessageSnackbar(message);
    }

    public void showErrorMessage(String message) {
        showErrorDialog(message, false);
    }

    @Override
    public void finish() {
        // The transition is overridden after super.finish so it applies to this exit; the
        // springboard and splash screens use the app-finish pair.
        super.finish();

        if (this instanceof SpringboardActivity || this instanceof SplashScreen) {
            overridePendingTransition(
                    R.anim.app_finish_in,
                    R.anim.app_finish_out);
        } else {
            overridePendingTransition(
                    R.anim.activity_fade_in,
                    R.anim.activity_slide_right_out);
        }
    }

    /**
     * Show a persistent and modal
     * dialog. Activities can use this when needing
     * an interactive error. (e.g. Re-login)
     *
     * @param message Message to show.
     */
    public void showPersistentError(String message) {
        showErrorDialog(message, true);
    }

    public Snackbar showMessageSnackbar(String message) {
        return showSettingsSnackbar(message, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a finishing activity releases the eform response and dismisses its dialogs; a
        // destroy that is not finishing returns here.
        if (!isFinishing()) {
            return;
        }
        ParcelableKey<?> response = this.eformResponse;
        if (response != null) {
            ((ObjectKey) response).remove();
        }
        dismissAllProgressDialogs();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dormantReceiver);
    }

    @Override
    public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
        // Results are handed to PermissionManager, and super is not called here.
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Dialogs are rebuilt into the map for the saved types but not shown.
        if (savedInstanceState.containsKey("com.dortevik.extra.PROGRESS_DIALOG_IDS")) {
            for (int dialogType : savedInstanceState.getIntegerArrayList(
                    "com.dortevik.extra.PROGRESS_DIALOG_IDS")) {
                progressDialogs.put(dialogType, createProgressDialog(dialogType));
            }
        }
        activeSessionOnResume = savedInstanceState.getBoolean("com.dortevik.extra.ACTIVE_SESSION_ON_RESUME");
        eformResponse = (ParcelableKey<?>) savedInstanceState.getParcelable("com.dortevik.extra.EFORM_RESPONSE");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The types are recorded first, then every dialog is dismissed and the map cleared, so no
        // progress dialog window remains open from this instance.
        outState.putIntegerArrayList(
                "com.dortevik.extra.PROGRESS_DIALOG_IDS",
                new ArrayList<>(progressDialogs.keySet()));

        dismissAllProgressDialogs();

        outState.putBoolean("com.dortevik.extra.ACTIVE_SESSION_ON_RESUME", activeSessionOnResume);
        outState.putParcelable("com.dortevik.extra.EFORM_RESPONSE", eformResponse);
    }

    @Override
    public ComponentName startService(Intent intent) {
        // An intent with a progress-dialog extra shows that dialog before the service starts, and
        // one without the extra shows none.
        if (intent.hasExtra("com.dortevik.extra.PENDING_SERVICE_PROGRESS_DIALOG_ID")) {
            showProgressDialog(intent.getIntExtra("com.dortevik.extra.PENDING_SERVICE_PROGRESS_DIALOG_ID", 104));
        }
        return super.startService(intent);
    }

    public void decrementPending() {
        synchronized (pendingLock) {
            // Lowered only under the lock; onComplete checks hasPendingOperations afterwards.
            pendingOperations--;
        }
    }

    public void dismissAllProgressDialogs() {
        for (ProgressDialog dialog : progressDialogs.values()) {
            // Null entries are skipped, and the map is cleared even of dialogs that are not
            // showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        progressDialogs.clear();
    }

    /**
     * Log the user out through the session handler.
     */
    public void endSession()
    {
        ((SessionLogoutHandler) dormantManager).logoutUser(this, getCallManager());
    }
}
