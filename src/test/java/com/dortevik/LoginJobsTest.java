package com.dortevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.login.LoginActivity;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.app.register.RegisterActivity;
import com.dortevik.pioneer.R;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import api.response.BaseResponse;
import app.api.request.AccountsRequest;
import app.api.request.CreateSessionTask;
import app.api.request.CreateSessionWithPinRequest;
import app.api.request.CreateSmartTextSessionTask;
import app.api.request.FetchRouteInfoTask;
import app.api.request.FingerprintSessionRequest;
import app.api.request.FingerprintSessionTask;
import app.api.request.MarketingConfigRequest;
import app.api.request.RefreshSessionTask;
import app.api.request.SaveCredentialTask;
import app.api.request.UpdateTcRequest;
import app.bills.schedule.TransactionBuilder;
import app.hrt.dialog.HrtDialogFragment;
import app.weldazo.ui.MethodSelectionPage;
import app.weldazo.ui.WeldaZoEntryPage;
import app.weldazo.ui.WeldaZoRegisterFragment;
import androidx.fragment.app.FragmentManager;
import com.dortevik.app.transfer.standard.activity.TransferSubmitActivity;
import app.login.credential.CredentialDialog;
import app.alias.ResourceProvider;
import app.core.AppGlobals;
import app.payments.model.prompt.ImageBundle;
import app.model.store.AccountDataStore;
import app.res.AutoLoginPreferences;
import app.res.LoginType;
import app.transfer.TransferFragment;
import app.ui.LabelledImageButton;
import api.response.ValueResponse;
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

    /** Job 3: wrong password, security question (202), register first (211), then signed in. */
    @Test
    public void passwordLogin() throws Exception {
        route();
        BaseResponse wrong = password("demo", "nope", null, null);
        assertEquals(201, wrong.code);
        assertTrue(wrong.getMessage(), wrong.getMessage().contains("not correct"));

        BaseResponse question = password("question", "demo123", null, null);
        assertEquals(202, question.code);
        Bundle asked = ((BaseResponse) new ResponseBundleMapper<>().call(question)).getBundle();
        assertEquals("What is your favorite color?", asked.getString("com.dortevik.extra.QUESTION"));
        BaseResponse answered = password("question", "demo123", asked.getString("com.dortevik.extra.QUESTION_ID"), "blue");
        assertEquals(200, answered.code);

        assertEquals(211, password("newuser", "demo123", null, null).code);

        BaseResponse ok = password("demo", "demo123", null, null);
        assertTrue(ok.isSuccess());
        assertEquals(ok.data.get("session"), AppGlobals.config.session.text);
    }

    /** Job 4: the PIN opens a session; a wrong PIN is refused and keeps the old one. */
    @Test
    public void pinLogin() throws Exception {
        route();
        String before = AppGlobals.config.session.text;
        assertEquals(201, new CreateSessionWithPinRequest("0000").call().code);
        assertEquals(before, AppGlobals.config.session.text);
        BaseResponse ok = new CreateSessionWithPinRequest("1234").call();
        assertTrue(ok.data.toString(), ok.isSuccess());
        assertEquals(ok.data.get("session"), AppGlobals.config.session.text);
    }

    /** Routes; the content fetched stores the key that fingerprint requests are signed with. */
    private static void routeWithKey() throws Exception {
        route();
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(App.instance).getString("SamiPubKey", null));
    }

    /** Job 6: a signed enrolment with the credentials hands back the fingerprint token. */
    @Test
    public void fingerprintEnrolment() throws Exception {
        routeWithKey();
        BaseResponse enrolled = new FingerprintSessionRequest("demo", "demo123", null, null, null, null).call();
        assertTrue(enrolled.data.toString(), enrolled.isSuccess());
        assertTrue(FingerprintSessionRequest.wasEnrollmentPerformed(enrolled.getBundle()));
        assertNotNull(((ValueResponse<?>) enrolled).value);

        assertEquals(201, new FingerprintSessionRequest("demo", "bad", null, null, null, null).call().code);
    }

    /** Job 5: the token from enrolment, as the fingerprint callback hands it on, opens a session. */
    @Test
    public void fingerprintLogin() throws Exception {
        routeWithKey();
        String token = (String) ((ValueResponse<?>) new FingerprintSessionRequest("demo", "demo123", null, null, null, null).call()).value;
        BaseResponse ok = new FingerprintSessionTask(token.getBytes(StandardCharsets.UTF_8)).call();
        assertTrue(ok.data.toString(), ok.isSuccess());
        assertEquals(ok.data.get("session"), AppGlobals.config.session.text);
        assertEquals(201, new FingerprintSessionTask("forged".getBytes(StandardCharsets.UTF_8)).call().code);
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

    /** Job 8: the register page gets the user name posted and ends the screen once validated. */
    @Test
    public void registerPage() throws Exception {
        route();
        Map<String, String> params = new HashMap<>();
        params.put("username", "newuser");
        Intent intent = RegisterActivity.createIntent(R.string.alias_registrationurl, params);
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
        dialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(BankTestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(TransferFragment.TAG) != null));
        assertTrue(AppGlobals.config.session.isValid());
    }

    /**
     * Job 10: choosing auto login keeps the session's token; the next launch opens a session with
     * it and lands on the accounts. Choosing the password again removes the token.
     */
    @Test
    public void autoLogin() throws Exception {
        login();
        assertTrue(new SaveCredentialTask(LoginType.nameOf(LoginType.AUTOLOGIN), true).call().isSuccess());
        assertTrue(new AutoLoginPreferences(App.instance).isAutoLoginAvailable());
        App.instance.logout();
        App.instance.setListener(new AccountDataStore());

        Intent launch = App.instance.getPackageManager().getLaunchIntentForPackage(App.instance.getPackageName());
        StartTest.open(launch);
        Activity dashboard = StartTest.follow(App.instance, DashboardActivity.class);
        assertTrue(StartTest.waitForTexts(dashboard, "Everyday Checking").contains("Everyday Checking"));
        assertEquals(201, new CreateSmartTextSessionTask("unknown").call().code);

        assertTrue(new SaveCredentialTask(LoginType.nameOf(LoginType.AUTOLOGIN), false).call().isSuccess());
        assertNull(new AutoLoginPreferences(App.instance).getAutoLoginToken());
    }

    /** Job 11: a large transfer asks for step-up (209); the user registers a hard token, a wrong code shows an error,
     *  the token's code verifies and the transfer is sent again and done. */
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
        MethodSelectionPage methods = (MethodSelectionPage) verify.getChildFragmentManager().findFragmentByTag("current_form_page");
        methods.methodSpinner.setValue(methods.authData.items.stream().filter(m -> m.authMethodId.value.equals("hard_token")).findFirst().get());
        for (int i = 0; i < 5; i++) StartTest.pump(); // the spinner's selection is debounced
        tap(verify.getDialog().getWindow().getDecorView(), "Submit");
        WeldaZoRegisterFragment register = (WeldaZoRegisterFragment) verify.getChildFragmentManager().findFragmentByTag("current_form_page");
        register.credentialField.setText("TOKEN-11");
        register.otp1Field.setText(tokenCode("TOKEN-11"));
        register.otp2Field.setText("000000");
        tap(verify.getDialog().getWindow().getDecorView(), "Submit");
        assertTrue(BankTestSupport.waitFor(() -> verify.getChildFragmentManager().findFragmentByTag("current_form_page") instanceof WeldaZoEntryPage));
        WeldaZoEntryPage entry = (WeldaZoEntryPage) verify.getChildFragmentManager().findFragmentByTag("current_form_page");
        entry.codeInput.setText("000000");
        tap(verify.getDialog().getWindow().getDecorView(), "Submit");
        assertTrue(BankTestSupport.waitFor(() -> calls.findFragmentByTag("errorDialogFragment") != null));
        entry.codeInput.setText(tokenCode("TOKEN-11"));
        tap(verify.getDialog().getWindow().getDecorView(), "Submit");
        assertTrue(BankTestSupport.waitFor(review::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(review).getResultCode());
    }

    private static String tokenCode(String credential) throws Exception {
        java.lang.reflect.Method code = Class.forName("bankserver.Endpoints").getDeclaredMethod("tokenCode", String.class, long.class);
        code.setAccessible(true);
        return (String) code.invoke(null, credential, System.currentTimeMillis() / 60000);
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
