/*
 * Robolectric tests that drive the app's widget, push-token, watch, shutdown-alarm and inactivity
 * paths through real app code, with a test server reached through BankTestSupport. App.instance,
 * AppGlobals, ResourceProvider.instance and the static WatchLink.sent list live for the whole
 * process, so some tests clear or restore parts of that state before or after they rely on it. Two
 * shadows, enabled per test with @Config, replace ActivityManager's process-memory query and the
 * Wearable message client. Small helpers switch on feature flags, store an auto-login token, probe
 * whether the server still knows a session, and read the intent held by the next scheduled alarm.
 */
package com.dortevik;

import static com.dortevik.BankTestSupport.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.app.register.RegisterActivity;
import com.dortevik.app.wear.DortevikWearableService;
import com.dortevik.model.notifications.FirebaseTokenGenerator;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.balance.BalanceWidgetProvider;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.MessageOptions;
import com.google.android.gms.wearable.Wearable;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.account.model.Transaction;
import app.alias.ResourceProvider;
import app.api.request.CreateSessionTask;
import app.api.request.RefreshSessionTask;
import app.core.AppGlobals;
import app.res.AutoLoginPreferences;
import app.session.DormantMonitor;
import text.format.MoneyFormats;

/** The widget and background-service jobs (93, 94, 96, 97, 98, 99). */
@RunWith(RobolectricTestRunner.class)
public class WidgetsServicesJobsTest {

    /** Switches on CMS feature flags, as a bank's content does. */
    private static void flags(String... names) {
        // Each name is put into the shared boolean map as true, and nothing here sets one back to
        // false, so a flag stays on for the rest of the process.
        for (String name : names) {
            ResourceProvider.instance.samiResources.booleans.put(name, true);
        }
    }

    /** Signs in and keeps the session's auto-login token, as job 10 needs it stored; returns the token. */
    private static String signInWithAutoLogin() throws Exception {
        // The token is read from the login result's data map under "autologin_token"; if the key
        // is absent, a null token is stored and returned.
        String token = ok(BankTestSupport.login()).data.get("autologin_token");
        flags("is_autologin_enabled", "is_widget_enabled", "is_background_sync_enabled");
        // commit() writes synchronously, so the availability check on the next line sees the token
        // through a fresh AutoLoginPreferences instance.
        new AutoLoginPreferences(App.instance).getPreferences().edit().putString("autologin_token", token).commit();
        assertTrue(new AutoLoginPreferences(App.instance).isAutoLoginAvailable());
        return token;
    }

    /**
     * Makes the given session id the global one, then asks the server to refresh it; the session
     * counts as ended only when the refresh answers with code 201.
     */
    private static boolean sessionEnded(String session) {
        AppGlobals.updateSession(session, true);
        try {
            return new RefreshSessionTask().call().code == 201;
        } catch (Exception e) {
            // call() declares Exception, so any failure is rethrown unchecked, which lets this
            // method be used inside a waitFor lambda.
            throw new AssertionError(e);
        }
    }

