/*
 * Prepares the app at start-up and routes the user to the next screen. onContentReady checks
 * Google Play Services, starts the token service, creates a notification channel and sends
 * FetchRouteInfoTask through the call manager. onResult fills the static ResourceProvider instance
 * and AppGlobals.config from the returned route info. It then either requests the marketing
 * configuration or moves on to login or the springboard. proceedToNextScreen, launchAfterLogin and
 * launchLandingScreen choose the destination from intent extras and shared singletons, and
 * proceedToNextScreen also sets the DormantMonitor timeouts. The fields paused, readyToProceed and
 * progressBarVisible carry state between these callbacks.
 */
package com.dortevik.app.login.splashscreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.App;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.app.marketingmessage.MarketingMessagesActivity;
import com.dortevik.model.notifications.FirebaseTokenGenerator;
import com.dortevik.pioneer.R;

import app.api.request.CreateSmartTextSessionTask;
import app.api.request.FetchRouteInfoTask;
import app.api.request.LoyaltyLoginTask;
import app.api.request.MarketingConfigRequest;
import app.alias.ResourceProvider;
import app.core.AppGlobals;
import app.account.Account;
import app.payments.model.alerts.Alert;
import app.payments.model.prompt.ImageBundle;
import app.session.DormantMonitor;
import app.shortcuts.ShortcutItem;
import app.accountdetails.transactions.AccountDetailsFragment;
import app.ui.base.AppShortcuts;
import app.ui.base.BaseActivity;
import app.ui.base.SessionLogoutHandler;
import app.branding.StartScreenManager;
import app.sync.interval.SyncInterval;
import app.res.Analytics;
import app.res.AutoLoginPreferences;
import app.res.LoginType;
import app.res.LoginTypeManager;
import app.res.ShortcutPublisher;
import app.util.StringUtils;

import java.util.List;

/**
 * Launcher activity that fetches the routing information, builds the URLs used during the
 * session from it and then proceeds to the next screen.
 */
public class SplashScreen extends BaseActivity {

    /**
     * Controls the behavior of the widgets used for viewing log
     * output.
     */
    public boolean consoleEnabled = false;

    /**
     * Controls the delay between initialization and proceeding to the
     * next screen.
     */
    public int proceedDelayMs = 1000;

    /**
     * Toggled by the console button. While true, proceedToNextScreen does nothing and a 200 answer
     * to request 1007 does not proceed; unpausing after readyToProceed is set proceeds at once.
     */
    public boolean paused;

    /**
     * Set when request 1007 answers 200, so a later unpause from the console button knows it may
     * proceed.
     */
    public boolean readyToProceed;

    /**
     * The console views are looked up only when consoleEnabled is true and stay null otherwise, so
     * every use must check consoleEnabled first, as logConsole does.
     */
    public CoordinatorLayout consoleView;

    public TextView consoleText;

    public FloatingActionButton consoleFab;

    /**
     * The progress bar visibility state must be persisted.
     */
    public boolean progressBarVisible;

    /**
     * Assigned only on API 26 and up, and only when no notifications are active at start-up.
     */
    public NotificationChannel mChannel;

    @Override
    public void onContentReady(final Bundle savedInstanceState) {
        setContentView(R.layout.splash);
        getWindow().setBackgroundDrawableResource(R.drawable.splash_image_bitmap);

        // Ends up true only when Play Services reports SUCCESS, and gates the token service start
        // below.
        boolean resumed = false;

        progressBarVisible = false;

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultGPS = apiAvailability.isGooglePlayServicesAvailable(SplashScreen.this);
        if (resultGPS != ConnectionResult.SUCCESS) {
            // A resolvable error shows the Play Services dialog with request code 9000; an
            // unresolvable one finishes the activity.
            if (apiAvailability.isUserResolvableError(resultGPS)) {
                apiAvailability.getErrorDialog(SplashScreen.this, resultGPS, 9000)
                               .show();
            }
            else {
                finish();
            }
            resumed = false;
        }
        else {
            resumed = true;
        }
        if (resumed) {
            startService(new Intent(SplashScreen.this, FirebaseTokenGenerator.class));
        }


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String path = getString(R.string.default_notification_channel_id);
            String name = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager;
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is created only when the app has no active notifications.
                if (notificationManager.getActiveNotifications().length == 0) {
                    mChannel = new NotificationChannel(path, name, NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.GREEN);
                    mChannel.enableVibration(true);
                    mChannel.canShowBadge();
                    // This raises the importance to HIGH after the constructor set DEFAULT, and it
                    // runs before createNotificationChannel, so the channel is registered as HIGH.
                    mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(mChannel);
                }
        }

