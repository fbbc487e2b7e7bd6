package com.dortevik;

import static com.dortevik.BankTestSupport.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.response.BaseResponse;
import app.account.model.Transaction;
import app.api.request.AccountNicknameUpdateRequest;
import app.api.request.AccountsRequest;
import app.api.request.CloseCampaignMessageRequest;
import app.api.request.CreateSmartTextSessionTask;
import app.api.request.DeletePinRequest;
import app.api.request.EformRequest;
import app.api.request.ExternalUrlRequest2;
import app.api.request.LoadStartScreenTask;
import app.api.request.OnboardRequest;
import app.api.request.SaveCredentialTask;
import com.dortevik.app.shutdown.ShutdownService;
import org.robolectric.Robolectric;
import app.api.request.UpdateCampaignMessageViewRequest;
import app.api.request.UpdateCustomerPreferenceTask;
import app.api.request.UpdatePinRequest;
import app.eform.dialog.EformDialogFragment;
import app.sami.task.ResponseBundleMapper;

/** Settings and misc jobs (81-99) through the app's own request classes against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private static BaseResponse logIn() throws Exception {
        return BusinessJobsTest.signIn();
    }


    @Test
    public void personalizeAccountOrder() throws Exception {
        logIn();
        ok(new UpdateCustomerPreferenceTask("1000123457,1000123456").call());
        ok(new LoadStartScreenTask("btn_accounts").call());
    }

    @Test
    public void pinManagement() throws Exception {
        logIn();
        ok(new SaveCredentialTask("AUTOLOGIN", true).call());
        assertTrue(app.alias.ResourceProvider.instance.config.smartTextSessionEnabled);
        ok(new SaveCredentialTask("AUTOLOGIN", false).call());
        assertTrue(!app.alias.ResourceProvider.instance.config.smartTextSessionEnabled);
        ok(new UpdatePinRequest("4321").call());
        BaseResponse bad = new UpdatePinRequest("12").call();
        assertTrue(!bad.isSuccess());
        ok(new DeletePinRequest().call());
        ok(new UpdatePinRequest("1234").call());
    }

    @Test
    public void nicknameAndHiddenAccount() throws Exception {
        logIn();
        BaseResponse renamed = new AccountNicknameUpdateRequest("1000123457", "Rainy day", "N").call();
        ok(renamed);
        assertTrue(renamed.bundle.getBoolean("com.dortevik.extra.ACCOUNT_NICKNAME_UPDATE"));
        ok(new AccountsRequest().call());
        boolean found = false;
        for (Transaction account : App.instance.getListener().getVisibleItems()) {
            found |= "Rainy day".equals(account.getName());
        }
        assertTrue(found);
        ok(new AccountNicknameUpdateRequest("1000123457", "Savings", "N").call());
    }

    @Test
    public void serverDrivenEform() throws Exception {
        logIn();
        BaseResponse form = new EformRequest("eforms1").call();
        assertEquals(203, form.code);
        new ResponseBundleMapper().call(form);
        assertNotNull(form.getBundle().getSerializable(EformDialogFragment.ARG_EFORM));
    }

    @Test
    public void onboardRequest() throws Exception {
        logIn();
        BaseResponse form = new OnboardRequest().call();
        assertEquals(203, form.code);
    }

    @Test
    public void externalLinkSso() throws Exception {
        logIn();
        BaseResponse sso = new ExternalUrlRequest2("1").call();
        ok(sso);
        assertNotNull(sso.bundle.getSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA"));
    }

    @Test
    public void marketingMessageTracking() throws Exception {
        logIn();
        ok(new UpdateCampaignMessageViewRequest("[\"m1\"]").call());
        ok(new CloseCampaignMessageRequest("[\"m1\"]").call());
    }

    @Test
    public void shutdownSendsSessionInfo() throws Exception {
        logIn();
        ShutdownService service = Robolectric.buildService(ShutdownService.class).get();
        ok(service.sendEvents(app.core.AppGlobals.config.session.text, "Dashboard", "{}", "[{\"event\":\"tap\"}]"));
    }

    @Test
    public void backgroundAutoLogin() throws Exception {
        BaseResponse session = logIn();
        String token = session.data.get("autologin_token");
        assertNotNull(token);
        String before = app.core.AppGlobals.config.session.text;
        ok(new CreateSmartTextSessionTask(token).call());
        assertNotEquals(before, app.core.AppGlobals.config.session.text);
        assertTrue(!new CreateSmartTextSessionTask("not-a-token").call().isSuccess());
    }
}