    /** Job 93: the globals set up at start, the widget switch and the shutdown alarm. */
    @Test
    public void appGlobals() throws Exception {
        App app = App.instance;
        // The session manager set up at start must be the very object AppGlobals dispatches
        // through, not an equal copy.
        assertSame(app.sessionManager, AppGlobals.dispatcher);
        assertNotNull(app.getSession());
        assertNotNull(HttpResponseCache.getInstalled());
        BankTestSupport.login();
        // Signing in is what schedules the alarm; before login() this check would have nothing to
        // find.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        flags("is_widget_enabled");
        // The flag is switched on before the call; the assertion then reads the provider's
        // component state back from PackageManager.
        app.setWidgetsEnabled(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BalanceWidgetProvider.class)));
    }

    /** Job 94: a placed widget, signed out with auto-login, shows the first account's balance; a tap opens the app. */
    @Test
    public void balanceWidget() throws Exception {
        signInWithAutoLogin();
        // An hourly sync interval is stored before logout, so after sign-out the widget has only
        // the saved auto-login token to fetch balances with.
        PreferenceManager.getDefaultSharedPreferences(App.instance).edit()
            .putString(App.instance.getString(R.string.preference_key_sync_interval), "hourly").commit();
        App.instance.logout();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(App.instance));
        // Placing the widget runs the provider's update for the new id.
        int id = widgets.createWidget(BalanceWidgetProvider.class, R.layout.account_balance_item);
        // The click listener on the root is attached only once the widget is bound, so waitFor
        // polls for it instead of asserting at once.
        assertTrue(BankTestSupport.waitFor(() -> widgets.getViewFor(id).findViewById(R.id.item_root).hasOnClickListeners()));
        // The expected values come from the first item the app's listener currently holds.
        Transaction first = (Transaction) App.instance.getListener().getCurrentItems().get(0);
        View view = widgets.getViewFor(id);
        assertEquals(first.displayName, ((TextView) view.findViewById(R.id.account_name_txt)).getText().toString());
        assertEquals(MoneyFormats.formatAmount(first.balanceMap.available.balance),
            ((TextView) view.findViewById(R.id.primary_balance_txt)).getText().toString());
        view.findViewById(R.id.item_root).performClick();
        // A tap on the widget root must start SplashScreen, not a screen deeper in the app.
        assertEquals(SplashScreen.class.getName(), shadowOf(App.instance).getNextStartedActivity().getComponent().getClassName());
    }

    /** The host's memory figures for the asked processes, as a device hands them. */
    @Implements(android.app.ActivityManager.class)
    public static class ProcessMemory extends org.robolectric.shadows.ShadowActivityManager {
        /**
         * Whatever pids are asked for, one blank MemoryInfo comes back, so the scan always sees
         * zeroed memory figures.
         */
        @Implementation
        protected android.os.Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            return new android.os.Debug.MemoryInfo[] {new android.os.Debug.MemoryInfo()};
        }
    }

    /** The device scan's performance attributes: the battery's power is its voltage times its current, in milliwatts. */
    @Test
    @Config(shadows = ProcessMemory.class)
    public void performanceScanBatteryPower() throws Exception {
        com.talratia.taz.scanner.ScannerContext device = new com.talratia.taz.scanner.ScannerContext();
        device.context = App.instance;
        device.batteryManager = App.instance.getSystemService(android.os.BatteryManager.class);
        device.activityManager = App.instance.getSystemService(android.app.ActivityManager.class);
        device.powerManager = App.instance.getSystemService(android.os.PowerManager.class);
        // BATTERY_PROPERTY_CURRENT_NOW is in microamperes, so 500000 is half an ampere.
        shadowOf(device.batteryManager).setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 500000);
        // A sticky broadcast stays available to later registrations for ACTION_BATTERY_CHANGED,
        // which is how a reader can find the voltage extra, given in millivolts.
        App.instance.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("voltage", 3850).putExtra("level", 80));
        com.talratia.taz.scanner.PerformanceScanner scanner = new com.talratia.taz.scanner.PerformanceScanner(device);
        scanner.collect(result -> { });
        // Work posted to the main looper by collect runs only when the looper is idled, so the
        // attributes are read after this.
        shadowOf(Looper.getMainLooper()).idle();
        // 3850 mV times 500000 µA gives 1925000000, and dividing by one million gives 1925 mW.
        assertEquals(1925, scanner.attributes.getInt("batteryPower")); // 3.85 V at 0.5 A
    }

    /** Job 96: a new push token goes out with the next session; a notification tap reopens the app. */
    @Test
    @SuppressWarnings("unchecked")
    public void pushToken() throws Exception {
        BankTestSupport.route();
        // Android starts the manifest's FirebaseInitProvider with the process; Robolectric when it is first asked for.
        App.instance.getContentResolver().acquireContentProviderClient(App.instance.getPackageName() + ".firebaseinitprovider").close();
        // The service is created and handed a new token directly, as the messaging library would
        // do when it issues one.
        Robolectric.buildService(FirebaseTokenGenerator.class).create().get().onNewToken("fcm-token-96");
        // The token is checked only after a new session is created, where it is sent to the
        // server.
        ok(new CreateSessionTask(BankTestSupport.USER, BankTestSupport.PASSWORD, null, null, null, null).call());
        Object bank = BankTestSupport.server().bank;
        // The server's bank keeps its preferences in a private map, read here by reflection under
        // the key "notificationtoken".
        Field prefs = bank.getClass().getDeclaredField("prefs");
        prefs.setAccessible(true);
        assertEquals("fcm-token-96", ((Map<String, String>) prefs.get(bank)).get("notificationtoken"));

        // The notification's click action reaches the app as an implicit intent for this package.
        Intent tap = new Intent("com.dortevik.intent.action.ACTION_LAUNCH_FROM_NOTIFICATION").setPackage(App.instance.getPackageName());
        // Resolving through PackageManager checks that the manifest's intent filter maps this
        // action to SplashScreen.
        assertEquals(SplashScreen.class.getName(), tap.resolveActivity(App.instance.getPackageManager()).getClassName());
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, tap).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // With the session from this test still valid, the splash screen forwards straight to the
        // dashboard.
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        splash.pause();
    }

    /** Stand-in for the Wearable data layer, which has no watch here: a watch's message as the service is handed it. */
    private static MessageEvent message(String node, String path) {
        // The request id is fixed at 1 and the payload is null, so the service sees only the
        // sender node and the path.
        return new MessageEvent() {
            @Override public int getRequestId() { return 1; }
            @Override public String getPath() { return path; }
            @Override public byte[] getData() { return null; }
            @Override public String getSourceNodeId() { return node; }
        };
    }

    /** Stand-in for the Wearable data layer's sending side: keeps each message sent to a watch (node, path, data). */
    @Implements(Wearable.class)
    public static class WatchLink {
        /**
         * Static and shared by all tests in the process; wearLoginHandoff clears it before use.
         * Each entry is node, path and the data decoded as UTF-8, or null when no data was sent.
         */
        static final List<String[]> sent = new ArrayList<>();

        @Implementation
        protected static MessageClient getMessageClient(Context context) {
            return new MessageClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
                @Override public Task<Integer> sendMessage(String node, String path, byte[] data) {
                    sent.add(new String[] {node, path, data == null ? null : new String(data, StandardCharsets.UTF_8)});
                    return null;
                }
                // The variant with options delegates, so messages sent either way land in the same
                // list.
                @Override public Task<Integer> sendMessage(String node, String path, byte[] data, MessageOptions options) { return sendMessage(node, path, data); }
                // Listener calls are accepted and ignored; nothing here delivers incoming messages
                // through them.
                @Override public Task<Void> addListener(MessageClient.OnMessageReceivedListener listener) { return null; }
                @Override public Task<Void> addListener(MessageClient.OnMessageReceivedListener listener, Uri uri, int filter) { return null; }
                @Override public Task<Boolean> removeListener(MessageClient.OnMessageReceivedListener listener) { return null; }
            };
        }
    }

    /** Job 97: while signed in a watch asking for the login token is sent it and recognized; signed out, an unknown one is told to
     *  sign in on the phone, which opens the app. */
    @Test
    @Config(shadows = WatchLink.class)
    public void wearLoginHandoff() throws Exception {
        String token = signInWithAutoLogin();
        WatchLink.sent.clear();
        DortevikWearableService wear = Robolectric.buildService(DortevikWearableService.class).create().get();
        wear.onMessageReceived(message("watch-1", "/login_token"));
        // Only node and path are compared here; the payload is checked on the next line.
        assertEquals(List.of("watch-1", "/login_token"), java.util.Arrays.asList(WatchLink.sent.get(0)).subList(0, 2));
        // The payload is a JSON object whose "UUID" field carries the stored auto-login token.
        assertEquals(token, new JSONObject(WatchLink.sent.get(0)[2]).getString("UUID"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(App.instance)
            .getStringSet("recognized_wearables", Collections.emptySet()).contains("watch-1"));
        // While signed in, answering the watch must not open any screen on the phone.
        assertNull(shadowOf(App.instance).getNextStartedActivity());

        App.instance.logout();
        wear.onMessageReceived(message("watch-2", "/login_token"));
        // Once signed out, the unknown watch-2 gets a reply on "/handheld_login" instead of a
        // token, as the second message sent.
        assertEquals(List.of("watch-2", "/handheld_login"), java.util.Arrays.asList(WatchLink.sent.get(1)).subList(0, 2));
        assertEquals(SplashScreen.class.getName(), shadowOf(App.instance).getNextStartedActivity().getComponent().getClassName());
    }

    private static Intent shutdownAlarm() {
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(App.instance.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // Returns null when no alarm is scheduled; otherwise the intent saved in the alarm's
        // PendingIntent.
        return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent();
    }

    /** Job 98: the shutdown alarm set at sign-in keeps checking while a session lives; once it has ended, the check clears the files and stops. */
    @Test
    public void shutdownService() throws Exception {
        BankTestSupport.login();
        java.io.File file = new java.io.File(App.instance.getFilesDir(), "check_front.jpg");
        // A file in the app's files directory that the shutdown check should remove only once the
        // session has ended.
        java.nio.file.Files.write(file.toPath(), new byte[] {1, 2, 3});
        Intent check = shutdownAlarm();
        app.lifecycle.ActivityTracker.getInstance().resumedCount = 0; // the app has left the screen (earlier tests' screens stay resumed)
        com.dortevik.app.shutdown.ShutdownService service = Robolectric.buildService(com.dortevik.app.shutdown.ShutdownService.class, check).create().get();
        // onHandleIntent is called directly, so the check runs on the test thread with the alarm's
        // own intent.
        service.onHandleIntent(check);
        assertTrue(file.exists());
        // With the session still alive, the file is kept and a new alarm is scheduled.
        assertNotNull(shutdownAlarm());
        // Resetting the globals ends the session, so the next check takes the shutdown branch.
        AppGlobals.reset();
        service.onHandleIntent(shutdownAlarm());
        assertFalse(file.exists());
        // After shutdown no alarm remains, so the checks stop.
        assertNull(shutdownAlarm());
    }

    /** Jobs 99 and 7: inactivity while the terms are asked after sign-in shows the timeout dialog over them, then ends the
     *  session and closes both. */
    @Test
    public void inactivityMonitor() throws Exception {
        // screens of earlier tests stay resumed under Robolectric; only this one may hear the timers
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(App.instance);
        // Clears the local broadcast manager's receiver and action maps by reflection, dropping
        // registrations left by earlier tests.
        for (String name : new String[] {"mReceivers", "mActions"}) {
            Field field = broadcasts.getClass().getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(broadcasts)).clear();
        }
        BankTestSupport.login();
        // Marking the global terms as not accepted makes the next sign-in ask for them.
        ok(new app.api.request.UpdateTcRequest("globaltc", "false").call());
        ActivityController<com.dortevik.app.login.login.LoginActivity> screen = Robolectric.buildActivity(com.dortevik.app.login.login.LoginActivity.class).setup();
        StartTest.submit(screen.get(), BankTestSupport.USER, BankTestSupport.PASSWORD);
        assertTrue(BankTestSupport.waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag("termsDialogFragment") != null));
        androidx.fragment.app.DialogFragment terms = (androidx.fragment.app.DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("termsDialogFragment");
        // The session id is kept before the timeout, so the server can be asked about it after it
        // has ended.
        String session = AppGlobals.config.session.text;
        // Time moves 10 seconds past the warning delay, enough for the warning dialog to be
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DormantMonitor.warningDelayMs + 10000));
        androidx.fragment.app.DialogFragment warning = (androidx.fragment.app.DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("logoutWarningDialogFragment");
        assertTrue(warning.getDialog().isShowing());

        // Adding dormantDelayMs minus warningDelayMs brings the total to dormantDelayMs plus 10
        // seconds, past the point where the session is ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DormantMonitor.dormantDelayMs - DormantMonitor.warningDelayMs));
        assertFalse(AppGlobals.config.session.isValid());
        // The local session is invalid at once, but the server may take a while, so waitFor polls
        // the refresh until it reports the session ended.
        assertTrue(BankTestSupport.waitFor(() -> sessionEnded(session)));
        assertNull(warning.getDialog());
        assertNull(terms.getDialog());
        screen.pause();
        BankTestSupport.login();
        // Signs in again and restores the terms as accepted, undoing the change made at the start
        // of this test.
        ok(new app.api.request.UpdateTcRequest("globaltc", "true").call());
    }
}
