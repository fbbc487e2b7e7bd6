/*
 * Robolectric tests that drive the app's settings, side menu, server forms, web screens, secure
 * mail, rating prompt, launcher shortcuts and crash screen end to end against the test bank
 * server. Most tests sign in through logIn, build real activities, click their views, idle the
 * main looper and poll with BankTestSupport.waitFor until asynchronous bank calls have landed.
 * Several tests change server-side or process-wide state, such as the start screen, PIN, nickname,
 * hidden flag, account order, system properties, cached CMS resources and the started-activity
 * queue. They put it back in finally blocks so the tests after them see the usual data. The views
 * helper walks a view tree to collect widgets of one type for the form and dialog tests.
 */
package com.dortevik;

import static com.dortevik.BankTestSupport.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import app.alerts.ui.AlertsFragment;
import app.alias.ResourceProvider;
import app.cache.counter.SparseIntObserver;
import app.api.request.CreateTransferTask;
import app.branding.StartScreenManager;
import app.rating.RatingEventHandler;
import app.renmetor.RenmeTorFragment;
import app.res.ShortcutPublisher;
import app.ui.base.SpringboardClickHandler;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.errortesting.CrashAppActivity;
import com.dortevik.app.login.login.LoginActivity;
import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.pioneer.R;
import web.upload.ImageAttachBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.response.BaseResponse;
import app.account.model.Transaction;
import app.api.request.AccountNicknameUpdateRequest;
import app.api.request.AccountsRequest;
import org.robolectric.Robolectric;
import app.api.request.UpdateCustomerPreferenceTask;
import app.api.request.UpdatePinRequest;

