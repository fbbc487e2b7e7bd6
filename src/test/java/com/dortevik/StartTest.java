package com.dortevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.login.LoginActivity;
import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.pioneer.R;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bankserver.BankServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, as the host does it: the launcher activity is launched against the bank stand-in,
 * and each screen it passes through is printed, from SplashScreen to the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static BankServer server;

    /** A fresh stand-in of its own, so that the balances and names are the seed's. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = BankServer.start(0);
        System.setProperty("dortevik.route.url", server.routeUrl());
        System.setProperty("dortevik.cardimage.url", server.base() + "/cardimage");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void startsAndLogsIn() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        assertTrue(app instanceof App);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launch);
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        open(launch);

        // The splash hands on (through any screens between) to the springboard, which opens login.
        Activity springboard = follow(app, SpringboardActivity.class);
        Intent loginIntent = nextStarted(app);
        LoginActivity login = (LoginActivity) open(loginIntent);
        // The fields take the CMS's tint: the label and the box outline of a focused field.
        TextInputLayout user = login.findViewById(R.id.txt_username);
        assertEquals(login.textTintColor, user.getHintTextColor().getDefaultColor());
        assertEquals(login.textTintColor, user.getBoxStrokeColor());

        // A wrong password shows the error text that the code shows.
        submit(login, "demo", "wrong");
        String error = waitForDialogText(login);
        System.out.println("Wrong password shows: " + error);
        assertTrue(error, error.contains("The user name or password you entered is not correct."));
        dismissDialogs(login);

        // The stand-in's user logs in; the terms, when asked for, are accepted.
        submit(login, "demo", "demo123");
        for (int i = 0; i < 400 && !login.isFinishing(); i++) {
            pump();
            DialogFragment terms = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("termsDialogFragment");
            if (terms != null && terms.getDialog() != null && terms.getDialog().isShowing()) {
                System.out.println("Terms shown; accepting");
                assertTrue(terms.getDialog().findViewById(R.id.btn_accept).getHeight() > 0);
                terms.getDialog().findViewById(R.id.btn_accept).performClick();
            }
        }
        assertTrue("login did not finish", login.isFinishing());
        shadowOf(springboard).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        Activity dashboard = follow(app, DashboardActivity.class);
        String shown = String.join(" | ", waitForTexts(dashboard, "Everyday Checking"));
        // The stand-in's seed: three accounts, the savings with its monthly interest of 8.50 posted.
        for (String expected : new String[] {"Everyday Checking", "$2,450.00", "Savings", "$10,208.50", "Auto Loan", "-$8,400.00"}) {
            assertTrue(expected + " not shown in: " + shown, shown.contains(expected));
        }
    }

    /** Follows the started activities until one of the class is up. */
    /** A refused routing step is said on the splash, in its sliding error; the splash otherwise stays blank. */
    @Test
    public void refusedRoutingIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty("dortevik.route.url", server.routeUrl() + "-missing");
        try {
            Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            assertTrue(BankTestSupport.waitFor(() -> splash.findViewById(R.id.error_message_sliding_frame).getVisibility() == View.VISIBLE));
        } finally {
            System.setProperty("dortevik.route.url", server.routeUrl());
        }
    }

    static Activity follow(Application app, Class<?> target) throws Exception {
        for (int step = 0; step < 8; step++) {
            Intent intent = nextStarted(app);
            Activity activity = open(intent);
            if (target.isInstance(activity)) {
                return activity;
            }
        }
        throw new AssertionError("never reached " + target.getSimpleName());
    }

    /** Pumps the main looper until an activity is started (background work runs on real threads). */
    static Intent nextStarted(Application app) throws Exception {
        for (int i = 0; i < 600; i++) {
            pump();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("no activity was started; error log: " + ((App) app).eventBus.toJson());
    }

    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // a phone starts only the screens the manifest declares
        assertNotNull("not in the manifest: " + cls.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        pump();
        Activity activity = controller.get();
        System.out.println("Screen: " + cls.getName() + "\n  " + String.join(" | ", texts(activity.getWindow().getDecorView(), new ArrayList<>())));
        return activity;
    }

    static void pump() throws InterruptedException {
        keepQueuedSnackbar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(30);
    }

    /** The snackbar queued behind the one on screen. */
    private static Object queuedSnackbar;

    /**
     * Keeps the snackbar that waits behind the one on screen: Material's SnackbarManager holds it only weakly, so a
     * garbage collection before the shown one has left drops it, and the screen's answer never shows (seen with the
     * tests under heavy load, where collections are frequent).
     */
    static void keepQueuedSnackbar() {
        try {
            Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            java.lang.reflect.Method instance = manager.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            java.lang.reflect.Field next = manager.getDeclaredField("nextSnackbar");
            next.setAccessible(true);
            Object record = next.get(instance.invoke(null));
            if (record != null) {
                java.lang.reflect.Field callback = record.getClass().getDeclaredField("callback");
                callback.setAccessible(true);
                queuedSnackbar = ((java.lang.ref.Reference<?>) callback.get(record)).get();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void submit(LoginActivity login, String user, String password) {
        ((TextInputLayout) login.findViewById(R.id.txt_username)).getEditText().setText(user);
        ((TextInputLayout) login.findViewById(R.id.txt_password)).getEditText().setText(password);
        login.findViewById(R.id.b_submit).performClick();
    }

    static String waitForDialogText(FragmentActivity activity) throws Exception {
        for (int i = 0; i < 400; i++) {
            pump();
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errorDialogFragment");
            if (dialog != null && dialog.getDialog() != null) {
                return String.join(" | ", texts(dialog.getDialog().getWindow().getDecorView(), new ArrayList<>()));
            }
        }
        throw new AssertionError("no error shown");
    }

    static void dismissDialogs(FragmentActivity activity) throws Exception {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errorDialogFragment");
        dialog.dismissAllowingStateLoss();
        pump();
    }

    static List<String> waitForTexts(Activity activity, String expected) throws Exception {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 400 && !String.join(" ", texts).contains(expected); i++) {
            pump();
            texts = texts(activity.getWindow().getDecorView(), new ArrayList<>());
        }
        System.out.println("Screen: " + activity.getClass().getName() + "\n  " + String.join(" | ", texts));
        return texts;
    }

    /** The texts shown in the view tree. */
    static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
