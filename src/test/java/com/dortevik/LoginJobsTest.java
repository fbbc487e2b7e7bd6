package com.dortevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.fingerprint.FingerprintAuthenticatedLoginActivity;
import com.dortevik.app.login.login.LoginActivity;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.app.register.RegisterActivity;
import com.dortevik.pioneer.R;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import api.response.BaseResponse;
import app.api.request.AccountsRequest;
import app.api.request.CreateSessionTask;
import app.api.request.FetchRouteInfoTask;
import app.api.request.FingerprintSessionRequest;
import app.api.request.MarketingConfigRequest;
import app.api.request.RefreshSessionTask;
import app.api.request.SaveCredentialTask;
import app.api.request.UpdateTcRequest;
import app.bills.schedule.TransactionBuilder;
import app.hrt.dialog.HrtDialogFragment;
import app.weldazo.ui.MethodSelectionPage;
import app.weldazo.ui.WeldaZoEntryPage;
import app.weldazo.ui.WeldaZoRegisterFragment;
import app.weldazo.ui.WeldaZoSyncFragment;
import androidx.fragment.app.FragmentManager;
import com.dortevik.app.transfer.standard.activity.TransferSubmitActivity;
import app.login.credential.CredentialDialog;
import app.alias.ResourceProvider;
import app.core.AppGlobals;
import app.payments.model.prompt.ImageBundle;
import app.res.AutoLoginPreferences;
import app.res.FingerprintHelper;
import app.res.LoginType;
import app.res.LoginTypeManager;
import app.personalize.PersonalizeFragment;
import login.fingerprint.FingerprintLoginDialog;
import app.transfer.TransferFragment;
import app.ui.LabelledImageButton;
import app.sami.task.ResponseBundleMapper;