        // A launch from a notification while the session is not dismissed skips the route fetch
        // and goes straight to the post-login destination.
        if (getIntent().getAction() != null &&
                getIntent().getAction().equals("com.dortevik.intent.action.ACTION_LAUNCH_FROM_NOTIFICATION") &&
                !AppGlobals.config.session.isDismissed()) {
            launchAfterLogin();
            return;
        }
        else if (savedInstanceState != null) {
            // A recreated activity returns here and does not send a second route request; the
            // progress flag comes back through onRestoreInstanceState.
            return;
        }

        if (this.consoleEnabled) {
            this.consoleView = findViewById(R.id.console_view);
            this.consoleView.setVisibility(View.VISIBLE);
            this.consoleText = findViewById(R.id.console_text);
            this.consoleFab = findViewById(R.id.console_fab);
            this.consoleFab.setColorFilter(Color.WHITE);
            final AnimatedVectorDrawableCompat playAnimation  = AnimatedVectorDrawableCompat.create(this, R.drawable.playtopause_anim);
            final AnimatedVectorDrawableCompat pauseAnimation = AnimatedVectorDrawableCompat.create(this, R.drawable.pausetoplay_anim);
            // The button toggles paused, swaps in the matching animated icon and starts it.
            // Unpausing after the route is ready calls proceedToNextScreen at once.
            this.consoleFab.setImageDrawable(this.paused ? playAnimation : pauseAnimation);
            this.consoleFab.setOnClickListener(v -> {
                this.paused = !this.paused;
                this.consoleFab.setImageDrawable(!this.paused ? playAnimation : pauseAnimation);
                ((Animatable2Compat) this.consoleFab.getDrawable()).start();
                if (!this.paused && this.readyToProceed) {
                    this.proceedToNextScreen();
                }
            });
        }

        // Saved across recreation in onSaveInstanceState and cleared by the onResult cases that
        // end a request.
        this.progressBarVisible = true;

        // These go only to the console and do nothing when it is disabled.
        this.logConsole("Route: bank-80");
        this.logConsole("Route URL: https://routing.example/route/bank-80/android.json");

