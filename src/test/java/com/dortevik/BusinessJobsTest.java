package com.dortevik;

import static com.dortevik.BankTestSupport.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Date;

import api.response.BaseResponse;
import api.response.ValueResponse;
import app.alias.ResourceProvider;
import app.api.request.CreateSessionTask;
import app.api.request.FetchRouteInfoTask;
import app.api.request.MarketingConfigRequest;
import app.core.AppGlobals;
import app.payments.model.prompt.ImageBundle;
import app.api.request.ApprovableDetailsRequest;
import app.api.request.ApprovablesRequest;
import app.api.request.ApprovePaymentRequest;
import app.api.request.EFormRequest;
import app.api.request.AccountsRequest;
import app.api.request.GetBatchPayeesTask;
import app.api.request.InitiateTaxPaymentTask;
import app.payments.api.Selection;
import app.payments.model.payment2.Payment;
import app.api.request.PaymentHistoryRequest;
import app.api.request.RalrovelPayeesRequest;
import com.dortevik.pioneer.R;
import app.api.request.LormeDorTask;
import app.api.request.MobileUsersRequest;
import app.api.request.PaymentCreate;
import app.api.request.RetailCalendarInfoRequest;
import app.api.request.RetailPaymentsRequest;
import app.api.request.UpdateApprovable;
import app.api.request.UpdateMobileUserRequest;
import app.users.Batch;
import app.users.PaymentOption;
import app.users.PaymentStore;
import app.users.ScheduledPayment;
import app.users.UserList;