/** Settings and misc jobs (81-99) through the app's own request classes against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Delegates to BusinessJobsTest.signIn so every test here signs in the same way; the response
     * it returns is ignored by all callers in this class.
     */
    private static BaseResponse logIn() throws Exception {
        return BusinessJobsTest.signIn();
    }

    /**
     * Depth-first and pre-order: the root is tested before its children, so matches come out in
     * layout order, which the form tests rely on when they index fields by position; the caller's
     * list is filled and returned so it can be passed inline as a new ArrayList.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> out) {
        // isInstance also accepts subclasses, so asking for TextView collects buttons and
        // EditTexts too, which onboardRequest uses to find its Continue button.
        if (type.isInstance(root))
            out.add(type.cast(root));
        // Only ViewGroups are descended into; any other view is a leaf and ends the recursion for
        // that branch.
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
                views(((android.view.ViewGroup) root).getChildAt(i), type, out);
        // The same list is returned on every level of the recursion, so the result holds the
        // matches from the whole tree, not only this subtree.
        return out;
    }


    /**
     * Job 81, screen: bill pay picked as start screen (the bank's one kind, basic) becomes the landing screen, also
     * after the app starts again; the account dragged to the top of the order dialog becomes the primary account.
     */
    @Test
    public void personalizeAccountOrder() throws Exception {
        // Accounts are loaded before the screen opens so the primary-account preference and its
        // order dialog have rows to show.
        logIn();
        ok(new AccountsRequest().call());
        // The FragmentToLaunch extra names the fragment AuxiliaryBaseActivity should host; the
        // fragment is later found under that same tag.
        Intent open = new Intent(App.instance, AuxiliaryBaseActivity.class).putExtra("FragmentToLaunch", app.personalize.PersonalizeFragment.TAG);
        // setup() runs create, start and resume, so the hosted fragment is attached and its
        // preferences exist before findPreference is called.
        AuxiliaryBaseActivity screen = Robolectric.buildActivity(AuxiliaryBaseActivity.class, open).setup().get();
        app.personalize.PersonalizeFragment settings = (app.personalize.PersonalizeFragment) screen.getSupportFragmentManager().findFragmentByTag(app.personalize.PersonalizeFragment.TAG);
        androidx.preference.ListPreference start = settings.findPreference(screen.getString(R.string.preference_key_startscreen));
        // The result of fromName is thrown away; the loop only needs the call to complete for
        // every entry value the list offers.
        for (CharSequence offered : start.getEntryValues()) // each screen the list offers is one the app can land on
            StartScreenManager.StartScreen.fromName(offered.toString());
        try {
            // The value is polled with waitFor below rather than read once, so the test does not
            // depend on when the listener stores it.
            start.callChangeListener("billpay"); // what the list dialog does with the pick
            assertTrue(BankTestSupport.waitFor(() -> "billpay".equals(start.getValue())));
            // resolveLandingTarget gives the fragment tag the app lands on, so a bill pay pick
            // must resolve to the bill pay fragment's tag.
            assertEquals(app.billpay.BillPayFragment.TAG, StartScreenManager.getInstance().resolveLandingTarget());
            // With the singleton cleared, getInstance builds a new manager, so the second assert
            // can only pass if the choice was kept outside the old instance.
            StartScreenManager.instance = null; // the app started again
            assertEquals(app.billpay.BillPayFragment.TAG, StartScreenManager.getInstance().resolveLandingTarget());
        } finally {
            // Reset in finally, so a failed assert cannot leave bill pay as the landing screen for
            // the tests that follow.
            StartScreenManager.getInstance().setCurrentScreen(null);
        }
        androidx.preference.Preference primary = settings.findPreference(screen.getString(R.string.preference_key_primary_account));
        // Clicking the preference shows the order dialog through a fragment transaction; idling
        // the main looper commits it so findFragmentByTag can find the dialog.
        primary.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        app.dorvonor.dialog.AccountOrderDialog order = (app.dorvonor.dialog.AccountOrderDialog) screen.getSupportFragmentManager().findFragmentByTag(app.dorvonor.dialog.AccountOrderDialog.TAG);
        // Row 1 is moved to index 0, the end state a drag would leave; the summary check below
        // expects that row to be the Savings account.
        View savings = order.accountsContainer.getChildAt(1); // dropped on the first row, as a drag does
        order.accountsContainer.removeView(savings);
        order.accountsContainer.addView(savings, 0);
        // Accepting sends the new order, and the primary-account summary changes only once that
        // has gone through, hence the polling.
        order.acceptButton.performClick();
        try {
            assertTrue(BankTestSupport.waitFor(() -> primary.getSummary().toString().startsWith("Savings")));
        } finally {
            // Restores the account order on the server as a comma-separated list of account
            // numbers, then reloads the accounts so the app's cached list matches it again.
            ok(new UpdateCustomerPreferenceTask("1000123456,1000123457,5000987654").call());
            ok(new AccountsRequest().call());
        }
    }

    /** Jobs 2 and 9: the login screen's Approvals, P2P and Accounts ask for sign-in first; Accounts opens after it. */
    @Test
    public void loginMenuAsksForSignIn() throws Exception {
        // logIn is not called, so the flow begins signed out from the launcher intent, as a user
        // opening the app would.
        BankTestSupport.server();
        StartTest.open(App.instance.getPackageManager().getLaunchIntentForPackage(App.instance.getPackageName()));
        StartTest.follow(App.instance, SpringboardActivity.class);
        // The activity the springboard starts next is opened and cast to LoginActivity; the menu
        // buttons below are on that screen.
        com.dortevik.app.login.login.LoginActivity login = (com.dortevik.app.login.login.LoginActivity) StartTest.open(StartTest.nextStarted(App.instance));
        // Each of the three entries is tried while signed out; none of their screens may open
        // before the credentials are given.
        login.findViewById(R.id.btn_approvals).performClick();
        login.routeToScreen(StartScreenManager.StartScreen.P2P, null); // what the menu bar's P2P entry does
        login.findViewById(R.id.btn_accounts).performClick();
        // Idling runs any fragment transactions the three requests queued, so the absence checks
        // below cannot pass only because a commit is still pending.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The tag doubles as the assertion message, so a failure names the screen that opened
        // without sign-in.
        for (String screen : new String[] {approvals.ApprovalsFragment.TAG, app.p2p.PersonToPersonFragment.TAG, app.accountdetails.transactions.AccountDetailsFragment.TAG})
            assertEquals(screen, null, login.getSupportFragmentManager().findFragmentByTag(screen));
        app.login.credential.CredentialDialog dialog = (app.login.credential.CredentialDialog) login.getSupportFragmentManager().findFragmentByTag(app.login.credential.CredentialDialog.TAG);
        assertNotNull(dialog);
        // If the credential dialog came up in passcode mode, its neutral button is pressed first,
        // before the username and password fields below are filled.
        if (dialog.passcodeView.getVisibility() == View.VISIBLE)
            ((AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        dialog.usernameView.setText(BankTestSupport.USER);
        dialog.passwordField.setText(BankTestSupport.PASSWORD);
        ((AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-in runs asynchronously after the positive button, and the Accounts screen, the last
        // one asked for, must then open on its own.
        assertTrue(BankTestSupport.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(app.accountdetails.transactions.AccountDetailsFragment.TAG) != null));
    }

    /** Job 82, screen: PIN login turned off, then on again with a new PIN (after a mismatched confirmation). */
    @Test
    public void pinManagement() throws Exception {
        logIn();
        Intent open = new Intent(App.instance, AuxiliaryBaseActivity.class).putExtra("FragmentToLaunch", app.personalize.PersonalizeFragment.TAG);
        AuxiliaryBaseActivity screen = Robolectric.buildActivity(AuxiliaryBaseActivity.class, open).setup().get();
        app.personalize.PersonalizeFragment settings = (app.personalize.PersonalizeFragment) screen.getSupportFragmentManager().findFragmentByTag(app.personalize.PersonalizeFragment.TAG);
        androidx.preference.Preference pin = settings.findPreference(screen.getString(R.string.preference_key_pin));
        try {
            // Two passes, each naming the title the preference should show afterwards: the first
            // turns PIN login off (title becomes "Turn on PIN login"), the second turns it back on
            // (title becomes "Turn off PIN login").
            for (String title : new String[] {"Turn on PIN login", "Turn off PIN login"}) {
                pin.performClick();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                // Both passes go through the same confirmation dialog tag before anything changes.
                DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_pin_login_disabled");
                ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                // Only the pass that turns PIN login on shows the PIN creation dialog, fetched as
                // the most recently shown dialog.
                if (title.endsWith("off PIN login")) {
                    app.dorvonor.dialog.PinCreateDialog create = (app.dorvonor.dialog.PinCreateDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
                    create.passcodeView.editText.setText("2468");
                    // 2468 against 2469 must raise the mismatch dialog at once, with no button
                    // press, so the dialog checks its fields as they change.
                    create.confirmPasscodeView.editText.setText("2469");
                    assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("dialog_pin_mismatch"));
                    // Matching entries in both fields then complete PIN creation, which the title
                    // check waits for.
                    create.passcodeView.editText.setText("2468");
                    create.confirmPasscodeView.editText.setText("2468");
                }
                assertTrue(title, BankTestSupport.waitFor(() -> title.equals(pin.getTitle().toString())));
            }
        } finally {
            // The server PIN is set back to 1234 whatever happened, since later sign-ins may
            // depend on it.
            ok(new UpdatePinRequest("1234").call());
        }
    }

    /** Job 83, screen: an account renamed in its settings dialog (an empty name refused first), then hidden, which takes its row away. */
    @Test
    public void nicknameAndHiddenAccount() throws Exception {
        logIn();
        ok(new AccountsRequest().call());
        Intent open = new Intent(App.instance, AuxiliaryBaseActivity.class).putExtra("FragmentToLaunch", app.personalize.PersonalizeFragment.TAG);
        AuxiliaryBaseActivity screen = Robolectric.buildActivity(AuxiliaryBaseActivity.class, open).setup().get();
        app.personalize.PersonalizeFragment settings = (app.personalize.PersonalizeFragment) screen.getSupportFragmentManager().findFragmentByTag(app.personalize.PersonalizeFragment.TAG);
        // Each account's preference key is the account prefix, an underscore and the account
        // number, here the account 1000123457.
        String key = screen.getString(R.string.preference_key_account) + "_1000123457";
        settings.findPreference(key).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        app.dorvonor.dialog.AccountPreferenceDialog dialog = (app.dorvonor.dialog.AccountPreferenceDialog) screen.getSupportFragmentManager().findFragmentByTag(app.dorvonor.dialog.AccountPreferenceDialog.TAG);
        // An empty nickname must be refused on the spot with an error on the field, before
        // anything is sent to the bank.
        dialog.nicknameLayout.getEditText().setText("");
        dialog.getView().findViewById(R.id.save).performClick();
        assertEquals("Enter a nickname.", String.valueOf(dialog.nicknameLayout.getError()));
        dialog.nicknameLayout.getEditText().setText("Rainy day");
        dialog.getView().findViewById(R.id.save).performClick();
        try {
            // The preference title is rebuilt from the bank's answer, so it is polled until it
            // starts with the new nickname.
            assertTrue(BankTestSupport.waitFor(() -> settings.findPreference(key).getTitle().toString().startsWith("Rainy day")));
        } finally {
            // Puts the nickname "Savings" back with the same third argument as found, even when
            // the rename assert failed.
            ok(new AccountNicknameUpdateRequest("1000123457", "Savings", "N").call());
        }
        // The dialog is opened again and looked up afresh, since the earlier instance was
        // dismissed by the save.
        settings.findPreference(key).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        dialog = (app.dorvonor.dialog.AccountPreferenceDialog) screen.getSupportFragmentManager().findFragmentByTag(app.dorvonor.dialog.AccountPreferenceDialog.TAG);
        // Ticking hide and saving must remove the account's preference from the screen altogether,
        // not just grey it out.
        dialog.getView().findViewById(R.id.hide_account).performClick();
        dialog.getView().findViewById(R.id.save).performClick();
        try {
            assertTrue(BankTestSupport.waitFor(() -> settings.findPreference(key) == null));
        } finally {
            // Un-hides the account on the server; the reload after it refreshes the app's cached
            // accounts so later tests see the row again.
            ok(new app.api.request.UpdateProductInstancePreferenceRequest("1000123457", "HIDDEN", "false").call());
        }
        ok(new AccountsRequest().call());
    }

    /** Job 86: eforms1 from the menu shows the bank's form; an empty answer is refused, a filled one is received. */
    @Test
    public void serverDrivenEform() throws Exception {
        logIn();
        // A bare host activity with no fragment extra is enough, since the menu click handler
        // opens the form itself.
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        // SpringboardClickHandler runs the same dispatch a menu button tap would, keyed by the
        // button id.
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_eforms1);
        // The call manager's child fragment manager holds the form dialog, not the activity's own
        // fragment manager.
        androidx.fragment.app.FragmentManager calls = host.getCallManager().getChildFragmentManager();
        // Waiting for both the dialog and an empty in-flight set makes sure the form's questions
        // from the bank are in place before fields are looked up.
        assertTrue(BankTestSupport.waitFor(() -> calls.findFragmentByTag("eform_dialog") != null && host.getCallManager().inFlightIds.isEmpty()));
        View form = ((DialogFragment) calls.findFragmentByTag("eform_dialog")).getDialog().getWindow().getDecorView();
        // Submitting with nothing filled must show the refusal text in the newest dialog instead
        // of sending the form.
        form.findViewById(R.id.b_submit).performClick();
        assertTrue(StartTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).contains("Answer this question."));
        // Fields come in layout order: the first takes the question's free text, the second the
        // phone number.
        List<android.widget.EditText> fields = views(form, android.widget.EditText.class, new ArrayList<>());
        fields.get(0).setText("Please raise my card limit");
        fields.get(1).setText("5551234567");
        form.findViewById(R.id.b_submit).performClick();
        // Polled with AccountsJobsTest.until on the host's window, since the confirmation arrives
        // after the bank answers the submission.
        assertTrue(AccountsJobsTest.until(() -> StartTest.texts(host.getWindow().getDecorView(), new ArrayList<>()).contains("Your request was received.")));
    }

    /** Job 86: a form's HTML question shows its page in a web view. */
    @Test
    public void eformHtmlQuestion() throws Exception {
        logIn();
        // try-with-resources puts the HTML question on the server only for this block; it is
        // closed when the block ends, whatever the outcome.
        try (bankserver.HtmlFormQuestion terms = new bankserver.HtmlFormQuestion(BankTestSupport.server(), "<p>These are the terms.</p>")) {
            AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
            new SpringboardClickHandler(host).handleButtonClick(R.id.btn_eforms1);
            androidx.fragment.app.FragmentManager calls = host.getCallManager().getChildFragmentManager();
            assertTrue(BankTestSupport.waitFor(() -> calls.findFragmentByTag("eform_dialog") != null && host.getCallManager().inFlightIds.isEmpty()));
            View form = ((DialogFragment) calls.findFragmentByTag("eform_dialog")).getDialog().getWindow().getDecorView();
            // The first web view in the dialog's tree is the HTML question's page.
            android.webkit.WebView page = views(form, android.webkit.WebView.class, new ArrayList<>()).get(0);
            // The HTML arrives as data through loadDataWithBaseURL, not as a loaded URL, so the
            // recorded data is compared exactly.
            assertEquals("<p>These are the terms.</p>", Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data);
        }
    }

    /** Job 86: a form's document, once saved to the downloads, opens in the device's viewer through a URI it may read. */
    @Test
    public void eformDocumentOpens() throws Exception {
        logIn();
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        // A viewer activity with an ACTION_VIEW filter for application/pdf is registered so the
        // open intent has something to resolve to.
        android.content.ComponentName viewer = new android.content.ComponentName("com.example.viewer", "com.example.viewer.View");
        android.content.IntentFilter pdf = new android.content.IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        Shadows.shadowOf(host.getPackageManager()).addActivityIfNotPresent(viewer);
        Shadows.shadowOf(host.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        // as on a device, the public downloads folder lies in the external storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // each test has its own storage folder, while FileProvider keeps the roots it read first for the whole run
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static map of FileProvider, reached by reflection; clearing it
        // makes the provider read its roots again for this test's folder.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Saves the bytes to the public downloads folder under a base name and MIME type and
        // returns the resulting file.
        java.io.File saved = host.saveBytesToDownloads("%PDF-1.4".getBytes("UTF-8"), "document", "application/pdf");
        // openDocument starts a viewer for the saved file; the started intent is read back from
        // the host's shadow.
        host.openDocument(saved, "application/pdf");
        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        // A content scheme shows the file is shared through a content URI, and the read-grant flag
        // lets the viewer open it without storage access.
        assertEquals("content", opened.getData().getScheme());
        assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** Job 86: the menu's account details form, once answered, offers the bank's document to save; saved, it opens in the viewer. */
    @Test
    @org.robolectric.annotation.Config(shadows = ManagedDialogs.class)
    public void accountDetailsDocumentSaved() throws Exception {
        logIn();
        // Same viewer, storage and FileProvider setup as eformDocumentOpens, since the document
        // ends in the same download-and-open path.
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        android.content.ComponentName viewer = new android.content.ComponentName("com.example.viewer", "com.example.viewer.View");
        Shadows.shadowOf(host.getPackageManager()).addActivityIfNotPresent(viewer);
        Shadows.shadowOf(host.getPackageManager()).addIntentFilterForActivity(viewer, new android.content.IntentFilter(Intent.ACTION_VIEW, "application/pdf"));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The account details menu entry opens a bank form that, once answered, offers a document.
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_account_details);
        androidx.fragment.app.FragmentManager calls = host.getCallManager().getChildFragmentManager();
        assertTrue(BankTestSupport.waitFor(() -> calls.findFragmentByTag("eform_dialog") != null && host.getCallManager().inFlightIds.isEmpty()));
        View form = ((DialogFragment) calls.findFragmentByTag("eform_dialog")).getDialog().getWindow().getDecorView();
        views(form, android.widget.EditText.class, new ArrayList<>()).get(0).setText("Please send my account details");
        form.findViewById(R.id.b_submit).performClick();
        // Polls until the newest dialog is both showing and asks "Save this file?", the prompt
        // that follows the bank's answer to the form.
        assertTrue(BankTestSupport.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
            && StartTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).contains("Save this file?")));
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the save and the following open run before the started intent is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals("content", opened.getData().getScheme());
        // Besides the content URI, the open intent must carry the PDF MIME type so a PDF viewer is
        // picked.
        assertEquals("application/pdf", opened.getType());
    }

    /** Job 87, from the springboard's "Get started" before any sign-in: the onboarding form, then the success dialog's Continue goes on to sign in. */
    @Test
    public void onboardRequest() throws Exception {
        // The property picks a server content template for the route call below and is cleared in
        // finally.
        System.setProperty("bankserver.template", "12");
        SpringboardActivity springboard;
        android.widget.GridView grid;
        try {
            // This route call reloads the content under the template; the one in finally reloads
            // it without, once the springboard has read it.
            BankTestSupport.route(); // the content again, with the springboard's menu
            StartTest.open(App.instance.getPackageManager().getLaunchIntentForPackage(App.instance.getPackageName()));
            springboard = (SpringboardActivity) StartTest.follow(App.instance, SpringboardActivity.class);
            grid = springboard.findViewById(R.id.springboard);
            assertTrue(BankTestSupport.waitFor(() -> grid.getAdapter() != null));
        } finally {
            System.clearProperty("bankserver.template");
            BankTestSupport.route(); // the usual content for the tests after
        }
        // Drains the started-activity queue so the only intent left to read later is the one
        // Continue starts.
        while (Shadows.shadowOf(App.instance).getNextStartedActivity() != null) {
        }
        View start = null;
        // The onboarding button is found by scanning the adapter's items for its view id and
        // building its row with getView; the last match wins.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((app.shortcuts.MenuButton) grid.getAdapter().getItem(i)).viewId == R.id.btn_onboard) start = grid.getAdapter().getView(i, null, grid);
        assertNotNull("no onboarding button on the springboard", start);
        // The first text in the button's view tree must read "Get started".
        assertEquals("Get started", StartTest.texts(start, new ArrayList<>()).get(0));
        start.performClick();
        androidx.fragment.app.FragmentManager calls = springboard.getCallManager().getChildFragmentManager();
        // As with other forms, waiting for an empty in-flight set makes sure the form's questions
        // have arrived.
        assertTrue(BankTestSupport.waitFor(() -> calls.findFragmentByTag("eform_dialog") != null && springboard.getCallManager().inFlightIds.isEmpty()));
        View form = ((DialogFragment) calls.findFragmentByTag("eform_dialog")).getDialog().getWindow().getDecorView();
        // Fields in layout order: the first takes the e-mail address, the second the phone number.
        List<android.widget.EditText> fields = views(form, android.widget.EditText.class, new ArrayList<>());
        fields.get(0).setText("ana@example.com");
        fields.get(1).setText("5551230000");
        form.findViewById(R.id.b_submit).performClick();
        // The success dialog is shown on the springboard's own fragment manager under its tag once
        // the bank accepts the request.
        assertTrue(BankTestSupport.waitFor(() -> springboard.getSupportFragmentManager().findFragmentByTag("com.dortevik.tag.onboard_success") != null));
        View success = ((DialogFragment) springboard.getSupportFragmentManager().findFragmentByTag("com.dortevik.tag.onboard_success")).getView();
        // Every TextView labelled Continue is clicked, which also matches buttons since they are
        // TextViews.
        for (android.widget.TextView button : views(success, android.widget.TextView.class, new ArrayList<>()))
            if (button.getText().toString().equals("Continue"))
                button.performClick();
        Intent next = Shadows.shadowOf(App.instance).getNextStartedActivity();
        // Continue must go on to the login screen, as no one is signed in yet.
        assertEquals(com.dortevik.app.login.login.LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Job 88: the menu's external link and MX entries open their screens, which post the bank's sign-on page its token (the
     *  page takes it); About opens the bank's page. */
    @Test
    @org.robolectric.annotation.Config(shadows = TransfersJobsTest.PostedWebView.class)
    public void externalLinks() throws Exception {
        logIn();
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        // Both menu entries start a screen whose web view posts a sign-on page; the expected path
        // differs per button.
        for (int button : new int[] {R.id.btn_externalurl1, R.id.btn_mx_sso}) {
            new SpringboardClickHandler(host).handleButtonClick(button);
            // StartTest.open builds the activity the click started, so its web view exists.
            android.app.Activity screen = StartTest.open(Shadows.shadowOf(host).getNextStartedActivity());
            TransfersJobsTest.PostedWebView posted = Shadow.extract(screen.findViewById(R.id.webview));
            // The post can come after a token request, so the recorded URL is polled until it is
            // set.
            assertTrue(BankTestSupport.waitFor(() -> posted.url != null));
            assertTrue(posted.url, posted.url.contains(button == R.id.btn_mx_sso ? "/web/sso/interface/MX?" : "/web/sso/external/1?"));
            // The recorded URL and body are handed to TransfersJobsTest.post, whose returned text
            // must contain the server's page marker.
            assertTrue(TransfersJobsTest.post(posted.url, posted.data).contains("Page of the bank stand-in"));
        }
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_about);
        android.app.Activity about = StartTest.open(Shadows.shadowOf(host).getNextStartedActivity());
        // About is a plain load of a URL built from the server base, not a post, so the last
        // loaded URL is compared.
        assertEquals(BankTestSupport.server().base() + "/page/aboutus_aboutus", Shadows.shadowOf((android.webkit.WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Job 88: an external link whose answer is a plain address opens that page. */
    @Test
    public void externalLinkAnsweredWithAddress() throws Exception {
        logIn();
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_externalurl4);
        com.dortevik.app.web.ExternalUrlActivity screen = (com.dortevik.app.web.ExternalUrlActivity) StartTest.open(Shadows.shadowOf(host).getNextStartedActivity());
        // Waiting for the screen's own calls to finish keeps them from loading a page after the
        // answer fed below.
        assertTrue(BankTestSupport.waitFor(() -> screen.getCallManager().inFlightIds.isEmpty()));
        android.os.Bundle answer = new android.os.Bundle();
        answer.putString("com.dortevik.intent.extra.URL_STRING", BankTestSupport.server().base() + "/page/aboutus_aboutus");
        // The screen's result handler is called directly with a bundle holding only the URL extra;
        // the page it names must then be loaded.
        screen.onResult(1002, 200, answer);
        assertEquals(BankTestSupport.server().base() + "/page/aboutus_aboutus", Shadows.shadowOf(screen.webView).getLastLoadedUrl());
    }

    /**
     * Job 89: the start's message shows before sign-in, and once closed with "Don't show again" the next start goes
     * straight on; signed in, the side menu's carousel opens its link.
     */
    @Test
    public void marketingMessageTracking() throws Exception {
        BankTestSupport.server();
        Intent launch = App.instance.getPackageManager().getLaunchIntentForPackage(App.instance.getPackageName());
        // The property makes the server answer with marketing messages until it is cleared in
        // finally.
        System.setProperty("bankserver.messages", "mainoptions");
        try {
            // Three starts: on the first the box is left unticked, on the second it is ticked, so
            // the third must go to the springboard without the message.
            for (int start = 0; start < 3; start++) {
                // Clearing the cached resources makes the splash load the CMS content again, as a
                // new launch would.
                ResourceProvider.instance.setSamiResources(null); // a fresh start
                android.app.Activity splash = StartTest.open(launch);
                Intent next = StartTest.nextStarted(App.instance);
                if (start == 2) {
                    assertEquals(SpringboardActivity.class.getName(), next.getComponent().getClassName());
                    break;
                }
                assertEquals(com.dortevik.app.marketingmessage.MarketingMessagesActivity.class.getName(), next.getComponent().getClassName());
                android.app.Activity message = StartTest.open(next);
                ((android.widget.CheckBox) message.findViewById(R.id.hide)).setChecked(start == 1);
                message.findViewById(R.id.btn_finished).performClick();
                // Robolectric does not deliver activity results by itself, so the message's result
                // is handed to the splash, which then moves on.
                Shadows.shadowOf(splash).receiveResult(next, Shadows.shadowOf(message).getResultCode(), null);
                // After each shown message the splash must go on to the springboard.
                assertEquals(SpringboardActivity.class.getName(), StartTest.nextStarted(App.instance).getComponent().getClassName());
            }
        } finally {
            System.clearProperty("bankserver.messages");
        }
        logIn();
        ok(new AccountsRequest().call());
        Intent open = new Intent(App.instance, com.dortevik.app.dashboard.DashboardActivity.class).putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
        com.dortevik.app.dashboard.DashboardActivity dashboard = Robolectric.buildActivity(com.dortevik.app.dashboard.DashboardActivity.class, open).setup().get();
        androidx.recyclerview.widget.RecyclerView carousel = dashboard.findViewById(R.id.marketing_message_container);
        // The side menu's carousel is filled after the content loads, so it is polled until
        // exactly one message is shown.
        assertTrue(BankTestSupport.waitFor(() -> carousel.getChildCount() == 1));
        carousel.getChildAt(0).performClick();
        // Tapping the carousel message must start an ACTION_VIEW intent for its link.
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(dashboard).getNextStartedActivity().getAction());
    }

    /** An answer whose onResultReady fails: the screen hears of the end of the load once, then of the error. */
    @Test
    public void failedResultEndsLoadOnce() throws Exception {
        logIn();
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        // Records, in order, each end of load and each response, with the response code and its
        // EXTRA_TEXT.
        app.sami.task.ResultListener listener = new app.sami.task.ResultListener() { // held here: the fragment keeps it weakly
            public void showRequestProgress(int requestCode, int progressDialogType) {
            }

            public void onResponse(app.sami.task.SamiCall call, BaseResponse response) {
                heard.add(response.code + " " + response.bundle.getString(Intent.EXTRA_TEXT));
            }

            public void onComplete() {
                heard.add("complete");
            }
        };
        // setCallbacks points the call manager at this listener; the final asserts check it is
        // still registered afterwards.
        host.getCallManager().setCallbacks(listener);
        List<Throwable> failures = new ArrayList<>();
        // Errors that reach RxJava's global hook land in this list instead of the default handler;
        // setting null in finally puts the default back.
        rx.plugins.RxJavaHooks.setOnError(failures::add); // where a second end of the load would fail
        try {
            // The request's onResultReady always throws, so the load fails after the bank has
            // answered.
            host.getCallManager().loadRequest(false, new UnreadableAccounts(), false);
            assertTrue(BankTestSupport.waitFor(() -> heard.size() >= 2));
            // After two events arrive, another second of main-looper time gives any late duplicate
            // event or error the chance to show up before counting.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            rx.plugins.RxJavaHooks.setOnError(null);
        }
        // No stray errors, listener unchanged, then exactly "complete" followed by a 201 response,
        // in that order.
        assertEquals(List.of(), failures);
        assertEquals(listener, host.getCallManager().getCallbacks());
        assertEquals("complete", heard.get(0));
        assertTrue(heard.get(1).startsWith("201 "));
        assertEquals(2, heard.size());
    }

    /**
     * AccountsRequest whose onResultReady always throws an IOException, so the bank answers but
     * the result cannot be handled.
     */
    public static class UnreadableAccounts extends AccountsRequest {
        @Override
        public void onResultReady(BaseResponse response) throws java.io.IOException {
            throw new java.io.IOException("unreadable");
        }
    }

    /** The "More" menu a screen's btn_auxmenu opens: its entries from the CMS, an entry that opens its screen, logout. */
    @Test
    public void auxiliaryMenu() throws Exception {
        logIn();
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        // btn_auxmenu starts another AuxiliaryBaseActivity; that intent is checked and then built
        // to show the menu.
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_auxmenu);
        Intent open = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(AuxiliaryBaseActivity.class.getName(), open.getComponent().getClassName());
        AuxiliaryBaseActivity menu = Robolectric.buildActivity(AuxiliaryBaseActivity.class, open).setup().get();
        ListView list = menu.findViewById(R.id.menulist);
        ListAdapter entries = list.getAdapter();
        List<String> titles = new ArrayList<>();
        View alerts = null;
        int alertsAt = -1;
        // Each row is built through the adapter, its title recorded, and the Alerts row and its
        // position remembered for the click below.
        for (int i = 0; i < entries.getCount(); i++) {
            View row = entries.getView(i, null, list);
            titles.add(((android.widget.TextView) row.findViewById(R.id.title)).getText().toString());
            if (row.getId() == R.id.btn_alerts) {
                alerts = row;
                alertsAt = i;
            }
        }
        // The full ordered list of titles as the CMS supplies them; any change in the CMS menu
        // content or order fails this assert.
        assertEquals(List.of("Settings", "Personalize", "Alerts", "More", "Rates", "News", "FAQ", "About", "Interest Rates", "Blog", "Terms of use",
            "Privacy policy", "Share this app", "Social link 1", "Help", "Contact us", "Locations", "Support", "Profile",
            "External site 4", "External site 5", "External site 6", "Social link 2", "Social link 3", "Social link 4", "Social link 5"), titles);
        // performItemClick passes the row, its position and id, as a user's tap would.
        list.performItemClick(alerts, alertsAt, entries.getItemId(alertsAt));
        // The Alerts entry starts the auxiliary activity with the Alerts fragment named in
        // FragmentToLaunch.
        assertEquals(AlertsFragment.TAG, Shadows.shadowOf(menu).getNextStartedActivity().getStringExtra("FragmentToLaunch"));
        // The logout area must be shown on the menu, since the user is signed in.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_logout).getVisibility());
        menu.findViewById(R.id.btn_logout).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Logout asks for confirmation in a dialog fragment rather than signing out at once.
        assertNotNull(menu.getSupportFragmentManager().findFragmentByTag("logoutFragmentDialog"));
    }

    /** The side menu's rewards row has its own background; the row it leaves behind when scrolled, bound to another entry, has none. */
    @Test
    public void auxiliaryMenuReusedRewardsRow() throws Exception {
        logIn();
        // The cached drawable the adapter looks up for the rewards row background.
        String key = "sidebar_menusection_telvilia_cellbackground_img";
        // A solid green drawable is put into the CMS resource cache for the rewards row and taken
        // out in finally.
        ResourceProvider.instance.samiResources.drawables.put(key, new android.graphics.drawable.ColorDrawable(0xff00ff00));
        try {
            // Two entries: position 0 is the rewards button, position 1 an Alerts button, each
            // built with the adapter's own dispatcher.
            app.navigation.config.AuxiliaryMenuAdapter menu = new app.navigation.config.AuxiliaryMenuAdapter(App.instance, Arrays.asList(
                new app.shortcuts.FormSlot(false, 0, R.string.alias_auxiliarymenu_externalurl4button_txt, R.id.btn_buzz_points, 0, 0, false),
                new app.shortcuts.FormSlot(false, 0, R.string.alias_auxiliarymenu_externalurl5button_txt, R.id.btn_alerts, 0, 0, false)),
                App.instance.getListener().dispatcher);
            // Built fresh for the rewards entry, the row must get the cached background.
            View row = menu.getView(0, null, null);
            assertNotNull(row.getBackground());
            // Passing that row as the convert view for the Alerts entry must clear the background
            // rather than keep the rewards one.
            assertEquals(null, menu.getView(1, row, null).getBackground());
        } finally {
            ResourceProvider.instance.samiResources.drawables.remove(key);
        }
    }

    /** Job 85: btn_secure_email clears the unread badge and opens the secure mail screen, which posts the mailbox page (from the CMS)
     *  the session. */
    @Test
    @org.robolectric.annotation.Config(shadows = TransfersJobsTest.PostedWebView.class)
    public void secureMessages() throws Exception {
        logIn();
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        // The dispatcher keeps the badge counts keyed by button id.
        SparseIntObserver badges = App.instance.getListener().dispatcher;
        // -1 is returned only when no count is stored, so this also checks the unread count was
        // stored at all.
        assertEquals(ResourceProvider.instance.config.unreadMessages, badges.counts.get(R.id.btn_secure_email, -1));
        // A count of 2 is set just before the click, so the drop to 0 can only come from the
        // click.
        badges.put(R.id.btn_secure_email, 2);
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_secure_email);
        assertEquals(0, badges.counts.get(R.id.btn_secure_email));
        // The wait's result is not checked here; the assertNotNull below fails if the screen never
        // opened.
        BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(RenmeTorFragment.TAG) != null);
        RenmeTorFragment mail = (RenmeTorFragment) host.getSupportFragmentManager().findFragmentByTag(RenmeTorFragment.TAG);
        assertNotNull(mail);
        // The mail page's JavaScript reaches the app through the interface named "Android", which
        // must be the image attach bridge.
        assertTrue(Shadows.shadowOf(mail.webView).getJavascriptInterface("Android") instanceof ImageAttachBridge);
        TransfersJobsTest.PostedWebView posted = Shadow.extract(mail.webView);
        assertEquals(BankTestSupport.server().base() + "/web/secure-email", posted.url);
        // The posted body must carry the session token, URL-encoded in UTF-8 as a form field.
        assertTrue(posted.data, posted.data.contains("session=" + java.net.URLEncoder.encode(app.core.AppGlobals.config.session.text, "UTF-8")));
    }

    /** Signs in and opens the secure mail screen from the menu. */
    private static RenmeTorFragment openMail() throws Exception {
        logIn();
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_secure_email);
        // The wait's outcome is not checked, so callers get null if the mail screen did not open
        // in time.
        BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(RenmeTorFragment.TAG) != null);
        return (RenmeTorFragment) host.getSupportFragmentManager().findFragmentByTag(RenmeTorFragment.TAG);
    }

    /** Job 85: the mailbox page gets the camera it asks for; a page of another site in the mail view does not. */
    @Test
    public void secureMessagesCameraForBankPagesOnly() throws Exception {
        // The web chrome client decides page permission requests; both requests below go straight
        // to it.
        WebChromeClient chrome = Shadows.shadowOf(openMail().webView).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        // Both origins ask for video capture; the server's origin must be granted and the other
        // site denied, in that order.
        for (String origin : new String[] {BankTestSupport.server().base() + "/", "https://www.example.org/"})
            chrome.onPermissionRequest(new PermissionRequest() {
                @Override public Uri getOrigin() { return Uri.parse(origin); }
                @Override public String[] getResources() { return new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}; }
                @Override public void grant(String[] resources) { answers.add("grant"); }
                @Override public void deny() { answers.add("deny"); }
            });
        // One answer per request in request order proves neither request was left unanswered.
        assertEquals(Arrays.asList("grant", "deny"), answers);
    }

    /** Job 85: a link to a bank page opens in the mail view; a link to another site opens in the browser instead. */
    @Test
    public void secureMessagesOutsideLinkOpensInBrowser() throws Exception {
        RenmeTorFragment mail = openMail();
        String compose = BankTestSupport.server().base() + "/web/compose";
        // Drains the started-activity queue so the browser intent read at the end is the one this
        // test caused.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // The client is called directly: a server URL must load in the mail view itself, while any
        // other site must be started as an activity.
        Shadows.shadowOf(mail.webView).getWebViewClient().shouldOverrideUrlLoading(mail.webView, compose);
        Shadows.shadowOf(mail.webView).getWebViewClient().shouldOverrideUrlLoading(mail.webView, "https://www.example.org/");
        assertEquals(compose, Shadows.shadowOf(mail.webView).getLastLoadedUrl());
        // The outside link goes to an activity with the URL as its data, while the web view's last
        // load stays the compose page.
        assertEquals("https://www.example.org/", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** Job 85: a photo whose name has an apostrophe reaches the mailbox page whole, as one JSON text. */
    @Test
    public void secureMessagesPhotoNameWithApostrophe() throws Exception {
        RenmeTorFragment mail = openMail();
        // A small blank bitmap with an empty second argument; only the file name with its
        // apostrophe matters here.
        mail.sendCameraResponse(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "", "Tom's receipt.jpg");
        // The photo is sent as a JavaScript URL loaded in the web view, so the URL is decoded to
        // get the script back.
        String script = Uri.decode(Shadows.shadowOf(mail.webView).getLastLoadedUrl());
        // The call's argument lies between the first '(' and the last ')', so brackets inside the
        // name would not cut it short.
        String argument = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
        // The argument is a JSON string literal whose content is itself JSON, so nextValue gives a
        // String that is parsed again.
        JSONObject sent = new JSONObject((String) new JSONTokener(argument).nextValue());
        assertEquals("Tom's receipt.jpg", sent.getJSONObject("message").getString("filename"));
    }

    /** Job 85: a photo from a document picker, whose answer has no file path, reaches the page under its name; a camera photo left empty is reported as not attached. */
    @Test
    public void secureMessagesPickedAndEmptyPhotos() throws Exception {
        RenmeTorFragment mail = openMail();
        String compose = BankTestSupport.server().base() + "/web/compose";
        // Loading the compose page first gives a known last URL, so the upload script that follows
        // can be told apart from it.
        Shadows.shadowOf(mail.webView).getWebViewClient().shouldOverrideUrlLoading(mail.webView, compose);
        // With invalid image data not allowed, BitmapFactory returns no bitmap for bytes that are
        // not a picture, as a phone would.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false); // the phone's decoder: no picture, no bitmap
        // The picked photo's URI has no file path, so the name sent to the page must come from the
        // URI's metadata.
        mail.onActivityResult(2, android.app.Activity.RESULT_OK, new Intent().setData(AccountsJobsTest.documentPickerPhoto()));
        String script = Uri.decode(Shadows.shadowOf(mail.webView).getLastLoadedUrl());
        JSONObject sent = new JSONObject((String) new JSONTokener(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))).nextValue());
        // The file name sent must be the picked document's display name.
        assertEquals("receipt.jpg", sent.getJSONObject("message").getString("filename"));

        // Reloading compose resets the last URL, so the check below shows that no upload script
        // followed for the empty photo.
        Shadows.shadowOf(mail.webView).getWebViewClient().shouldOverrideUrlLoading(mail.webView, compose);
        java.io.File shot = new java.io.File(App.instance.getCacheDir(), "JPEG_1.jpg");
        // An empty file stands where the camera should have written its photo.
        shot.createNewFile(); // the camera answered but wrote no photo
        mail.jsInterface.imagePath = shot.getAbsolutePath();
        // The path and source id are set on the bridge as the camera request would leave them
        // before the result arrives.
        mail.jsInterface.sourceId = "\"upload1\"";
        // The camera result comes with RESULT_OK and no data intent, leaving the empty file as the
        // only input.
        mail.onActivityResult(3, android.app.Activity.RESULT_OK, null);
        // The last URL staying on compose shows nothing was sent to the page for the empty photo.
        assertEquals(compose, Shadows.shadowOf(mail.webView).getLastLoadedUrl());
        // Instead, the user is told on screen that the photo could not be attached.
        assertTrue(AccountsJobsTest.until(() -> StartTest.texts(mail.getActivity().getWindow().getDecorView(), new ArrayList<>()).contains("The photo could not be attached.")));
    }

    /** Five qualifying actions (transfers) bring up the rate-the-app prompt; its positive button opens the store page. */
    @Test
    public void rateTheApp() throws Exception {
        logIn();
        ok(new AccountsRequest().call());
        AuxiliaryBaseActivity screen = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        // Each transfer goes through call and then onResultReady, as the app would handle it, so
        // each counts as a qualifying action.
        for (int i = 0; i < 5; i++) {
            CreateTransferTask transfer = new CreateTransferTask(TransfersJobsTest.transfer("1.00", new Date()));
            transfer.onResultReady(ok(transfer.call()));
        }
        // Three seconds of main-looper time are idled so the prompt, shown after the fifth action,
        // has been posted.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DialogFragment prompt = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("com.dortevik.app.rateapp.DIALOG");
        assertNotNull(prompt);
        // After the prompt, the session's rating state reads a totalRequestCount of 1.
        assertEquals(1, ((RatingEventHandler) App.instance.getSession()).state.totalRequestCount);
        ((AlertDialog) prompt.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page built from the app's package name.
        assertEquals("market://details?id=" + App.instance.getPackageName(), Shadows.shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /** The splash publishes the launcher shortcuts; a shortcut's SplashScreen extras reach the springboard, and signed out, the bill pay shortcut lands on bill pay after sign-in. */
    @Test
    public void launcherShortcuts() throws Exception {
        BankTestSupport.server();
        // Clearing the cached resources makes this start load the CMS content again, as the
        // shortcut publishing happens during it.
        ResourceProvider.instance.setSamiResources(null); // a fresh start, before the CMS content is loaded
        Application application = RuntimeEnvironment.getApplication();
        StartTest.open(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        StartTest.follow(application, SpringboardActivity.class);
        // Drains the started-activity queue so later reads see only the intents the shortcuts
        // cause.
        while (Shadows.shadowOf(application).getNextStartedActivity() != null) {
        }
        List<ShortcutInfo> shortcuts = ShortcutPublisher.shortcutManager.getDynamicShortcuts();
        // Four dynamic shortcuts are published; index 0 leads to the accounts screen and index 1
        // to bill pay.
        assertEquals(4, shortcuts.size());
        Intent accounts = shortcuts.get(0).getIntent();
        assertEquals(SplashScreen.class.getName(), accounts.getComponent().getClassName());
        // The shortcut names its target fragment by canonical class name in this extra, which is
        // carried through each screen it passes.
        String target = accounts.getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN");
        assertEquals(app.accountdetails.transactions.AccountDetailsFragment.class.getCanonicalName(), target);
        // the bill pay the bank offers (the shortcuts are read once a run, so the stand-in's usual one: basic)
        assertEquals(app.billpay.BillPayFragment.class.getCanonicalName(),
            shortcuts.get(1).getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
        // The shortcut intent opens the splash, which passes the extra on to the springboard it
        // starts.
        SplashScreen splash = (SplashScreen) StartTest.open(accounts);
        Intent springboard = StartTest.follow(application, SpringboardActivity.class).getIntent();
        assertEquals(target, springboard.getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
        // signed in, with a start screen of the customer's choice, the shortcut's screen still opens
        StartScreenManager.getInstance().setCurrentScreen("transfers");
        try {
            // launchAfterLogin must carry the shortcut's target in the extra, even with a stored
            // start screen of "transfers".
            splash.launchAfterLogin();
            assertEquals(target, Shadows.shadowOf(splash).getNextStartedActivity()
                .getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
        } finally {
            StartScreenManager.getInstance().setCurrentScreen(null);
            // Both the chosen screen and the singleton are cleared, so later tests build a manager
            // with no stored choice.
            StartScreenManager.instance = null;
        }
        // signed out, the bill pay shortcut asks for sign-in and then lands on bill pay
        while (Shadows.shadowOf(application).getNextStartedActivity() != null) {
        }
        StartTest.open(shortcuts.get(1).getIntent());
        Activity billPaySpringboard = StartTest.follow(application, SpringboardActivity.class);
        // Signed out, the springboard starts the login screen; that intent is kept to hand the
        // login result back below.
        Intent signIn = StartTest.nextStarted(application);
        LoginActivity login = (LoginActivity) StartTest.open(signIn);
        StartTest.submit(login, BankTestSupport.USER, BankTestSupport.PASSWORD);
        // finishLogin completes the sign-in so the login screen finishes with its result set.
        LoginJobsTest.finishLogin(login);
        assertTrue(login.isFinishing());
        // The login result is handed back by hand, since Robolectric does not deliver activity
        // results itself; the springboard then goes to the dashboard.
        Shadows.shadowOf(billPaySpringboard).receiveResult(signIn, Shadows.shadowOf(login).getResultCode(), Shadows.shadowOf(login).getResultIntent());
        DashboardActivity dashboard = (DashboardActivity) StartTest.follow(application, DashboardActivity.class);
        // Bill pay must be present and visible and show a payee from the server, proving the
        // shortcut's target opened after sign-in.
        assertTrue(BankTestSupport.waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag(app.billpay.BillPayFragment.TAG) != null
            && dashboard.getSupportFragmentManager().findFragmentByTag(app.billpay.BillPayFragment.TAG).isVisible()
            && StartTest.texts(dashboard.getWindow().getDecorView(), new ArrayList<>()).contains("City Power & Light - Electric")));
    }

    /** btn_crash_app opens the crash test screen, which throws on purpose. */
    @Test
    public void crashTestScreen() throws Exception {
        // No sign-in is needed, since the crash entry is handled before any bank call.
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_crash_app);
        Intent crash = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(CrashAppActivity.class.getName(), crash.getComponent().getClassName());
        try {
            // setup must throw; the AssertionError after it is an Error, not a RuntimeException,
            // so the catch below does not swallow it when nothing is thrown.
            Robolectric.buildActivity(CrashAppActivity.class, crash).setup();
            throw new AssertionError("the crash screen did not crash");
        } catch (RuntimeException expected) {
            // The exception's message identifies the crash screen's own throw, so an unrelated
            // RuntimeException from setup fails this assert.
            assertEquals("Crashing app on purpose.", expected.getMessage());
        }
    }

    /** Job 81, screen: the "More" menu's settings entry opens the settings, with the CMS languages to choose from; shortcut sync. */
    @Test
    public void personalizeScreen() throws Exception {
        logIn();
        Intent open = new Intent(App.instance, AuxiliaryBaseActivity.class).putExtra("FragmentToLaunch", app.personalize.PersonalizeFragment.TAG);
        AuxiliaryBaseActivity screen = Robolectric.buildActivity(AuxiliaryBaseActivity.class, open).setup().get();
        app.personalize.PersonalizeFragment settings = (app.personalize.PersonalizeFragment) screen.getSupportFragmentManager().findFragmentByTag(app.personalize.PersonalizeFragment.TAG);
        // The language preference's key comes from the same place the app reads it.
        androidx.preference.ListPreference language = settings.findPreference(app.res.Analytics.getLanguagePreferenceKey());
        // The first language offered, taken from the CMS, must be English.
        assertEquals("English", language.getEntries()[0].toString());
        // ticking "App shortcuts" publishes the accounts and leaves the app's own account order as it was
        ok(new AccountsRequest().call());
        // A copy of the current account list is taken before the shortcut setting is touched, to
        // compare against afterwards.
        List<Transaction> order = new ArrayList<>(App.instance.getListener().getCurrentItems());
        // configureAppShortcutPref(true) is called before the change listener so the checkbox is
        // set up as the screen shows it.
        settings.configureAppShortcutPref(true);
        // The change listener must accept the tick, returning true, which lets the preference keep
        // the new value.
        assertTrue(((androidx.preference.CheckBoxPreference) settings.findPreference(screen.getString(R.string.preference_key_app_shortcut_sync))).callChangeListener(true));
        // Publishing shortcuts must not reorder the app's own account list, so the list must equal
        // the copy taken before.
        assertEquals(order, App.instance.getListener().getCurrentItems());
        // At least one published shortcut's short label contains " : ", showing accounts were
        // published as shortcuts.
        assertTrue(app.res.ShortcutPublisher.shortcutManager.getDynamicShortcuts().stream().anyMatch(s -> s.getShortLabel().toString().contains(" : ")));
    }
}