        getCallManager().loadRequest(false, new FetchRouteInfoTask(), false);
    }

    /**
     * Handles request results by request code; unknown request codes and unhandled response codes
     * fall through without any action.
     */
    @Override
    public void onResult(final int requestCode, int responseCode, final Bundle result) {
        super.onResult(requestCode, responseCode, result);
        switch (requestCode) {
            // On 200, proceeds at once when the console is off. With the console on and not
            // paused, it waits proceedDelayMs, 1000 ms by default. When paused, it waits for the
            // console button. A 201 shows the error text carried in EXTRA_TEXT.
            case 1007:
                this.progressBarVisible = false;
                if (responseCode == 200) {
                    this.readyToProceed = true;
                    if (!this.consoleEnabled || !this.paused) {
                        if (this.consoleEnabled) {
                            new Handler().postDelayed(this::proceedToNextScreen, this.proceedDelayMs);
                        }
                        else {
                            this.proceedToNextScreen();
                        }
                    }
                }
                else if (responseCode == 201) {
                    this.showSlidingError(result.getString(Intent.EXTRA_TEXT));
                }
                break;
            case 1008:
                this.progressBarVisible = false;
                if (responseCode == 200) {
                    // The route info arrives as a serialized ImageBundle under the ROUTE_INFO key.
                    final ImageBundle routeInfo = (ImageBundle) result.getSerializable("com.dortevik.intent.extra.ROUTE_INFO");

                    this.logConsole("Org ID: "           + routeInfo.label);
                    this.logConsole("SAMI Version: "     + routeInfo.mimeType);
                    this.logConsole("Content URL: "      + routeInfo.front);
                    this.logConsole("Org. Feature URL: " + routeInfo.back);
                    this.logConsole("Image URL: "        + routeInfo.signature);
                    this.logConsole("HTML URL: "         + routeInfo.selfie);
                    this.logConsole("SAMI URL: "         + routeInfo.thumbnail);
                    // This uses the same derivation as jsonBaseUri below, so both must change
                    // together.
                    this.logConsole("Base Interface URL: " +
                            routeInfo.thumbnail.buildUpon()
                                                       .appendEncodedPath("securedappservices")
                                                       .build()
                                                       .toString());
                    this.logConsole("WebView URL: " + routeInfo.document);

                    /* Set routing information on ResourceProvider's static instance.   */
                    final ResourceProvider instance = ResourceProvider.instance;
                    // Route fields map to ResourceProvider by meaning, not by name. front is
                    // the base URI, back the asset one, signature images, selfie
                    // text, thumbnail the SAMI files and document the web pages.
                    instance.setBaseUri(routeInfo.front);
                    instance.assetUri = routeInfo.back;
                    // The image prefix is kept as a String copy of the same URI that becomes
                    // imageUri.
                    AppGlobals.config.imagePrefix = routeInfo.signature.toString();
                    instance.imageUri = routeInfo.signature;
                    instance.stringUri = routeInfo.selfie;
                    instance.fileUri = routeInfo.thumbnail;
                    // The JSON base is the file URI with one more encoded path segment: a file URI
                    // ending in "files" gives one ending in "files/securedappservices".
                    instance.jsonBaseUri =
                            instance.fileUri.buildUpon()
                                    .appendEncodedPath(
                                        "securedappservices").build();
                    instance.fontUri = routeInfo.document;
                    AppGlobals.config.org = routeInfo.label;
                    AppGlobals.config.versionString = routeInfo.mimeType;

                    // A launcher-category start that is not the task root finishes here, after the
                    // routing data is already stored. Any other start clears the current session
                    // through the dormant manager.
                    if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
                        this.finish();
                    }
                    else {
                        final SessionLogoutHandler manager = (SessionLogoutHandler) getDormantManager();
                        manager.clearSession();
                    }

                    //set version number TextView
                    final TextView versionNumber = findViewById(R.id.version_number);

                    // The label shows "Version " plus the package's versionName; if the package
                    // info cannot be found, the label is hidden.
                    try {
                        String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_splash_versionlabeltextcolor_txt,
                                                        versionNumber);

                        versionNumber.setText(String.format("Version %s", version));
                    }
                    catch (PackageManager.NameNotFoundException e) {
                        versionNumber.setVisibility(View.GONE);
                    }

                    final Intent launchIntent = this.getIntent();

                    // Missing SAMI resources or an IS_RESTARTING extra send the marketing
                    // configuration request for the current segment. The guard passes on this path
                    // because the progress flag was just cleared, and it stops a second request
                    // while one is shown as running.
                    if (ResourceProvider.instance
                                        .samiResources == null ||
                            launchIntent.getBooleanExtra("IS_RESTARTING", false)) {
                        if (!this.progressBarVisible && !this.isFinishing()) {
                            Analytics.getReporter().logLevel(1085);
                            this.progressBarVisible = true;

                            getCallManager().loadRequest(false, new MarketingConfigRequest(AppGlobals.config.getSegment()), false);
                        }
                    }
                    else if (!this.isFinishing()) {
                        // Whether a session is active picks between the login flow and the
                        // springboard.
                        if (App.isSessionActive()) {
                            this.startLoginOrSpringboard(true);
                        }
                        else {
                            this.startLoginOrSpringboard(false);
                        }
                    }
                }
                else if (responseCode == 201) {
                    this.showSlidingError(result.getString(Intent.EXTRA_TEXT));
                }
                break;
            // On 200, goes to the post-login destination; on 201, goes to the springboard. Other
            // response codes only hide the progress flag.
            case 99901:
            case 99903:
                this.progressBarVisible = false;
                switch (responseCode) {
                    case 200:
                        this.launchAfterLogin();
                        break;
                    case 201:
                        this.startLoginOrSpringboard(false);
                        break;
                }
                break;
            // Stores the response code as a string in the Account token; a 201 also stores the
            // EXTRA_TEXT message as the stamp. The progress flag is left unchanged here.
            case 8807:
                switch (responseCode) {
                    case 200:
                        Account.getInstance().token = "200";
                        break;

                    case 201:
                        final String txt = result.getString(Intent.EXTRA_TEXT);
                        Account.getInstance().token = "201";
                        Account.getInstance().stamp = txt;
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Request 1 is the marketing messages screen started by proceedToNextScreen, and request 2 is
     * the screen started by launchAfterLogin or launchLandingScreen. resultCode is not read for
     * either. Both return early while SAMI resources are missing.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                if (ResourceProvider.instance
                                    .samiResources == null) {
                    return;
                }
                if (App.isSessionActive()) {
                    this.startLoginOrSpringboard(true);
                }
                else {
                    this.startLoginOrSpringboard(false);
                }
                break;
            // When the screen started for request 2 returns, this activity finishes.
            case 2:
                if (ResourceProvider.instance
                                    .samiResources == null) {
                    return;
                }

                this.finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void showRequestProgress(final int requestCode, final int progressDialogType) {
        // Requests 1007 and 1008 show no progress dialog. onResult shows a sliding error for their
        // 201 responses.
        if (requestCode != 1007 && requestCode != 1008) {
            super.showRequestProgress(requestCode, progressDialogType);
        }
    }

    /**
     * Proceeds to the next screen unless the console is paused, and updates the dormant
     * timeouts.
     */
    public final void proceedToNextScreen() {
        // The whole body is skipped while paused; the console button calls it again after
        // unpausing.
        if (!this.paused) {
            SyncInterval syncInterval = SyncInterval.fromPreferences(this);
            // Dynamic shortcuts are published only on API 25 and up when background sync is
            // disabled, and only if filtering leaves at least one shortcut.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 &&
                    syncInterval == SyncInterval.DISABLED) {
                List<ShortcutItem> shortcuts = ShortcutItem.filterAndSort(AppShortcuts.SHORTCUTS);

                if (shortcuts.size() > 0) {
                    Context context = getApplicationContext();
                        ShortcutPublisher.publishDynamicShortcuts(context, shortcuts);
                }
            }

            LoginTypeManager typeManager = new LoginTypeManager(this);
            // Fingerprint login needs a secure keyguard, so without one the stored login type is
            // reset to DEFAULT before any login screen opens.
            if (typeManager.getCurrentLoginType() == LoginType.FINGERPRINTLOGIN && !typeManager.fingerprintManager.isKeyguardSecure()) {
                //if the phone doesn't have a secure screen lock set up, set fp login to default.
                typeManager.setLoginType(LoginType.DEFAULT);
            }

            Intent intent = MarketingMessagesActivity.createIntent(ResourceProvider.instance
                                                                                   .samiResources, Alert.Placement.MAIN_OPTIONS, true);
            // When a marketing message intent exists, it is started for request 1 and
            // onActivityResult does the routing afterwards. When there is none, the routing
            // happens here.
            if (intent != null) {
                this.startActivityForResult(intent, 1);
            }
            else if (App.isSessionActive()) {
                this.startLoginOrSpringboard(true);
            }
            else {
                this.startLoginOrSpringboard(false);
            }
            // The dormant timeout resource is in minutes and is converted to ms with a floor of
            // two minutes. 5 gives 300000 ms, a warning at 240000 and a block at 180000. 1 is
            // raised to 120000, giving a warning at 60000 and a block at 0, so the floor keeps the
            // block delay from going negative.
            int dormantMinutes = ResourceProvider.instance
                                                 .getInteger(R.string.alias_global_dormant_timeout);

            long newTimeoutMs = dormantMinutes * 60L * 1000L;
            if (newTimeoutMs < 120000L) {
                newTimeoutMs = 120000L;
            }
            DormantMonitor.dormantDelayMs = newTimeoutMs;
            DormantMonitor.warningDelayMs = DormantMonitor.dormantDelayMs - 60000L;
            DormantMonitor.blockDelayMs = DormantMonitor.dormantDelayMs - 120000L;
        }
    }

    /**
     * Appends the message to the console text view. The message is only displayed if the
     * console is enabled.
     *
     * @param message The message to add to the log output.
     */
    public final void logConsole(final String message) {
        // consoleText exists only when the console is enabled, so this check also keeps the append
        // from running without a view.
        if (this.consoleEnabled) {
            this.consoleText.append("\n\n" + message);
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the progress flag under the same key that onSaveInstanceState writes.
        this.progressBarVisible = savedInstanceState.getBoolean("com.dortevik.intent.extra.PROGRESS_BAR_VISIBILITY");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("com.dortevik.intent.extra.PROGRESS_BAR_VISIBILITY", this.progressBarVisible);
    }

    /**
     * A selected start screen leads to the landing screen, with an optional loyalty request sent
     * first when the loyalty flag is set. Otherwise a shortcut dialog opens the springboard, a
     * resolvable launch intent is started, or the dashboard opens.
     */
    public final void launchAfterLogin() {
        StartScreenManager manager = StartScreenManager.getInstance();
        if (manager.userSelected) {
            //load the loyalty points if applicable
            if (ResourceProvider.instance.getBoolean(R.string.alias_is_buzz_points_enabled, false)) {
                getCallManager().loadRequest(false, new LoyaltyLoginTask(), true);
            }
            launchLandingScreen();
        }
        else {
            //get the dialog requested from a shortcut
            String dialogToLaunchIntent = getIntent()
                    .getStringExtra("com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN");

            if (dialogToLaunchIntent != null) {
                //user is not logged in so start SpringBoard
                Intent sb_intent = SpringboardActivity.createIntent();
                sb_intent.putExtra("com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN", dialogToLaunchIntent);

                startActivity(sb_intent);
            }
            else {
                Intent intent = getIntent().getParcelableExtra("com.dortevik.intent.extra.INTENT_TO_LAUNCH_AFTER_LOGIN");
                // The saved intent is started only if it resolves to an activity in this app's own
                // package; it is then pinned to that component.
                if (intent != null && resolveOwnActivity(intent)) {
                    this.startActivityForResult(intent, 2);
                }
                else {
                    final String fragmentTag = getIntent()
                            .getStringExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN");

                    // An explicit fragment tag wins; without one, the target of the default start
                    // screen's config is used.
                    final String transaction = fragmentTag != null ? fragmentTag :
                            manager.getConfig(manager.defaultScreen())
                                   .target;

                    Intent launchIntent = new Intent(this, DashboardActivity.class);

                    launchIntent.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);

                    // Precedence is fragment shortcut, then activity shortcut, then the chosen
                    // fragment tag, so FRAGMENT_TO_LAUNCH_AFTER_LOGIN is set only when neither
                    // shortcut extra is present.
                    if (getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
                        launchIntent.putExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                                              getIntent().getStringExtra(
                                                  "com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
                    }
                    else if (getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
                        launchIntent.putExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                                              getIntent().getStringExtra(
                                                  "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
                    }
                    else {
                        launchIntent.putExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN", transaction);
                    }
                    this.startActivityForResult(launchIntent, 2);
                }
            }
        }
    }

    /**
     * Resolves the intent to an activity of this application and binds it to that component.
     *
     * @return whether the intent targets an activity of this application
     */
    private boolean resolveOwnActivity(final Intent intent) {
        // Clearing the selector makes resolution use only the intent's own fields. Setting the
        // resolved component afterwards binds the started intent to the exact activity that passed
        // the package check.
        intent.setSelector(null);
        final ComponentName component = intent.resolveActivity(getPackageManager());
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            return false;
        }
        intent.setComponent(component);
        return true;
    }

    /**
     * An active session starts the login flow and keeps this activity open. Otherwise the
     * springboard opens with the first present extra in the order dialog, fragment shortcut,
     * activity shortcut, and this activity finishes.
     */
    public void startLoginOrSpringboard(boolean isSessionActive) {
        if (isSessionActive) {
            startLoginFlow();
        }
        else {
            Intent intent;
            String dialogToLaunchIntent = getIntent().getStringExtra("com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN");
            if (dialogToLaunchIntent != null) {
                intent = SpringboardActivity.createIntent();
                intent.putExtra("com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN", dialogToLaunchIntent);
            }
            else {
                String fragmentFromShortcut = getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN");
                if (fragmentFromShortcut != null) {
                    intent = SpringboardActivity.createIntent().putExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                                                                     getIntent().getStringExtra(
                                                                         "com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
                }
                else {
                    String activityFromShortcut = getIntent().getStringExtra(
                        "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN");
                    if (activityFromShortcut != null) {
                        intent = SpringboardActivity.createIntent().putExtra(
                            "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                            getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
                    }
                    else {
                        intent = SpringboardActivity.createIntent();
                    }
                }
            }
            this.startActivity(intent);
            this.finish();
        }
    }

    /**
     * Sends the session request with the stored auto-login token and marks the progress flag as
     * visible while it runs.
     */
    public final void startLoginFlow() {
        Analytics.getReporter().logLevel(1336);
        this.progressBarVisible = true;

        final String token = new AutoLoginPreferences(this).getAutoLoginToken();
        this.getCallManager().loadRequest(false, new CreateSmartTextSessionTask(token), false);
    }

    /**
     * With no shortcut dialog, the dashboard opens only when the current start screen's config has
     * a target; otherwise nothing is started.
     */
    public void launchLandingScreen() {

        Analytics.getReporter().logLevel(1846);

        final String dialogToLaunchIntent = this.getIntent().getStringExtra("com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN");
        if (dialogToLaunchIntent == null) {
            final StartScreenManager manager = StartScreenManager.getInstance();
            final boolean            isReady = manager.getConfig(manager.currentScreen)
                                                      .target != null;

            if (isReady) {
                final String nextActivity = StartScreenManager.getInstance()
                                                              .resolveLandingTarget();
                final Intent intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
                final String targetScreen;
                // When no landing target resolves, account details are shown and the warning extra
                // tells the dashboard to show its warning.
                if (nextActivity != null) {
                    targetScreen = nextActivity;
                }
                else {
                    //no landing target: fall back to the account details screen with the buzz points warning
                    targetScreen = AccountDetailsFragment.TAG;
                    intent.putExtra("com.dortevik.extra.STARTSCREEN_TELVILIA_WARNING", true);
                }
                //check if we should immediately launch a specific fragment
                if (getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
                    intent.putExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                                    getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
                }
                //check if we should immediately launch a specific activity
                else if (getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
                    intent.putExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                                    getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
                    Intent spItent = SpringboardActivity.createIntent().putExtra(
                        "com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN",
                        intent.getStringExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN")).setAction(Intent.ACTION_VIEW);
                    startActivity(spItent);
                }
                else {
                    intent.putExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN", targetScreen);
                }
                this.startActivityForResult(intent, 2);
            }
        }
        else {
            // A pending shortcut dialog sends the user to the springboard with that dialog, and no
            // dashboard is started.
            Intent intent = SpringboardActivity.createIntent();
            intent.putExtra("com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN",
                            this.getIntent().getStringExtra("com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN"));
            this.startActivity(intent);
        }
    }
}
