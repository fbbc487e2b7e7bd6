package com.dortevik;

import static com.dortevik.BankTestSupport.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.misc.RewardsActivity;
import com.dortevik.pioneer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import account.statement.Transaction;
import api.response.BaseResponse;
import api.response.ValueResponse;
import app.alias.ResourceProvider;
import app.api.request.CreateSessionTask;
import app.api.request.FetchRouteInfoTask;
import app.api.request.MarketingConfigRequest;
import app.core.AppGlobals;
import app.payments.model.prompt.ImageBundle;
import app.api.request.AccountNicknameUpdateRequest;
import app.api.request.AccountsRequest;
import app.api.request.CheckImageRequest;
import app.api.request.FicoScoreOptOutRequest;
import app.api.request.FicoScoreRequest;
import app.api.request.GetTransactionImageRequest;
import app.api.request.NewAccountSsoRequest;
import app.api.request.NewAccountsRequest;
import app.api.request.RemoveTransactionImageRequest;
import app.api.request.SetTransactionImageRequest;
import app.api.request.StatementRequest;
import app.api.request.StatementTask;
import app.api.request.TransactionsTask;
import app.api.request.UpdateTransactionsRequest;
import app.api.request.WidgetConfigRequest;
import app.value.ObjectKey;

/** The accounts jobs (13-22), through the app's own request classes against the bank-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {

    static final String CHECKING = "1000123456";

    /** Routes as SplashScreen does (the routing request alone sets no service URIs), signs in, loads the accounts. */
    static void signIn() throws Exception {
        BankTestSupport.route();
        ok(new CreateSessionTask(BankTestSupport.USER, BankTestSupport.PASSWORD, null, null, null, null).call());
        ok(new AccountsRequest().call());
    }

    @Before
    public void setUp() throws Exception {
        signIn();
    }


    static app.account.model.Transaction account(String number) {
        return App.instance.getListener().findItem(number);
    }

    static List<Transaction> transactions(BigDecimal from) throws Exception {
        ok((BaseResponse) new TransactionsTask(CHECKING, 20, 0, null, null, from, null, null, false).call());
        return account(CHECKING).upcomingItems.value;
    }

    @Test
    public void job13_accountsAndBalances() {
        assertEquals("Everyday Checking", account(CHECKING).getName());
        assertNotNull(account(CHECKING).getAvailableBalance());
        assertEquals(3, App.instance.getListener().getVisibleItems().size());
    }

    @Test
    public void job14_searchTransactionsAndMarkAttended() throws Exception {
        List<Transaction> big = transactions(new BigDecimal("1000"));
        assertEquals(3, big.size());
        Transaction payroll = big.get(0);
        ok(new UpdateTransactionsRequest(Collections.singletonMap(payroll.getId(), !payroll.isAttended())).call());
        boolean attended = !payroll.isAttended();
        for (Transaction t : transactions(null))
            if (t.getId().equals(payroll.getId()))
                assertEquals(attended, t.isAttended());
    }

    @Test
    public void job15_renameAndHideAccount() throws Exception {
        BaseResponse saved = ok(new AccountNicknameUpdateRequest("1000123457", "Rainy Day", "false").call());
        assertTrue(saved.getBundle().getBoolean("com.dortevik.extra.ACCOUNT_NICKNAME_UPDATE"));
        ok(new AccountsRequest().call());
        assertEquals("Rainy Day", account("1000123457").getName());
    }

    @Test
    public void job16_receiptImage() throws Exception {
        String id = transactions(null).get(0).getId();
        ok(new SetTransactionImageRequest(id, "transactionImage.txt", new byte[] {1, 2, 3}).call());
        BaseResponse got = ok((BaseResponse) new GetTransactionImageRequest(id).call());
        assertNotNull(got.getBundle().getSerializable("com.dortevik.intent.extra.IMAGE_FOR_TRANSACTION"));
        ok(new RemoveTransactionImageRequest(id).call());
    }

    @Test
    public void job17_checkImages() throws Exception {
        ObjectKey<byte[]> front = new ObjectKey<>(null), back = new ObjectKey<>(null);
        ok(new CheckImageRequest(front, back, "1001").call());
        assertTrue(front.get().length > 0);
        assertTrue(back.get().length > 0);
    }

    @Test
    public void job18_statementsListAndPdf() throws Exception {
        BaseResponse list = ok(new StatementRequest(CHECKING).call());
        app.payments.model.message.Message2 account = (app.payments.model.message.Message2) list.getBundle().getSerializable("com.dortevik.intent.extra.STATEMENT_ACCOUNT");
        assertEquals(3, account.attachments.size());
        ObjectKey<app.payments.model.message.Attachment> pdf = new ObjectKey<>(null);
        ok(new StatementTask(pdf, account.attachments.get(0).getId(), CHECKING).call());
        assertTrue(new String(pdf.get().data, 0, 5).startsWith("%PDF"));
    }

    @Test
    public void job19_smartDashboardCards() throws Exception {
        ok(new WidgetConfigRequest().call());
        assertFalse(App.instance.getListener().linkProvider.value.sections.isEmpty());
    }

    @Test
    public void job20_ficoScoreAndOptOut() throws Exception {
        BaseResponse score = ok(new FicoScoreRequest().call());
        assertNotNull(score.getBundle().getSerializable("com.dortevik.intent.extra.fico.SCORE_CONFIGURATION"));
        ok(new FicoScoreOptOutRequest().call());
    }

    @Test
    public void job21_newAccount() throws Exception {
        ok(new NewAccountsRequest().call());
        BaseResponse sso = ok(new NewAccountSsoRequest().call());
        assertNotNull(sso.getBundle().getSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA"));
    }

    @Test
    public void job22_rewardsSummary() {
        RewardsActivity rewards = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        assertEquals("Gold", ((TextView) rewards.findViewById(R.id.level_achieved)).getText().toString());
        assertEquals("12", ((TextView) rewards.findViewById(R.id.countdown_text)).getText().toString());
    }

    /** The dashboard's side menu: the entries the CMS places, by section; an entry opens its screen through SpringboardClickHandler. */
    @Test
    public void dashboardSideMenu() throws Exception {
        Intent open = new Intent(App.instance, DashboardActivity.class).putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
        ListView menu = dashboard.dashboardMenuList;
        List<String> titles = new ArrayList<>();
        int transfersAt = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            transfersAt = row.getId() == R.id.btn_transfers ? i : transfersAt;
        }
        assertEquals(List.of("Accounts", "My Accounts", "Statements", "Credit Score", "Move Money", "Transfers", "Bill Pay", "Deposit a Check",
            "Pay a Member", "Pay a Customer", "Send Money", "Loan Payments", "External Transfers", "Send and Request Money", "Services", "Cards",
            "Secure Messages", "Reorder Checks", "Approvals", "Check Status", "Check Withdrawal", "Bill Pay Services", "Bill Pay (iPay)",
            "Full Bill Pay", "Payee Bill Pay", "Picture Bill Pay", "Bill Pay Online", "Rewards", "Offers", "My Rewards", "Points Activity",
            "Program Info", "Account Rewards", "Business", "Business Payments", "Payment Approvals", "Mobile Users", "Merchant Payments",
            "Positive pay", "Originate Payments", "More Services", "Open an Account", "Open an Account Online", "External Accounts Online",
            "Automated Savings", "Money Management", "Budgeting", "Bazing", "Link 1", "Link 2", "Link 3", "Forms", "Form 1", "Form 2", "Form 3",
            "Form 4", "Form 5", "Form 6"), titles);
        int at = transfersAt;
        menu.performItemClick(menu.getAdapter().getView(at, null, menu), at, menu.getAdapter().getItemId(at));
        assertTrue(BankTestSupport.waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag(app.transfer.TransferFragment.TAG) != null));
    }

    /** Job 20, screen: the side menu's credit score entry shows the score and its reasons without an error. */
    @Test
    public void job20_ficoScreen() throws Exception {
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_fico);
        assertTrue(BankTestSupport.waitFor(() -> host.findViewById(R.id.fico_text1) != null && "742".contentEquals(((TextView) host.findViewById(R.id.fico_text1)).getText())));
        assertEquals(2, ((android.view.ViewGroup) host.findViewById(R.id.fico_factors_list_ll)).getChildCount());
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("errorDialogFragment"));
    }
}