/**
 * Login and session jobs (3-12) through the app's own request classes and screens against the
 * bank stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Routes as the splash screen does: BankTestSupport runs the routing request, and its answer is
     * set on the ResourceProvider the way SplashScreen sets it (the request alone does not), then
     * the content is fetched as the splash does next.
     */
    private static void route() throws Exception {
        BankTestSupport.route();
    }

    private static BaseResponse login() throws Exception {
        route();
        return password(BankTestSupport.USER, BankTestSupport.PASSWORD, null, null);
    }

    private static BaseResponse password(String user, String password, String questionId, String answer) throws Exception {
        return new CreateSessionTask(user, password, null, null, questionId, answer).call();
    }

    /** Job 3: security question (202), then signed in. */
    @Test
    public void passwordLogin() throws Exception {
        route();
        BaseResponse question = password("question", "demo123", null, null);
        assertEquals(202, question.code);
        Bundle asked = ((BaseResponse) new ResponseBundleMapper<>().call(question)).getBundle();
        assertEquals("What is your favorite color?", asked.getString("com.dortevik.extra.QUESTION"));
        BaseResponse answered = password("question", "demo123", asked.getString("com.dortevik.extra.QUESTION_ID"), "blue");
        assertEquals(200, answered.code);

        BaseResponse ok = password("demo", "demo123", null, null);
        assertTrue(ok.isSuccess());
        assertEquals(ok.data.get("session"), AppGlobals.config.session.text);
    }

    /** Job 4: the login screen's passcode view refuses a wrong PIN, signing nobody in; the PIN signs in. */
    @Test
    public void pinLogin() throws Exception {
        LoginActivity login = loginScreen();
        assertTrue(login.passcodeView.isShown());
        login.passcodeView.editText.setText("0000");
        assertTrue(StartTest.waitForDialogText(login).contains("PIN you entered is not correct"));
        assertFalse(AppGlobals.config.session.isValid());
        StartTest.dismissDialogs(login);
        login.passcodeView.editText.setText("1234");
        finishLogin(login);
        assertTrue(login.isFinishing() && AppGlobals.config.session.isValid());
    }

    /** The device checks' shell helper: a command writing more than a pipe holds to its output, and nothing to its errors, ends. */
    @Test
    public void shellCommandWithLongOutput() throws Exception {
        java.util.concurrent.Future<Boolean> empty = java.util.concurrent.Executors.newSingleThreadExecutor()
            .submit(() -> com.talratia.taz.detection.ShellCommands.isOutputEmpty("head -c 1000000 /dev/zero"));
        assertTrue(empty.get(20, java.util.concurrent.TimeUnit.SECONDS));
    }

    /** Pumps until the login screen ends, accepting the terms if they are asked for. */
    static void finishLogin(LoginActivity login) throws Exception {
        for (int i = 0; i < 400 && !login.isFinishing(); i++) {
            StartTest.pump();
            DialogFragment terms = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("termsDialogFragment");
            if (terms != null && terms.getDialog() != null && terms.getDialog().isShowing()) terms.getDialog().findViewById(R.id.btn_accept).performClick();
        }
    }

    /** The host's parts: a fingerprint sensor with a finger enrolled, a secure lock screen, and the key store. */
    private static ShadowFingerprintManager fingerprintHost() {
        Shadows.shadowOf(App.instance.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        Shadows.shadowOf(App.instance.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        TestKeyStore.install();
        ShadowFingerprintManager sensor = Shadow.extract(App.instance.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        return sensor;
    }

    /** Confirms the dialog that tells fingerprint login is on; false if it does not show. */
    private static boolean confirmEnrolled(FragmentActivity screen, String tag) throws Exception {
        return BankTestSupport.waitFor(() -> {
            DialogFragment shown = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
            boolean showing = shown != null && shown.getDialog() != null && shown.getDialog().isShowing();
            if (showing) ((AlertDialog) shown.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return showing;
        });
    }

    /** Picks an entry of the Personalize screen's login type list. */
    private static void chooseLoginType(AuxiliaryBaseActivity screen, PersonalizeFragment settings, String entry) throws Exception {
        settings.findPreference(screen.getString(R.string.preference_key_login_type)).performClick();
        StartTest.pump();
        AlertDialog choice = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        int at = java.util.Arrays.asList(((ListPreference) settings.findPreference(screen.getString(R.string.preference_key_login_type))).getEntries()).indexOf(entry);
        choice.getListView().performItemClick(null, at, at);
        StartTest.pump();
    }

    /**
     * Jobs 6 and 82: fingerprint login is turned on from the login screen's toggle, then
     * off and on again in Personalize (its FingerprintLoginDialog); each enrolment keeps the token under the key store.
     */
    @Test
    public void fingerprintEnrolment() throws Exception {
        fingerprintHost();
        route(); // the key that enrolment is signed with, kept as a first start keeps it
        LoginActivity login = loginScreen();
        tap(login.getWindow().getDecorView(), "Use password instead");
        login.fingerprintToggle.performClick();
        assertTrue(login.fingerprintToggle.isShown() && login.fingerprintToggle.isChecked());
        StartTest.submit(login, "demo", "demo123");
        assertTrue(confirmEnrolled(login, "fingerprint_enrollment_success_dialog"));
        finishLogin(login);
        assertTrue(login.isFinishing() && AppGlobals.config.session.isValid());
        assertEquals(LoginType.FINGERPRINTLOGIN, new LoginTypeManager(App.instance).getCurrentLoginType());
        assertTrue(TestKeyStore.entries.containsKey("com.dortevik.utils.fingerprint_authenticated_keypair"));

        Intent open = new Intent(App.instance, AuxiliaryBaseActivity.class).putExtra("FragmentToLaunch", PersonalizeFragment.TAG);
        AuxiliaryBaseActivity screen = Robolectric.buildActivity(AuxiliaryBaseActivity.class, open).setup().get();
        PersonalizeFragment settings = (PersonalizeFragment) screen.getSupportFragmentManager().findFragmentByTag(PersonalizeFragment.TAG);
        chooseLoginType(screen, settings, "Password");
        assertTrue(BankTestSupport.waitFor(() -> !new FingerprintHelper(App.instance).hasFingerprintToken()));
        assertEquals(LoginType.PASSWORD, new LoginTypeManager(App.instance).getCurrentLoginType());
        chooseLoginType(screen, settings, "Fingerprint");
        AlertDialog credentials = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(FingerprintLoginDialog.className)).getDialog();
        ((EditText) credentials.findViewById(R.id.txt_username)).setText(BankTestSupport.USER);
        ((EditText) credentials.findViewById(R.id.txt_password)).setText(BankTestSupport.PASSWORD);
        credentials.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(confirmEnrolled(screen, "dialog_fingerprint_enrollment_successful"));
        assertEquals(LoginType.FINGERPRINTLOGIN, new LoginTypeManager(App.instance).getCurrentLoginType());
        assertTrue(new FingerprintHelper(App.instance).hasFingerprintToken());
    }

    /**
     * Job 5: once enrolled, the launcher's start opens the fingerprint screen; a finger the sensor refuses changes
     * nothing, the enrolled one opens a session with the stored token (createfingerprintsession) and the accounts show.
     */
    @Test
    public void fingerprintLogin() throws Exception {
        ShadowFingerprintManager sensor = fingerprintHost();
        route();
        FingerprintSessionRequest enrol = new FingerprintSessionRequest("demo", "demo123", null, null, null, null);
        enrol.onResultReady(enrol.call());
        App.instance.logout();

        StartTest.open(App.instance.getPackageManager().getLaunchIntentForPackage(App.instance.getPackageName()));
        Activity springboard = StartTest.follow(App.instance, SpringboardActivity.class);
        Intent sent = StartTest.nextStarted(App.instance);
        FingerprintAuthenticatedLoginActivity touch = (FingerprintAuthenticatedLoginActivity) StartTest.open(sent);
        sensor.authenticationFails();
        StartTest.pump();
        assertTrue(touch.fingerprintDialog.getDialog().isShowing());
        assertFalse(AppGlobals.config.session.isValid());
        sensor.authenticationSucceeds();
        assertTrue(BankTestSupport.waitFor(touch::isFinishing));
        assertEquals(Activity.RESULT_FIRST_USER, Shadows.shadowOf(touch).getResultCode());
        Shadows.shadowOf(springboard).receiveResult(sent, Activity.RESULT_FIRST_USER, Shadows.shadowOf(touch).getResultIntent());
        Activity dashboard = StartTest.follow(App.instance, DashboardActivity.class);
        assertTrue(StartTest.waitForTexts(dashboard, "Everyday Checking").contains("Everyday Checking"));
    }

    /** Job 5: a key the device no longer accepts (a finger added since) ends the screen with 3, asking for no touch. */
    @Test
    public void fingerprintKeyInvalidated() throws Exception {
        fingerprintHost();
        route();
        TestKeyStore.entries.put("com.dortevik.utils.fingerprint_authenticated_keypair", java.security.KeyPairGenerator.getInstance("EC").generateKeyPair());
        FingerprintAuthenticatedLoginActivity touch = (FingerprintAuthenticatedLoginActivity) StartTest.open(FingerprintAuthenticatedLoginActivity.newIntent());
        assertEquals(3, Shadows.shadowOf(touch).getResultCode());
        assertNull(touch.fingerprintDialog.getDialog());
    }

    /** Job 7: terms are asked for at login until accepted with updatetc. */
    @Test
    public void termsAcceptance() throws Exception {
        login();
        assertTrue(new UpdateTcRequest("globaltc", "false").call().isSuccess());
        assertTrue(login().getBundle().getBoolean("com.dortevik.intent.extra.SHOW_TERMS"));
        assertTrue(new UpdateTcRequest("globaltc", "true").call().isSuccess());
        assertFalse(login().getBundle().getBoolean("com.dortevik.intent.extra.SHOW_TERMS"));
    }

    /** Jobs 3 and 8: a user the bank asks to register first (211) is sent from the login screen to the register page,
     *  which gets the user name posted and ends once validated. */
    @Test
    public void registerPage() throws Exception {
        LoginActivity login = loginScreen();
        tap(login.getWindow().getDecorView(), "Use password instead");
        StartTest.submit(login, "newuser", BankTestSupport.PASSWORD);
        Intent intent = StartTest.nextStarted(App.instance);
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("http"));
        String posted = new String(intent.getByteArrayExtra("com.dortevik.intent.extra.POST_DATA"), StandardCharsets.UTF_8);
        assertTrue(posted, posted.contains("username=newuser"));

        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        page.new UserValidationWebViewClient().onLoadResource(page.webView, "https://customevent/userValidated");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(page).getResultCode());
    }

    /** The app as the launcher starts it, signed out: splash, springboard, login screen. */
    private static LoginActivity loginScreen() throws Exception {
        BankTestSupport.server();
        Intent launch = App.instance.getPackageManager().getLaunchIntentForPackage(App.instance.getPackageName());
        StartTest.open(launch);
        StartTest.follow(App.instance, SpringboardActivity.class);
        return (LoginActivity) StartTest.open(StartTest.nextStarted(App.instance));
    }

    /** Job 12: signed out on the login screen, the screen turning on starts no dormancy timeouts: no warning or dormant broadcast follows. */
    @Test
    public void screenOnSignedOut() throws Exception {
        loginScreen();
        java.util.List<String> heard = new java.util.ArrayList<>();
        android.content.IntentFilter dormancy = new android.content.IntentFilter("com.dortevik.intent.action.DORMANT");
        dormancy.addAction("com.dortevik.intent.action.DORMANT_WARNING");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(App.instance).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, dormancy);
        App.instance.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(app.session.DormantMonitor.dormantDelayMs));
        assertEquals(java.util.List.of(), heard);
    }

    /** Job 9: the login screen's Move money asks for credentials, then opens the transfers. */
    @Test
    public void signInOnDemand() throws Exception {
        LoginActivity screen = loginScreen();
        LabelledImageButton moveMoney = screen.findViewById(R.id.btn_transfers);
        assertEquals("Move money", moveMoney.label.getText().toString());
        moveMoney.performClick();
        assertTrue(BankTestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(CredentialDialog.TAG) != null));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(TransferFragment.TAG));

        CredentialDialog dialog = (CredentialDialog) screen.getSupportFragmentManager().findFragmentByTag(CredentialDialog.TAG);
        if (dialog.passcodeView.getVisibility() == View.VISIBLE) {
            dialog.getDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        }
        dialog.usernameView.setText(BankTestSupport.USER);
        dialog.passwordField.setText(BankTestSupport.PASSWORD);
        assertEquals("Log in", dialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // the keyboard's action key on the password signs in, as Log in does
        dialog.passwordField.onEditorAction(dialog.passwordField.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        assertTrue(BankTestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(TransferFragment.TAG) != null));
        assertTrue(AppGlobals.config.session.isValid());
    }

    /** Job 9: asking again while the credential dialog is up keeps that dialog. */
    @Test
    public void signInOnDemandAskedTwice() throws Exception {
        LoginActivity screen = loginScreen();
        LabelledImageButton moveMoney = screen.findViewById(R.id.btn_transfers);
        moveMoney.performClick();
        assertTrue(BankTestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(CredentialDialog.TAG) != null));
        moveMoney.performClick();
        StartTest.pump();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag(CredentialDialog.TAG).isAdded());
    }

    /**
     * Jobs 10, 12, 96 and 99: choosing auto login keeps the session's token; the More menu's Log out then ends the session
     * and opens a new one with the token, and so does each dormant period while the app is idle (the screen stays). A
     * notification tap lands on the accounts, with no sign-in asked. Choosing the password again removes the token.
     */
    @Test
    public void autoLogin() throws Exception {
        login();
        assertTrue(new SaveCredentialTask(LoginType.nameOf(LoginType.AUTOLOGIN), true).call().isSuccess());
        assertTrue(new AutoLoginPreferences(App.instance).isAutoLoginAvailable());
        AuxiliaryBaseActivity menu = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        String signedIn = AppGlobals.config.session.text;
        menu.findViewById(R.id.btn_logout).performClick();
        StartTest.pump();
        ((AlertDialog) ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("logoutFragmentDialog")).getDialog())
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AccountsJobsTest.until(() -> !AppGlobals.config.session.isDismissed() && !signedIn.equals(AppGlobals.config.session.text)));
        String loggedOut = AppGlobals.config.session.text;
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(app.session.DormantMonitor.dormantDelayMs));
        assertTrue(AccountsJobsTest.until(() -> !AppGlobals.config.session.isDismissed() && !loggedOut.equals(AppGlobals.config.session.text)));
        assertFalse(menu.isFinishing());

        StartTest.open(new Intent(App.instance, com.dortevik.app.login.splashscreen.SplashScreen.class)
            .setAction("com.dortevik.intent.action.ACTION_LAUNCH_FROM_NOTIFICATION"));
        DashboardActivity dashboard = (DashboardActivity) StartTest.follow(App.instance, DashboardActivity.class);
        assertTrue(StartTest.waitForTexts(dashboard, "Everyday Checking").contains("Everyday Checking"));
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag(CredentialDialog.TAG));

        assertTrue(new SaveCredentialTask(LoginType.nameOf(LoginType.AUTOLOGIN), false).call().isSuccess());
        assertNull(new AutoLoginPreferences(App.instance).getAutoLoginToken());
    }

    /** Job 11: a large transfer asks for step-up (209); the user registers a hard token, a wrong code shows an error,
     *  after more wrong codes the token is synchronized, its code verifies and the transfer is sent again and done. */
    @Test
    public void stepUpVerification() throws Exception {
        login();
        assertTrue(new AccountsRequest().call().isSuccess());
        TransactionBuilder transfer = new TransactionBuilder();
        transfer.fromAccount = App.instance.getListener().findItem("1000123457");
        transfer.toAccount = App.instance.getListener().findItem("1000123456");
        transfer.amount = new BigDecimal("6000.00");
        transfer.startDate = new Date();
        Activity review = Robolectric.buildActivity(TransferSubmitActivity.class, new Intent(App.instance, TransferSubmitActivity.class)
            .putExtra("com.dortevik.intent.extra.TRANSFER_OBJECT", transfer)).setup().get();
        tap(review.getWindow().getDecorView(), "Confirm");
        FragmentManager calls = ((FragmentActivity) review).getSupportFragmentManager().findFragmentByTag("call_manager").getChildFragmentManager();
        assertTrue(BankTestSupport.waitFor(() -> calls.findFragmentByTag("auth_dialog") != null));
        HrtDialogFragment verify = (HrtDialogFragment) calls.findFragmentByTag("auth_dialog");
        FragmentManager pages = verify.getChildFragmentManager();
        MethodSelectionPage methods = (MethodSelectionPage) pages.findFragmentByTag("current_form_page");
        methods.methodSpinner.setValue(methods.authData.items.stream().filter(m -> m.authMethodId.value.equals("hard_token")).findFirst().get());
        for (int i = 0; i < 5; i++) StartTest.pump(); // the spinner's selection is debounced
        tap(verify.getDialog().getWindow().getDecorView(), "Submit");
        WeldaZoRegisterFragment register = (WeldaZoRegisterFragment) pages.findFragmentByTag("current_form_page");
        register.credentialField.setText("TOKEN-11");
        register.otp1Field.setText(tokenCode("TOKEN-11", -1));
        register.otp2Field.setText(tokenCode("TOKEN-11", 0));
        tap(verify.getDialog().getWindow().getDecorView(), "Submit");
        assertTrue(BankTestSupport.waitFor(() -> pages.findFragmentByTag("current_form_page") instanceof WeldaZoEntryPage));
        for (String wrong : new String[] {"000000", "111111", "222222"}) { // an error each time, then the sync page
            ((WeldaZoEntryPage) pages.findFragmentByTag("current_form_page")).codeInput.setText(wrong);
            tap(verify.getDialog().getWindow().getDecorView(), "Submit");
            assertTrue(BankTestSupport.waitFor(() -> calls.findFragmentByTag("errorDialogFragment") != null || pages.findFragmentByTag("current_form_page") instanceof WeldaZoSyncFragment));
            if (calls.findFragmentByTag("errorDialogFragment") != null) ((DialogFragment) calls.findFragmentByTag("errorDialogFragment")).dismiss();
            StartTest.pump();
        }
        WeldaZoSyncFragment sync = (WeldaZoSyncFragment) pages.findFragmentByTag("current_form_page");
        sync.credentialField.setText("TOKEN-11");
        sync.otp1Field.setText(tokenCode("TOKEN-11", -1));
        sync.otp2Field.setText(tokenCode("TOKEN-11", 0));
        tap(verify.getDialog().getWindow().getDecorView(), "Submit");
        assertTrue(BankTestSupport.waitFor(() -> pages.findFragmentByTag("current_form_page") instanceof WeldaZoEntryPage));
        ((WeldaZoEntryPage) pages.findFragmentByTag("current_form_page")).codeInput.setText(tokenCode("TOKEN-11", 0));
        tap(verify.getDialog().getWindow().getDecorView(), "Submit");
        assertTrue(BankTestSupport.waitFor(review::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(review).getResultCode());
    }

    /** Stands in for the customer's hard token: the code it shows, a number of minutes from now. */
    private static String tokenCode(String credential, long minutes) throws Exception {
        java.lang.reflect.Method code = Class.forName("bankserver.Endpoints").getDeclaredMethod("tokenCode", String.class, long.class);
        code.setAccessible(true);
        return (String) code.invoke(null, credential, System.currentTimeMillis() / 60000 + minutes);
    }

    /** Clicks the shown view with this text (or its clickable parent). */
    private static void tap(View root, String text) throws Exception {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.stream().filter(View::isShown).findFirst().get();
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        StartTest.pump();
    }

    /** Job 12: the springboard, resumed after the login result as Android does, keeps the new session; the accounts,
     *  resumed after the dormant timeout passed while the app was away, end it and go back to the springboard. */
    @Test
    public void sessionAcrossResumes() throws Exception {
        route();
        App.instance.logout();
        org.robolectric.android.controller.ActivityController<SpringboardActivity> springboard = Robolectric.buildActivity(SpringboardActivity.class).setup();
        springboard.pause().stop();
        assertTrue(login().isSuccess());
        springboard.restart().resume();
        assertTrue(AppGlobals.config.session.isValid());
        springboard.pause().stop();

        org.robolectric.android.controller.ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard.pause().stop();
        // The dormant timeout passes while the app is away: DormantMonitor marks the live session pending (its broadcast
        // is not sent here, as screens left open by other tests would still hear it).
        AppGlobals.dispatcher.sessionPending = true;
        dashboard.restart().resume();
        assertTrue(AppGlobals.config.session.isDismissed());
        assertEquals(SpringboardActivity.class.getName(), Shadows.shadowOf(dashboard.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 12: the session is extended while signed in, and ends with deletesession. */
    @Test
    public void refreshAndLogout() throws Exception {
        login();
        String session = AppGlobals.config.session.text;
        assertTrue(new RefreshSessionTask().call().isSuccess());
        App.instance.logout();
        assertFalse(AppGlobals.config.session.isValid());
        assertTrue(BankTestSupport.waitFor(() -> {
            AppGlobals.updateSession(session, true);
            try {
                return new RefreshSessionTask().call().code == 201;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }
}