/** Business payment jobs (70-80) through the app's own request classes against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BusinessJobsTest {

    /** Routes as SplashScreen does (the routing request alone sets no service URIs), loads the content, signs in. */
    static BaseResponse signIn() throws Exception {
        BankTestSupport.route();
        BaseResponse session = new CreateSessionTask(BankTestSupport.USER, BankTestSupport.PASSWORD, null, null, null, null).call();
        ok(session);
        return session;
    }

    @Before
    public void logIn() throws Exception {
        signIn();
    }


    private static PaymentStore loadStore() throws Exception {
        ok(new RetailPaymentsRequest().call());
        return App.instance.getListener().fenbeRia.value;
    }

    private static PaymentOption option(PaymentStore store, String key) {
        for (PaymentOption option : store.getPaymentOptions()) {
            if (key.equals(option.getOptionKey())) {
                return option;
            }
        }
        throw new AssertionError("no payment option " + key);
    }

    /** A one-time ACH payment to the first payee, created with the app's own request. */
    private static void createAchPayment(PaymentStore store, String amount) throws Exception {
        ScheduledPayment draft = new ScheduledPayment();
        draft.payee = store.getPayees().get(0);
        draft.paymentOption = option(store, "ACH");
        draft.amountText = amount;
        draft.effectiveDate = new Date(System.currentTimeMillis() + 86400000L * 3);
        draft.memo = "test";
        draft.accountNumber = "1000123456";
        draft.credit = true;
        draft.originatingId = store.getSettings().originatingIds.get(0);
        ok(new PaymentCreate(draft).call());
    }

    @Test
    public void fenbeRiaPayeesAndBatches() throws Exception {
        PaymentStore store = loadStore();
        assertFalse(store.getPayees().isEmpty());
        assertEquals("Office Supply Co", store.getPayees().get(0).name);
        assertFalse(store.getBatches().isEmpty());
        assertTrue(store.getSettings().canCreatePayees);
    }

    @Test
    public void fenbeRiaSinglePayment() throws Exception {
        PaymentStore store = loadStore();
        BaseResponse calendar = new RetailCalendarInfoRequest().call();
        ok(calendar);
        assertNotNull(calendar.bundle.getSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENT_CALENDAR_INFO"));
        int before = loadStore().getDueScheduledPayments().size();
        createAchPayment(store, "25.00");
        assertEquals(before + 1, loadStore().getDueScheduledPayments().size());
    }

    @Test
    public void fenbeRiaBatchPayment() throws Exception {
        PaymentStore store = loadStore();
        Batch batch = store.getBatches().get(0);
        BaseResponse payees = new GetBatchPayeesTask(batch).call();
        ok(payees);
        Batch loaded = (Batch) payees.bundle.getSerializable("com.dortevik.intent.extra.BATCH");
        assertFalse(loaded.payees.isEmpty());
        batch.payees = loaded.payees;
        ScheduledPayment draft = new ScheduledPayment();
        draft.batch = batch;
        draft.accountNumber = "1000123456";
        draft.effectiveDate = new Date(System.currentTimeMillis() + 86400000L * 3);
        draft.memo = "payroll";
        ok(new PaymentCreate(draft).call());
    }

    @Test
    public void fenbeRiaApprovals() throws Exception {
        createAchPayment(loadStore(), "40.00");
        ScheduledPayment due = null;
        for (ScheduledPayment payment : loadStore().getDueScheduledPayments()) {
            if (!payment.hasBatch()) {
                due = payment;
            }
        }
        int before = loadStore().getDueScheduledPayments().size();
        ok(new ApprovePaymentRequest(due).call());
        assertEquals(before - 1, loadStore().getDueScheduledPayments().size());
    }

    @Test
    public void taxPayment() throws Exception {
        ok(new AccountsRequest().call());
        PaymentStore store = loadStore();
        Selection.Default forms = (Selection.Default) App.instance.getListener().repository;
        int before = forms.items.value.size();
        Payment.PaymentImpl payment = new Payment.PaymentImpl();
        payment.account = App.instance.getListener().getVisibleItems().get(0);
        payment.payee = store.getSettings().originatingIds.get(0);
        payment.details = forms.getExtras().get(0);
        payment.amount = new BigDecimal("310.00");
        payment.date = new Date(System.currentTimeMillis() + 86400000L * 3);
        payment.month = 2;
        payment.year = 2026;
        ok(new InitiateTaxPaymentTask(payment).call());
        loadStore();
        assertEquals(before + 1, ((Selection.Default) App.instance.getListener().repository).items.value.size());
    }

    @Test
    public void fenbeRiaAdmin() throws Exception {
        BaseResponse users = new MobileUsersRequest().call();
        ok(users);
        UserList list = (UserList) users.bundle.getSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENTS_MOBILE_USERS_BUNDLE");
        assertEquals(2, list.users.size());
        assertTrue(list.users.get(1).locked);
        ok(new UpdateMobileUserRequest(list.users.get(1), 0).call());
        UserList after = (UserList) new MobileUsersRequest().call().bundle
                .getSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENTS_MOBILE_USERS_BUNDLE");
        assertFalse(after.users.get(1).locked);
    }

    @Test
    public void approvalsQueue() throws Exception {
        createAchPayment(loadStore(), "60.00");
        ok(new ApprovablesRequest().call());
        billpay.model.TransactionGroup queue = App.instance.getListener().approvals.value;
        assertFalse(queue.transactions.isEmpty());
        billpay.model.Transaction first = queue.transactions.get(0);
        BaseResponse details = new ApprovableDetailsRequest(first.payeeName).call();
        ok(details);
        assertTrue(details.getMessage().contains("<table>"));
        int before = queue.transactions.size();
        ok(new UpdateApprovable(first, true).call());
        ok(new ApprovablesRequest().call());
        assertEquals(before - 1, App.instance.getListener().approvals.value.transactions.size());
    }

    @Test
    public void ralroVelPayments() throws Exception {
        ok(new RalrovelPayeesRequest().call());
        ok(new PaymentHistoryRequest(null).call());
        assertNotNull(App.instance.getListener().tip.value);
    }

    @Test
    public void originatePaymentsEform() throws Exception {
        String feature = ResourceProvider.getInstance().getText(R.string.alias_originate_payments_feature_code);
        BaseResponse form = new EFormRequest(feature, null).call();
        assertEquals(String.valueOf(form.data), 203, form.code);
    }

    @Test
    public void positivePaySso() throws Exception {
        ok(new LormeDorTask().call());
        assertTrue(App.instance.getListener().navHub.value.name.contains("positive_pay"));
    }
}
