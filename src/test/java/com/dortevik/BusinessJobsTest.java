/*
 * Robolectric tests that drive the business payment features end to end, both through the app's
 * request classes and through its real screens, against the test bank server. Before every test,
 * signIn routes, opens a session and fails on any unsuccessful answer. The helpers below load the
 * payment store, look up payment options and create ACH or batch payments. The request classes
 * publish their results into holders on App.instance's listener (fenbeRia, tip, approvals,
 * repository), and the tests read those holders straight after each call. Screens are opened from
 * the intents the app starts, polled with waitFor or until, and handed each other's results with
 * receiveResult, because Robolectric does not deliver activity results by itself.
 */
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
import app.api.request.AccountsRequest;
import app.api.request.GetBatchPayeesTask;
import app.payments.api.Selection;
import app.api.request.PaymentHistoryRequest;
import app.api.request.RalrovelPayeesRequest;
import com.dortevik.pioneer.R;
import app.api.request.BankNameLookupRequest;
import app.api.request.RalrovelCalendarInfoRequest;
import app.api.request.RalrovelPaymentTask;
import app.payments.model.payment.BankAccountType;
import app.payments.model.payment.Bill;
import app.payments.model.payment.PaymentMethod;
import app.payments.model.payment.Payer;
import app.api.request.UpdatePaymentRequest;
import app.payments.model.prompt.state.AnonymousSessionStore;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.NamedItem;
import e.g.f.l.ids.Identifier;
import org.json.JSONObject;
import app.api.request.MobileUsersRequest;
import app.api.request.PaymentCreate;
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
        // Routing comes first because the session request is sent only after the content that
        // routing loads is in place.
        BankTestSupport.route();
        // The user and password come from BankTestSupport, and the four remaining constructor
        // arguments are left null; call() runs the request on the test thread and returns its
        // answer.
        BaseResponse session = new CreateSessionTask(BankTestSupport.USER, BankTestSupport.PASSWORD, null, null, null, null).call();
        // ok fails the test unless the answer is a success; elsewhere its return value is chained
        // (.bundle, .getMessage()), so it also hands the response back.
        ok(session);
        return session;
    }

    /**
     * JUnit runs this before every test, so each one starts signed in; the anonymous test later
     * resets the globals to drop this session, and ralroVelPayments signs in a second time after
     * setting a server property.
     */
    @Before
    public void logIn() throws Exception {
        // The returned session is not needed here; only its success matters.
        signIn();
    }


    /**
     * Each call sends RetailPaymentsRequest and then reads the store that the request left in the
     * listener's fenbeRia holder, so it always returns the server's current state; tests call it
     * again after every change instead of reusing an older store object.
     */
    private static PaymentStore loadStore() throws Exception {
        // The request must succeed before the holder is read, otherwise the value would be the
        // store from an earlier load or none at all.
        ok(new RetailPaymentsRequest().call());
        return App.instance.getListener().fenbeRia.value;
    }

    /**
     * A linear search by option key, where the first match wins.
     */
    private static PaymentOption option(PaymentStore store, String key) {
        for (PaymentOption option : store.getPaymentOptions()) {
            if (key.equals(option.getOptionKey())) {
                return option;
            }
        }
        // Failing with an AssertionError that names the key makes a missing option show up as a
        // test failure here, not as a null payment option inside PaymentCreate later.
        throw new AssertionError("no payment option " + key);
    }

    /** A one-time ACH payment to the first payee, created with the app's own request. */
    private static void createAchPayment(PaymentStore store, String amount) throws Exception {
        // The draft is filled field by field, the way the single-payment form fills it, and then
        // sent with PaymentCreate, so the payment reaches the server exactly as the app's own
        // request would send it.
        ScheduledPayment draft = new ScheduledPayment();
        // The first payee is used, so the store must hold at least one; get(0) throws on an empty
        // list.
        draft.payee = store.getPayees().get(0);
        draft.paymentOption = option(store, "ACH");
        draft.amountText = amount;
        // 86400000 ms is one day, so the effective date is three days after now; for example, a
        // run at noon gives noon three days later, which keeps the date in the future.
        draft.effectiveDate = new Date(System.currentTimeMillis() + 86400000L * 3);
        draft.memo = "test";
        // The same debit account number is used by the batch helper and the prenote test.
        draft.accountNumber = "1000123456";
        draft.credit = true;
        // The first originating ID from the store's settings; an empty list would throw
        // IndexOutOfBoundsException before anything is sent.
        draft.originatingId = store.getSettings().originatingIds.get(0);
        // Success alone is checked here, and callers find the new payment by reloading the store.
        ok(new PaymentCreate(draft).call());
    }

    /** A payment of the first batch to its payees, created with the app's own requests. */
    private static void createBatchPayment(PaymentStore store) throws Exception {
        // The first batch of the store, which the tests below expect to be the one named Payroll.
        Batch batch = store.getBatches().get(0);
        // GetBatchPayeesTask answers with a whole batch, serialized in its bundle under the BATCH
        // key. Only that batch's payees are copied onto the store's own batch object, so the draft
        // keeps the store's batch, with its id and name, and gains the recipients.
        batch.payees = ((Batch) ok(new GetBatchPayeesTask(batch).call()).bundle.getSerializable("com.dortevik.intent.extra.BATCH")).payees;
        // A batch draft sets neither a payee nor a payment option, because the batch's payees are
        // the recipients.
        ScheduledPayment draft = new ScheduledPayment();
        draft.batch = batch;
        draft.accountNumber = "1000123456";
        draft.effectiveDate = new Date(System.currentTimeMillis() + 86400000L * 3);
        // The memo is what fenbeRiaBatchPayment later changes and reads back.
        draft.memo = "payroll";
        ok(new PaymentCreate(draft).call());
    }

    /** The payments screen (btn_retail_plus) lists payees and batches; its new-recipient dialog opens the single form, the batch form or nothing (Cancel);
     *  the single form's bank page saves the payee and reports back. */
    @Test
    @org.robolectric.annotation.Config(shadows = TransfersJobsTest.PostedWebView.class)
    public void fenbeRiaPayeesAndBatches() throws Exception {
        // Loads the store from the server; the assertions that follow fix what the scenario needs:
        // a first payee with a known name, at least one batch, and permission to create payees.
        PaymentStore store = loadStore();
        assertFalse(store.getPayees().isEmpty());
        assertEquals("Office Supply Co", store.getPayees().get(0).name);
        assertFalse(store.getBatches().isEmpty());
        assertTrue(store.getSettings().canCreatePayees);
        // setup() runs the activity through create, start and resume, so the host can take
        // springboard clicks at once.
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = org.robolectric.Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        // The click handler is the one the springboard uses, so the payments screen opens the way
        // a tap would open it.
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_retail_plus);
        // Waits until the batch name is drawn, which shows that the payees and batches have
        // loaded. After that, every intent started so far is drained, so the null checks below see
        // only what the dialog starts.
        assertTrue(BankTestSupport.waitFor(() -> StartTest.texts(host.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("Payroll")));
        while (org.robolectric.Shadows.shadowOf(App.instance).getNextStartedActivity() != null) ;
        // The same dialog is reopened for each label; Cancel comes last, so the two earlier rounds
        // have already checked what a started form looks like.
        for (String label : new String[] {"Add a recipient", "Add to a batch", "Cancel"}) {
            // parallax_button_2 opens the new-recipient dialog, which is then found by its
            // fragment tag.
            host.findViewById(R.id.parallax_button_2).performClick();
            // The button to click is searched for by its text inside the dialog's window, because
            // the dialog is not part of the host's view tree.
            android.view.View dialog = ((androidx.fragment.app.DialogFragment) host.getSupportFragmentManager().findFragmentByTag("add_payee")).getDialog().getWindow().getDecorView();
            for (android.widget.TextView button : textViews(dialog, new java.util.ArrayList<>()))
                if (label.contentEquals(button.getText())) button.performClick();
            // Lets the work posted by the click run before the started intents are read.
            StartTest.pump();
            // getNextStartedActivity returns null when nothing was started, which is the outcome
            // Cancel must have.
            android.content.Intent form = org.robolectric.Shadows.shadowOf(App.instance).getNextStartedActivity();
            if (label.equals("Cancel")) {
                assertEquals(null, form);
            } else {
                // Both other choices open the same create-payee activity and differ only in one
                // extra.
                assertEquals(com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayee.class.getName(), form.getComponent().getClassName());
                // IS_BATCH is true for the batch choice and false for the single one; the default
                // of false also covers an intent that lacks the extra.
                assertEquals(label.equals("Add to a batch"), form.getBooleanExtra("com.dortevik.extra.IS_BATCH", false));
                if (label.equals("Add a recipient")) {
                    // StartTest.open builds the activity that the intent names.
                    android.app.Activity page = StartTest.open(form);
                    // The PostedWebView shadow records the URL the page's web view was sent to, so
                    // the form can be posted there by the test.
                    TransfersJobsTest.PostedWebView posted = org.robolectric.shadow.api.Shadow.extract(page.findViewById(R.id.webview));
                    // Posts the payee form fields URL-encoded (the + stands for a space and %40
                    // for @), with save=1 among them, and gets back the HTML page the server
                    // answers.
                    String answer = TransfersJobsTest.post(posted.url, "save=1&payee_name=Gas+Co&payee_reference_id=G-1&payee_accountnumber=12345678&payee_bank_ABA_RT=011000015&payee_email=g%40c.example");
                    // The regex keeps only what lies between "Response(" and ");</script>", which
                    // is a JSON string literal. Gson parses it and getAsString unquotes it, so a
                    // page ending in Response("{...}");</script> yields {...}, the text the page's
                    // script would hand to the bridge.
                    new app.payee.bridge.PayeeWebBridge(page).addPayeeResponse(com.google.gson.JsonParser.parseString(answer.replaceAll("(?s).*Response\\((.*)\\);</script>.*", "$1")).getAsString());
                    // The bridge closes the page with result code 200 once it has the payee
                    // answer.
                    assertEquals(200, org.robolectric.Shadows.shadowOf(page).getResultCode());
                    // The store is loaded again because the new payee exists only on the server
                    // until then.
                    assertTrue(loadStore().getPayees().stream().anyMatch(payee -> "Gas Co".equals(payee.name)));
                }
            }
        }
    }

    /** The business payments screen (btn_retail_plus) with a payment type chosen, which starts that type's form. */
    private static com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity choosePaymentType(app.payee.createtype.PaymentTypeDialog.PaymentType type) throws Exception {
        // A fresh host each time, opened on the business payments screen through the same
        // springboard button as above.
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = org.robolectric.Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_retail_plus);
        // The fragment is found by its TAG once the screen has added it; before that the cast
        // below would fail on null.
        assertTrue(BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(app.payee.bridge.FenbeRiaPaymentsFragment.TAG) != null));
        while (org.robolectric.Shadows.shadowOf(App.instance).getNextStartedActivity() != null) ;
        ((app.payee.bridge.FenbeRiaPaymentsFragment) host.getSupportFragmentManager().findFragmentByTag(app.payee.bridge.FenbeRiaPaymentsFragment.TAG))
            .onPaymentTypeSelected(type);
        // Calling onPaymentTypeSelected directly stands for the choice in the type dialog. The
        // host is returned so a test can hand it the result of the form that this choice started.
        return host;
    }

    /** Job 71: the payments screen's single payment: the form (recipient, ACH, amount, date from the bank's calendar) goes on to
     *  the submit screen, whose Submit sends it; the form ends with the bank's answer and the payment is due. */
    @Test
    public void fenbeRiaSinglePayment() throws Exception {
        // The form's from-accounts list is filled from the accounts this request loads.
        ok(new AccountsRequest().call()); // the accounts, as signing in loads them
        // The count before submitting, so that exactly one new due payment can be checked for at
        // the end.
        int before = loadStore().getDueScheduledPayments().size();
        choosePaymentType(app.payee.createtype.PaymentTypeDialog.PaymentType.STANDARD);
        // The intent started by choosing the standard type is opened as the single-payment form.
        com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayment form = (com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayment) StartTest.open(StartTest.nextStarted(App.instance));
        // The form asks for the bank's calendar and accounts itself, so the test waits until both
        // have arrived and at least one account is present.
        assertTrue(BankTestSupport.waitFor(() -> form.calendarInfo != null && form.fromAccounts != null && !form.fromAccounts.isEmpty()));
        form.payeeSpinner.setValue(form.fromAccounts.get(0)); // a selection reaches the form once debounced
        // The method spinner is filled only once the payee selection has reached the form.
        assertTrue(BankTestSupport.waitFor(() -> !form.methodSpinner.getItems().isEmpty()));
        // Picks the option whose key is ACH; get() throws if the list has none.
        form.methodSpinner.setValue(form.methodSpinner.getItems().stream().filter(m -> "ACH".equals(m.getOptionKey())).findFirst().get());
        // Like the other spinners, the method selection is applied to paymentData later, so the
        // wait keeps the steps in order.
        assertTrue(BankTestSupport.waitFor(() -> form.paymentData.paymentOption != null));
        form.offsetAccountSpinner.setValue(form.offsetAccountSpinner.getItems().get(0));
        assertTrue(BankTestSupport.waitFor(() -> form.paymentData.accountNumber != null));
        // 25.00 is what the final check reads back through toPlainString.
        form.amountField.setAmount(new BigDecimal("25.00"));
        // The shared helper picks a date from the bank's calendar in the form's date field.
        TransfersJobsTest.pickDate(form, form.dateField);
        // Done validates the form and starts the submit screen with the payment it built.
        form.findViewById(R.id.button_done).performClick();
        android.content.Intent review = StartTest.nextStarted(App.instance);
        com.dortevik.app.fenberia.standard.activity.FenbeRiaSubmitPayment submit = (com.dortevik.app.fenberia.standard.activity.FenbeRiaSubmitPayment) StartTest.open(review);
        // Submit sends the payment and then finishes the submit screen with a result.
        submit.submitButton.performClick();
        assertTrue(BankTestSupport.waitFor(submit::isFinishing));
        // Robolectric does not route results, so the submit screen's code and intent are handed to
        // the form as its onActivityResult would get them. The form then finishes and carries the
        // message on in its own result.
        org.robolectric.Shadows.shadowOf(form).receiveResult(review, org.robolectric.Shadows.shadowOf(submit).getResultCode(), org.robolectric.Shadows.shadowOf(submit).getResultIntent());
        assertEquals("Your payment was submitted for approval.", org.robolectric.Shadows.shadowOf(form).getResultIntent().getStringExtra("com.dortevik.extra.SNACKBAR_TEXT"));
        java.util.List<ScheduledPayment> due = loadStore().getDueScheduledPayments();
        // One more due payment than before. toPlainString keeps the scale, so the amount must come
        // back as 25.00 and not 25.0 to match the text below.
        assertEquals(before + 1, due.size());
        assertTrue(due.stream().anyMatch(payment -> "25.00".equals(payment.amount.toPlainString()) && "Office Supply Co".equals(payment.payee.name)));
    }

    /** Back on the payment form from the add-recipient screen, picking the add-recipient entry again opens that screen once. */
    @Test
    public void fenbeRiaSinglePaymentAddRecipientAgain() throws Exception {
        // Accounts and store are loaded, as the single-payment test does, before the form opens.
        ok(new AccountsRequest().call());
        loadStore();
        choosePaymentType(app.payee.createtype.PaymentTypeDialog.PaymentType.STANDARD);
        // The controller is kept, not just the activity, so the test can drive the form's
        // lifecycle as if another screen covered it and then closed.
        org.robolectric.android.controller.ActivityController<com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayment> form =
            org.robolectric.Robolectric.buildActivity(com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayment.class, StartTest.nextStarted(App.instance)).setup();
        // Waits for the calendar and for the payee spinner's first entries.
        assertTrue(BankTestSupport.waitFor(() -> form.get().calendarInfo != null && !form.get().payeeSpinner.getItems().isEmpty()));
        // Two rounds: the second pick must still open the screen after the form comes back from
        // the first.
        for (int pick = 0; pick < 2; pick++) {
            form.get().payeeSpinner.setValue(form.get().payeeSpinner.getItems().get(0)); // the add-recipient entry
            // Each pick starts the create-payee screen.
            assertEquals(com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayee.class.getName(), StartTest.nextStarted(App.instance).getComponent().getClassName());
            // After the pending work has run, no second intent has been started, so one pick opens
            // the screen exactly once.
            StartTest.pump();
            assertEquals(null, org.robolectric.Shadows.shadowOf(App.instance).getNextStartedActivity());
            // The lifecycle calls a return from another screen brings; resume is called separately
            // so the form is in front again before the next pick.
            form.pause().stop().restart(); // the add-recipient screen is closed
            form.resume();
        }
    }

    /**
     * Creates a batch payment, edits its memo with UpdatePayment and reads the totals back, then
     * opens the batch form for a resubmit and waits for its originating ID to be selected.
     */
    @Test
    public void fenbeRiaBatchPayment() throws Exception {
        // createBatchPayment needs a freshly loaded store, because it fetches the first batch's
        // payees into it.
        createBatchPayment(loadStore());
        // resubmitted from its review (Edit), the batch payment is found by its own id (its batch_id)
        ScheduledPayment due = loadStore().getDueScheduledPayments().stream().filter(ScheduledPayment::hasBatch).findFirst().get();
        // hasBatch picks the batch payment from the due list; its batch is the one the helper
        // used.
        assertEquals("Payroll", due.batch.name);
        due.memo = "payroll, corrected";
        // UpdatePayment sends the edited payment back to the server.
        ok(new app.api.request.UpdatePayment(due).call());
        // the approvals list shows the batch payment's memo and its credit and debit totals, read from its row
        ScheduledPayment updated = loadStore().getDueScheduledPayments().stream().filter(ScheduledPayment::hasBatch).findFirst().get();
        // The store is loaded again, so the memo comes from the server.
        assertEquals("payroll, corrected", updated.memo);
        // compareTo is used and not equals, because BigDecimal equals also compares scale: 1500
        // and 1500.00 are equal for compareTo and unequal for equals.
        assertEquals(0, new BigDecimal("1500.00").compareTo(updated.batch.creditAmount));
        assertEquals(0, BigDecimal.ZERO.compareTo(updated.batch.debitAmount));
        // its Edit opens the form: once the spinner's selection reaches the payment, it is the only originating ID
        com.dortevik.app.fenberia.batch.activity.FenbeRiaCreateBatchPayment form = org.robolectric.Robolectric.buildActivity(com.dortevik.app.fenberia.batch.activity.FenbeRiaCreateBatchPayment.class,
            new android.content.Intent().putExtra("com.dortevik.extra.IS_RESUBMIT", true).putExtra("com.dortevik.extra.PAYMENT", updated)).setup().get();
        // Objects.equals is also true when both sides are still null, so this wait alone does not
        // prove a selection arrived.
        assertTrue(BankTestSupport.waitFor(() -> java.util.Objects.equals(form.originatingIdSpinner.getValue(), form.payment.originatingId)));
        // This check rules out the case where both were null.
        assertNotNull(form.payment.originatingId);
    }

    /** The batch picker finds the batch by its name as typed ('Payroll') and opens its confirm screen: holding a payee leaves it out of the totals;
     *  releasing it restores its edited amount; a prenote names no payees (the bank checks its batch's) and is approved. */
    @Test
    public void fenbeRiaConfirmBatchHold() throws Exception {
        // The picker reads its batches from the store this load leaves behind.
        loadStore();
        com.dortevik.app.fenberia.batch.activity.FenbeRiaSelectBatch picker = org.robolectric.Robolectric.buildActivity(com.dortevik.app.fenberia.batch.activity.FenbeRiaSelectBatch.class).setup().get();
        // setQuery with submit false filters the list as the text is typed, without a search
        // action.
        picker.searchView.setQuery("Payroll", false);
        // The adapter's list becomes the same object as the filter's filteredBatches once the
        // filter has published its results, so an identity check shows the filtering is done.
        assertTrue(BankTestSupport.waitFor(() -> picker.batchAdapter.batches == picker.batchAdapter.batchFilter.filteredBatches));
        assertEquals(1, picker.batchList.getCount());
        // A null view with position 0 and id 0 is enough to fire the list's item-click listener.
        picker.batchList.performItemClick(null, 0, 0);
        com.dortevik.app.fenberia.batch.activity.FenbeRiaConfirmBatch confirm = (com.dortevik.app.fenberia.batch.activity.FenbeRiaConfirmBatch) StartTest.open(StartTest.nextStarted(App.instance));
        // Waits until the confirm screen holds its single payee.
        assertTrue(BankTestSupport.waitFor(() -> confirm.adapter.getCount() == 1));
        android.widget.ListView list = confirm.findViewById(R.id.config_listview);
        // The ListView's own adapter is read at position 1 while confirm.adapter counts one item,
        // so the list places one row before the payee. getView with a null view builds a fresh row
        // bound to the current state.
        android.view.View row = list.getAdapter().getView(1, null, list);
        // Tapping the amount opens the edit dialog, and the pump lets it be shown.
        row.findViewById(R.id.amount).performClick();
        StartTest.pump();
        confirm.editDialog.amountField.setAmount(new BigDecimal("1250.00"));
        // Saving writes 1250.00 into the payee's amount and recomputes the credit total, shown
        // with a currency sign and a thousands separator.
        confirm.editDialog.getDialog().findViewById(R.id.btn_save).performClick();
        android.widget.TextView credit = confirm.findViewById(R.id.credit_total_value);
        assertEquals("$1,250.00", credit.getText().toString());
        ((android.widget.CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.enable)).performClick();
        // The enable checkbox on a freshly built row holds that payee, so the credit total drops
        // to $0.00.
        assertTrue(BankTestSupport.waitFor(() -> "$0.00".contentEquals(credit.getText())));
        ((android.widget.CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.enable)).performClick();
        // Clicking it again releases the payee, and the edited 1250.00 comes back, not the
        // original amount.
        assertTrue(BankTestSupport.waitFor(() -> "$1,250.00".contentEquals(credit.getText())));
        // Marking the batch as a prenote also leaves the credit total at zero.
        confirm.prenoteCheckBox.performClick();
        assertTrue(BankTestSupport.waitFor(() -> "$0.00".contentEquals(credit.getText())));
        // Confirm finishes the screen with a result whose intent carries the prenote flag and the
        // batch.
        confirm.findViewById(R.id.grp_confirm_button).performClick();
        android.content.Intent confirmed = org.robolectric.Shadows.shadowOf(confirm).getResultIntent();
        assertTrue(confirmed.getBooleanExtra("com.dortevik.extra.PRENOTE", false));
        // The draft is built from the returned batch as the batch payment form would build it,
        // with a debit account and a date three days ahead.
        ScheduledPayment draft = new ScheduledPayment();
        draft.batch = (Batch) confirmed.getSerializableExtra("com.dortevik.extra.BATCH");
        // A prenote's batch carries no payees.
        assertEquals(0, draft.batch.payees.size());
        draft.prenote = true;
        draft.accountNumber = "1000123456";
        draft.effectiveDate = new Date(System.currentTimeMillis() + 86400000L * 3);
        ok(new PaymentCreate(draft).call());
        // The prenote is found among the due payments by its flag; get() fails if the server did
        // not keep it.
        ScheduledPayment prenote = loadStore().getDueScheduledPayments().stream().filter(due -> due.prenote).findFirst().get();
        // Approving the prenote completes the flow.
        ok(new ApprovePaymentRequest(prenote).call());
    }

    /** A payee's amount saved as 0.00 holds that payee; as it is the batch's only payee, Hold all is then checked. */
    @Test
    public void fenbeRiaConfirmBatchZeroAmountHeld() throws Exception {
        // The Payroll batch is taken from the store by name and passed in directly under the BATCH
        // extra, skipping the picker.
        Batch payroll = loadStore().getBatches().stream().filter(batch -> "Payroll".equals(batch.name)).findFirst().get();
        com.dortevik.app.fenberia.batch.activity.FenbeRiaConfirmBatch confirm = org.robolectric.Robolectric.buildActivity(
            com.dortevik.app.fenberia.batch.activity.FenbeRiaConfirmBatch.class, new android.content.Intent().putExtra("com.dortevik.extra.BATCH", payroll)).setup().get();
        assertTrue(BankTestSupport.waitFor(() -> confirm.adapter.getCount() == 1));
        android.widget.ListView list = confirm.findViewById(R.id.config_listview);
        // As above, position 1 of the list's adapter is the payee row.
        list.getAdapter().getView(1, null, list).findViewById(R.id.amount).performClick();
        StartTest.pump();
        // An amount of 0.00 saved through the edit dialog holds the payee, as the enable checkbox
        // then shows.
        confirm.editDialog.amountField.setAmount(new BigDecimal("0.00"));
        confirm.editDialog.getDialog().findViewById(R.id.btn_save).performClick();
        assertTrue(((android.widget.CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.enable)).isChecked());
        // With the only payee held, the screen checks Hold all on its own.
        assertTrue(BankTestSupport.waitFor(confirm.holdAllCheckBox::isChecked));
    }

    /** Saving a payee's amount closes its edit dialog, so the confirm screen is then recreated (as on rotation) without it. */
    @Test
    public void fenbeRiaConfirmBatchRecreatedAfterEdit() throws Exception {
        // Same setup as the previous test, with the controller kept so the activity can be
        // recreated.
        Batch payroll = loadStore().getBatches().stream().filter(batch -> "Payroll".equals(batch.name)).findFirst().get();
        org.robolectric.android.controller.ActivityController<com.dortevik.app.fenberia.batch.activity.FenbeRiaConfirmBatch> confirm = org.robolectric.Robolectric.buildActivity(
            com.dortevik.app.fenberia.batch.activity.FenbeRiaConfirmBatch.class, new android.content.Intent().putExtra("com.dortevik.extra.BATCH", payroll)).setup();
        assertTrue(BankTestSupport.waitFor(() -> confirm.get().adapter.getCount() == 1));
        android.widget.ListView list = confirm.get().findViewById(R.id.config_listview);
        list.getAdapter().getView(1, null, list).findViewById(R.id.amount).performClick();
        StartTest.pump();
        // Save is pressed with the amount unchanged; this closes the dialog.
        confirm.get().editDialog.getDialog().findViewById(R.id.btn_save).performClick();
        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does.
        confirm.recreate();
        StartTest.pump();
        // The new activity's fragment manager has no fragment tagged edit_dialog, so the closed
        // dialog was not restored.
        assertTrue(confirm.get().getSupportFragmentManager().findFragmentByTag("edit_dialog") == null);
    }

    /**
     * Approves a single payment, then shows that a review opened with that payment is refused and
     * says why; then checks a batch payment's review rows and denies it.
     */
    @Test
    public void fenbeRiaApprovals() throws Exception {
        // A new ACH payment for 40.00 makes sure at least one plain payment is due.
        createAchPayment(loadStore(), "40.00");
        // The loop keeps overwriting due, so it ends with the last due payment that is neither a
        // batch nor a tax payment.
        ScheduledPayment due = null;
        for (ScheduledPayment payment : loadStore().getDueScheduledPayments()) {
            if (!payment.hasBatch() && !payment.isTaxPayment) {
                due = payment;
            }
        }
        // The count is taken just before approving, so the check below sees exactly one payment
        // leave the due list.
        int before = loadStore().getDueScheduledPayments().size();
        ok(new ApprovePaymentRequest(due).call());
        assertEquals(before - 1, loadStore().getDueScheduledPayments().size());
        // approved meanwhile, it is refused from a review opened before, and the review says why
        final ScheduledPayment approved = due;
        // The review is opened with the payment as it was before approval, so the server's refusal
        // must be shown on screen.
        com.dortevik.app.fenberia.standard.activity.FenbeRiaReviewPayment stale = org.robolectric.Robolectric.buildActivity(
            com.dortevik.app.fenberia.standard.activity.FenbeRiaReviewPayment.class, new android.content.Intent().putExtra("com.dortevik.extra.PAYMENT", approved)).setup().get();
        // The footer's Approve button is found by its text and its click listener is called with a
        // null view, as a tap on it would call it.
        for (app.template.adapter.FooterAction slot : stale.footer.actions)
            for (app.template.model.ActionButton action : slot.items)
                if ("Approve".equals(action.getText()))
                    action.getClickListener().onClick(null);
        // AccountsJobsTest.until polls until the refusal text appears anywhere in the review's
        // window.
        assertTrue(AccountsJobsTest.until(() -> StartTest.texts(stale.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("This payment is no longer waiting for approval.")));
        // a batch payment: its review lists each payee's name and account; it is denied by its own id
        createBatchPayment(loadStore());
        // The first due payment with a batch is the one the helper just created.
        ScheduledPayment batch = loadStore().getDueScheduledPayments().stream().filter(ScheduledPayment::hasBatch).findFirst().get();
        com.dortevik.app.fenberia.standard.activity.FenbeRiaReviewPayment review = org.robolectric.Robolectric.buildActivity(
            com.dortevik.app.fenberia.standard.activity.FenbeRiaReviewPayment.class,
            new android.content.Intent().putExtra("com.dortevik.extra.PAYMENT", batch)).setup().get();
        // The review's rows are in a RecyclerView, which binds only the rows that fit on screen.
        androidx.recyclerview.widget.RecyclerView rows = review.findViewById(R.id.recycler_view);
        // Each poll scrolls to the last row so it gets bound. The expected text is a single
        // TextView's text, with the payee's name, amount, account type, reference, routing number
        // and account number on separate lines.
        assertTrue(BankTestSupport.waitFor(() -> { rows.scrollToPosition(rows.getAdapter().getItemCount() - 1); return StartTest.texts(rows, new java.util.ArrayList<>())
            .contains("Office Supply Co\n$1,500.00\nChecking\nV-100\n011000015\n88997766"); }));
        // the single payee's account and method rows are not among a batch's rows
        for (app.template.model.TemplateItem item : review.adapter.items)
            assertFalse(item.label, java.util.Arrays.asList("Routing number", "Account number", "Account type", "Payment method").contains(item.label));
        // DenyPaymentRequest takes a reason along with the payment.
        ok(new app.api.request.DenyPaymentRequest(batch, "wrong account").call());
        // Matched by paymentId, so any other due payment does not affect the check.
        assertFalse(loadStore().getDueScheduledPayments().stream().anyMatch(payment -> batch.paymentId.equals(payment.paymentId)));
    }

    /** From the business payments screen's tax choice: the form refuses a missing amount, then the confirmed payment's answer is shown there. */
    @Test
    public void taxPayment() throws Exception {
        // Accounts and store are loaded first, as the form's from account and the payment list
        // need them.
        ok(new AccountsRequest().call());
        loadStore();
        // The repository's item count before the tax payment, read through the Selection.Default
        // cast.
        int before = ((Selection.Default) App.instance.getListener().repository).items.value.size();
        // The host is kept because the form's result is delivered back to it at the end.
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = choosePaymentType(app.payee.createtype.PaymentTypeDialog.PaymentType.TAX);
        // The started intent is kept, since receiveResult needs the intent a result answers.
        android.content.Intent started = StartTest.nextStarted(App.instance);
        com.dortevik.app.fenberia.tax.activity.TaxPaymentCreateActivity form = (com.dortevik.app.fenberia.tax.activity.TaxPaymentCreateActivity) StartTest.open(started);
        // the form, submitted without an amount, scrolls to the missing field and stays open
        assertTrue(BankTestSupport.waitFor(() -> form.findViewById(R.id.form_dependent_ui).isShown()));
        form.findViewById(R.id.btn_submit).performClick();
        // Submitting without an amount shows the message and leaves the form open.
        assertTrue(StartTest.texts(form.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("Enter an amount."));
        assertFalse(form.isFinishing());
        form.amountEntry.setAmount(new BigDecimal("310.00"));
        // Selects the second entry of the name spinner.
        form.nameSpinner.spinner.setSelection(1);
        TransfersJobsTest.pickDate(form, form.dateComponent);
        // With amount, name and date set, Submit starts the confirmation screen.
        form.findViewById(R.id.btn_submit).performClick();
        android.content.Intent confirmation = StartTest.nextStarted(App.instance);
        com.dortevik.app.fenberia.tax.activity.TaxPaymentSubmitActivity submit = (com.dortevik.app.fenberia.tax.activity.TaxPaymentSubmitActivity) StartTest.open(confirmation);
        // The texts are joined with spaces so that a failing assertion prints what the screen does
        // show.
        String shown = String.join(" ", StartTest.texts(submit.getWindow().getDecorView(), new java.util.ArrayList<>()));
        assertTrue(shown, shown.contains("Everyday Checking x3456")); // the From account by its masked number, as the form names it
        // The clickable TextView reading Confirm is the button; a label with the same text is
        // skipped by the isClickable check.
        for (android.widget.TextView text : textViews(submit.getWindow().getDecorView(), new java.util.ArrayList<>()))
            if ("Confirm".contentEquals(text.getText()) && text.isClickable()) text.performClick();
        assertTrue(BankTestSupport.waitFor(submit::isFinishing));
        // Results are delivered in order, first from the submit screen to the form and then from
        // the form to the host, because the form sets its own result only after it gets the submit
        // screen's.
        org.robolectric.Shadows.shadowOf(form).receiveResult(confirmation, org.robolectric.Shadows.shadowOf(submit).getResultCode(), org.robolectric.Shadows.shadowOf(submit).getResultIntent());
        org.robolectric.Shadows.shadowOf(host).receiveResult(started, org.robolectric.Shadows.shadowOf(form).getResultCode(), org.robolectric.Shadows.shadowOf(form).getResultIntent());
        // The host shows the message carried in the form's result.
        assertTrue(AccountsJobsTest.until(() -> StartTest.texts(host.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("Your tax payment was submitted for approval.")));
        assertTrue(loadStore().getDueScheduledPayments().stream().anyMatch(due -> due.isTaxPayment));
        // The repository holds one more item after the tax payment.
        assertEquals(before + 1, ((Selection.Default) App.instance.getListener().repository).items.value.size());
    }

    /** The admin screen (btn_retail_plus_admin) lists the two mobile users on a fresh open; a locked one is unlocked. */
    @Test
    public void fenbeRiaAdmin() throws Exception {
        // A fresh host opened on the admin screen through its springboard button.
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = org.robolectric.Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_retail_plus_admin);
        // Waits until the users' RecyclerView exists and has bound two child rows.
        assertTrue(BankTestSupport.waitFor(() -> host.findViewById(R.id.mobileUsersRecyclerView) != null
                && ((androidx.recyclerview.widget.RecyclerView) host.findViewById(R.id.mobileUsersRecyclerView)).getChildCount() == 2));
        // The fragment keeps the loaded users in mobileUsersBundle; the second user is locked.
        UserList list = ((app.fenberia.admin.FenbeRiaAdminFragment) host.getSupportFragmentManager().findFragmentByTag(app.fenberia.admin.FenbeRiaAdminFragment.CLASS_NAME)).mobileUsersBundle;
        assertTrue(list.users.get(1).locked);
        ((android.widget.SearchView) host.findViewById(R.id.search_view)).setQuery("Cas", false);
        // The search narrows the list to one row.
        assertTrue(BankTestSupport.waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) host.findViewById(R.id.mobileUsersRecyclerView)).getAdapter().getItemCount() == 1));
        // UpdateMobileUserRequest is sent for the second user with 0 as its second argument.
        ok(new UpdateMobileUserRequest(list.users.get(1), 0).call());
        // MobileUsersRequest is sent again, and the users are read from its bundle, not from the
        // fragment, so the unlock is checked on the server.
        UserList after = (UserList) new MobileUsersRequest().call().bundle
                .getSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENTS_MOBILE_USERS_BUNDLE");
        assertFalse(after.users.get(1).locked);
    }

    /** The approvals queue: an approvable's HTML details; approved, it leaves the queue; declined from its row menu (btn_approvals), its row leaves the list. */
    @Test
    public void approvalsQueue() throws Exception {
        // A new ACH payment for 60.00 puts at least one item in the approvals queue.
        createAchPayment(loadStore(), "60.00");
        // ApprovablesRequest leaves the queue in the listener's approvals holder.
        ok(new ApprovablesRequest().call());
        billpay.model.TransactionGroup queue = App.instance.getListener().approvals.value;
        assertFalse(queue.transactions.isEmpty());
        billpay.model.Transaction first = queue.transactions.get(0);
        // The details are asked for by the transaction's payeeName, and the answer's message holds
        // HTML.
        BaseResponse details = new ApprovableDetailsRequest(first.payeeName).call();
        ok(details);
        assertTrue(details.getMessage().contains("<table>"));
        int before = queue.transactions.size();
        // UpdateApprovable with true approves the first item.
        ok(new UpdateApprovable(first, true).call());
        // The queue is loaded again, so the count drops by one from before.
        ok(new ApprovablesRequest().call());
        assertEquals(before - 1, App.instance.getListener().approvals.value.transactions.size());
        // Another payment gives the screen below at least one row to decline.
        createAchPayment(loadStore(), "65.00");
        ok(new ApprovablesRequest().call());
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = org.robolectric.Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_approvals);
        // A one-element array lets the wait's lambda store the fragment it finds, since a lambda
        // cannot assign a local variable.
        approvals.ApprovalsFragment[] list = new approvals.ApprovalsFragment[1];
        // Waits for the fragment, for its first rows and for a row's options button to be laid
        // out.
        assertTrue(BankTestSupport.waitFor(() -> (list[0] = (approvals.ApprovalsFragment) host.getSupportFragmentManager().findFragmentByTag(approvals.ApprovalsFragment.TAG)) != null
            && !list[0].adapter.items.isEmpty() && host.findViewById(R.id.options_button) != null));
        // its filter, reopened, shows the type it applied (ACH) checked
        app.filter.FilterDialog[] filter = new app.filter.FilterDialog[1];
        // The filter is opened twice: the first time it applies the ACH type, and the second time
        // the reopened dialog is checked.
        for (int open = 0; open < 2; open++) {
            list[0].getView().findViewById(R.id.filter_button).performClick();
            // Each open waits for the dialog and for its typeDetails view.
            assertTrue(BankTestSupport.waitFor(() -> (filter[0] = (app.filter.FilterDialog) host.getSupportFragmentManager().findFragmentByTag("filter_dialog")) != null && filter[0].typeDetails != null));
            if (open == 0) {
                // The type toggle shows the type entries; ACH is found by its view tag.
                filter[0].typeToggle.performClick();
                filter[0].typeDetails.findViewWithTag("ACH").performClick();
                filter[0].getDialog().findViewById(R.id.action_button).performClick();
                // Applying closes the dialog, which is awaited before it is opened again.
                assertTrue(BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("filter_dialog") == null));
            }
        }
        // After the loop, filter[0] holds the second dialog; its ACH entry's status checkbox shows
        // the type that was applied.
        assertTrue(((android.widget.CheckBox) filter[0].typeDetails.findViewWithTag("ACH").findViewById(R.id.img_status)).isChecked());
        filter[0].dismiss();
        // The first row is remembered by payeeName, so the check below can find it gone.
        billpay.model.Transaction declined = list[0].adapter.items.get(0);
        // The first options button found lies inside a row; walking up its parents reaches the
        // RecyclerView that holds the rows.
        android.view.View rows = host.findViewById(R.id.options_button);
        while (!(rows instanceof androidx.recyclerview.widget.RecyclerView)) rows = (android.view.View) rows.getParent();
        ((androidx.recyclerview.widget.RecyclerView) rows).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.options_button).performClick();
        // ShadowPopupMenu gives the last popup menu shown, which is the row's menu.
        android.view.Menu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Decline is the menu's last item.
        assertEquals("Decline", menu.getItem(menu.size() - 1).getTitle().toString());
        // The item's class has a public invoke() method that is not part of the MenuItem
        // interface, so it is called by reflection, which runs the item's action as a tap would.
        menu.getItem(menu.size() - 1).getClass().getMethod("invoke").invoke(menu.getItem(menu.size() - 1));
        // The declined row leaves the adapter's items.
        assertTrue(BankTestSupport.waitFor(() -> list[0].adapter.items.stream().noneMatch(row -> row.payeeName.equals(declined.payeeName))));
    }

    /** btn_ralrovel for a business (retail plus): the payments and the customers tab; the customer is drawn and opens its details (email,
     *  phone); a new payment asks for the payer. The payments' filter keeps a payment equal to both ends of its amount range, and a date
     *  preset picked after a single date replaces it. */
    @Test
    public void ralroVelPayments() throws Exception {
        // The server reads this property, so it is set before the second sign-in and is cleared in
        // the finally block, which keeps it from reaching other tests.
        System.setProperty("bankserver.cms", "is_retail_plus_enabled=true");
        try {
            // Signs in again so the session comes from content loaded with the property set.
            signIn();
            // The payees request fills tip's selections; the first one is used as the merchant.
            ok(new RalrovelPayeesRequest().call());
            Bill merchant = App.instance.getListener().tip.value.selections.get(0);
            // The calendar info is loaded before merchantPayment, which reads tip's defaults for
            // its date.
            ok(new RalrovelCalendarInfoRequest(merchant).call());
            app.payments.model.payment.Payment.PaymentBuilder today = merchantPayment(merchant, App.instance.getListener().tip.value.state, "37.25");
            // Today's date replaces the builder's first allowed date, so the payment falls within
            // the Last 7 days preset used below.
            today.paymentDate = new Date();
            ok(new RalrovelPaymentTask(today.build()).call());
            com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = org.robolectric.Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
            new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_ralrovel);
            // Waits until the customers tab label is drawn.
            assertTrue(BankTestSupport.waitFor(() -> StartTest.texts(host.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("Customer")));
            // The TextView that reads Customer is not itself clickable; its nearest clickable
            // parent is the row that gets clicked.
            android.view.View customer = textViews(host.getWindow().getDecorView(), new java.util.ArrayList<>()).stream().filter(t -> "Customer".contentEquals(t.getText())).findFirst().get();
            while (!customer.isClickable()) customer = (android.view.View) customer.getParent();
            customer.performClick();
            // The customer's details screen is opened from the intent the row click started.
            android.app.Activity details = StartTest.open(org.robolectric.Shadows.shadowOf(App.instance).getNextStartedActivity());
            assertTrue(StartTest.texts(details.getWindow().getDecorView(), new java.util.ArrayList<>()).containsAll(java.util.List.of("Email", "demo@example.com", "Phone", "(555) 555-0123")));
            // parallax_button_1 starts a new payment, which first asks for the payer.
            host.findViewById(R.id.parallax_button_1).performClick();
            assertEquals(com.dortevik.app.ralrovel.activity.RalroVelCreateUserInfo.class.getName(),
                org.robolectric.Shadows.shadowOf(App.instance).getNextStartedActivity().getComponent().getClassName());
            app.ralrovel.ui.RalroVelPaymentsFragment payments = (app.ralrovel.ui.RalroVelPaymentsFragment) host.getSupportFragmentManager().findFragmentByTag(app.ralrovel.ui.RalroVelPaymentsFragment.CLASS_NAME);
            // The items are cast to Payment; toPlainString compares the amount text exactly,
            // including its scale.
            assertTrue(BankTestSupport.waitFor(() -> payments.paymentAdapter.items.stream().anyMatch(p -> "37.25".equals(((app.payments.model.payment.Payment) p).amount.toPlainString()))));
            // scrolled on to the second page, then back from a new payment: the list reloads from its first page
            payments.paymentFilter.startIndex = 20; // the offset a load of the second page leaves
            // Request code 1 with RESULT_OK and a snackbar text is what a finished new payment
            // hands back; the fragment then reloads from its first page.
            payments.onActivityResult(1, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("com.dortevik.extra.SNACKBAR_TEXT", "Payment sent"));
            // The reload refills the fragment's data with the payment again.
            assertTrue(BankTestSupport.waitFor(() -> payments.ralroVelData.items.stream().anyMatch(p -> "37.25".equals(p.amount.toPlainString()))));
            payments.filterButton.performClick();
            StartTest.pump();
            // The filter dialog is a child fragment of the payments fragment, found by its tag
            // after the pump.
            ui.filter.TransferFilterFragment filter = (ui.filter.TransferFilterFragment) payments.getChildFragmentManager().findFragmentByTag("filter_dialog");
            for (app.form.filter.BaseFilterFragment<?, ?> row : java.util.List.of(filter.amountFilter, filter.dateFilter))
                row.getView().findViewById(R.id.switch_frame).findViewById(R.id.switch_value).performClick();
            // Both ends of the amount range are the EditTexts in the amount row; setting both to
            // 37.25 makes the range a single value, which must keep the payment.
            for (android.widget.TextView end : textViews(filter.amountFilter.getView(), new java.util.ArrayList<>()))
                if (end instanceof android.widget.EditText) end.setText("37.25");
            // The specific-date choice opens the calendar dialog, again as a child fragment, after
            // the pump.
            filter.dateFilter.getView().findViewById(R.id.grp_specific_date).performClick();
            StartTest.pump();
            app.calendar.ui.CalendarDialogFragment calendar = (app.calendar.ui.CalendarDialogFragment) filter.getChildFragmentManager().findFragmentByTag(app.calendar.ui.CalendarDialogFragment.TAG);
            calendar.selectedDate = new Date(System.currentTimeMillis() + 86400000L); // a single date without payments, then Last 7 days
            // OK sets that single date, which the presets below then replace.
            calendar.getDialog().findViewById(R.id.button_ok).performClick();
            // month to date starts at midnight on the 1st of this month
            filter.dateFilter.getView().findViewById(R.id.grp_month_to_date).performClick();
            java.util.Calendar first = java.util.Calendar.getInstance();
            first.setTime(filter.dateFilter.getValue().updatedDate);
            // Month, day 1 and hour 0 are checked, so the start is midnight on the 1st.
            assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.MONTH), first.get(java.util.Calendar.MONTH));
            assertEquals(1, first.get(java.util.Calendar.DAY_OF_MONTH));
            assertEquals(0, first.get(java.util.Calendar.HOUR_OF_DAY));
            // Last 7 days replaces the preset, and Apply filters the adapter.
            filter.dateFilter.getView().findViewById(R.id.grp_last_seven).performClick();
            // After filtering, the adapter holds exactly one payment, 37.25: it matches both ends
            // of the amount range and falls in the date range.
            filter.getDialog().findViewById(R.id.apply_button).performClick();
            assertEquals(java.util.List.of("37.25"), payments.paymentAdapter.items.stream().map(p -> ((app.payments.model.payment.Payment) p).amount.toPlainString()).collect(java.util.stream.Collectors.toList()));
        } finally {
            // Cleared even when an assertion fails, so the server goes back to its default
            // content.
            System.clearProperty("bankserver.cms");
        }
    }

    /**
     * The originate-payments button opens an e-form dialog, found by tag in the call manager's
     * child fragments.
     */
    @Test
    public void originatePaymentsEform() throws Exception {
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = org.robolectric.Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_originate_payments);
        assertTrue(BankTestSupport.waitFor(() -> host.getCallManager().getChildFragmentManager().findFragmentByTag("eform_dialog") != null));
    }

    /** Job 79: btn_positive_pay opens the positive pay screen, which asks the bank for its SSO and posts the token to the page it names. */
    @Test
    @org.robolectric.annotation.Config(shadows = TransfersJobsTest.PostedWebView.class)
    public void positivePaySso() throws Exception {
        // The positive pay screen is opened from a fresh host through its springboard button.
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = org.robolectric.Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_positive_pay);
        // A one-element array lets the wait's lambda keep the fragment it finds.
        app.lormedor.LormeDorFragment[] screen = new app.lormedor.LormeDorFragment[1];
        // The screen is found by its class among the host's fragments, and the wait lasts until
        // its web view has been posted to a URL.
        assertTrue(BankTestSupport.waitFor(() -> (screen[0] = (app.lormedor.LormeDorFragment) host.getSupportFragmentManager().getFragments().stream().filter(app.lormedor.LormeDorFragment.class::isInstance).findFirst().orElse(null)) != null
            && ((TransfersJobsTest.PostedWebView) org.robolectric.shadow.api.Shadow.extract(screen[0].webView)).url != null));
        // The shadow keeps both the URL and the posted data.
        TransfersJobsTest.PostedWebView posted = org.robolectric.shadow.api.Shadow.extract(screen[0].webView);
        assertTrue(posted.url, posted.url.contains("positive_pay"));
        // Posting the same data to that URL again must get the bank page, which shows that the
        // token in the data is accepted there.
        assertTrue(TransfersJobsTest.post(posted.url, posted.data).contains("Page of the bank stand-in")); // the token is the one for that page
    }

    /** A new merchant payment as RalroVelCreatePayment builds it: one time, the first allowed date, by ACH from the customer's checking. */
    private static app.payments.model.payment.Payment.PaymentBuilder merchantPayment(Bill merchant, Payer payer, String amount) {
        // builder() is cast to PaymentBuilder so its fields can be set directly.
        app.payments.model.payment.Payment.PaymentBuilder payment = (app.payments.model.payment.Payment.PaymentBuilder) app.payments.model.payment.Payment.builder();
        payment.payer = payer;
        payment.payee = merchant;
        payment.payeeName = "INV-78";
        payment.amount = new BigDecimal(amount);
        payment.memo = "job 78";
        // The first allowed date comes from tip's defaults, so the calendar info must be loaded
        // before this helper runs.
        payment.paymentDate = App.instance.getListener().tip.value.defaults.account.minDate;
        // A one-time frequency is built from a named item with id OneTime; the second argument of
        // the schedule is left null.
        NamedItem.NamedItemBuilder name = new NamedItem.NamedItemBuilder();
        name.itemId = new Identifier("OneTime");
        name.itemName = "One Time";
        FrequencyOption.FrequencyOptionBuilder once = new FrequencyOption.FrequencyOptionBuilder(name);
        once.oneTime = true;
        payment.recurrence = new FrequencySchedule(new FrequencyOption(once), null);
        // ACH from the customer's personal checking account, with the same account and routing
        // numbers as the other payments here.
        payment.type = PaymentMethod.ACH;
        payment.fromAlias = "Demo Customer";
        payment.fromAccountId = "1000123456";
        payment.fromRoutingNumber = "011000015";
        // The account type's id value is used as the check alias.
        payment.fromCheckAlias = BankAccountType.PERSONAL_CHECKING.id.value;
        return payment;
    }

    /**
     * PaymentHistoryRequest with null refills tip's items from the server, and the payment is
     * searched there by id.
     */
    private static app.payments.model.payment.Payment findPayment(String id) throws Exception {
        ok(new PaymentHistoryRequest(null).call());
        for (app.payments.model.payment.Payment payment : App.instance.getListener().tip.value.items) {
            if (payment.paymentId.equals(id)) {
                return payment;
            }
        }
        // A missing id fails the test here, not later as a null payment.
        throw new AssertionError("payment " + id + " not in the history");
    }

    /**
     * A depth-first walk that adds every TextView under the view to out and returns out. Buttons
     * and EditTexts are TextView subclasses, so they are included too; a view is still searched
     * for children after being added.
     */
    private static java.util.List<android.widget.TextView> textViews(android.view.View view, java.util.List<android.widget.TextView> out) {
        if (view instanceof android.widget.TextView) out.add((android.widget.TextView) view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) textViews(((android.view.ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** The merchant picker (springboard's new-payment button) lists the merchants and opens one's details; then an ACH payment, edited and canceled. */
    @Test
    public void ralroVelPayMerchant() throws Exception {
        // The merchant picker is built directly rather than from the springboard.
        com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant picker = org.robolectric.Robolectric.buildActivity(com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant.class).setup().get();
        // openMerchant waits for the merchant's row, clicks it and waits until the details show
        // their pay button.
        openMerchant(picker, "Springfield Dental");
        Bill merchant = App.instance.getListener().tip.value.selections.get(0);
        ok(new RalrovelCalendarInfoRequest(merchant).call());
        // The lookup leaves the routing number it was asked for in tip's paymentStatus.
        ok(new BankNameLookupRequest("011000015").call());
        assertEquals("011000015", App.instance.getListener().tip.value.paymentStatus);
        // The payment answer's message is JSON, and it holds the new payment's id under paymentid.
        JSONObject paid = new JSONObject(ok(new RalrovelPaymentTask(merchantPayment(merchant, App.instance.getListener().tip.value.state, "42.50").build()).call()).getMessage());
        // Made while signed in, so payment_without_login is absent or false; optBoolean gives
        // false in both cases.
        assertFalse(paid.optBoolean("payment_without_login"));
        // The payment is read back from the history, so the type and payee below are the server's.
        app.payments.model.payment.Payment seen = findPayment(paid.getString("paymentid"));
        assertEquals(PaymentMethod.ACH, seen.type);
        assertEquals(merchant.id, seen.payee.id);
        // The review gets the payment under its own extra key and shows the amount formatted.
        com.dortevik.app.ralrovel.activity.RalroVelReviewPayment review = org.robolectric.Robolectric.buildActivity(
            com.dortevik.app.ralrovel.activity.RalroVelReviewPayment.class,
            new android.content.Intent().putExtra("com.dortevik.intent.extra.EXTRA_PAYMENT", seen)).setup().get();
        assertTrue(StartTest.texts(review.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("$42.50"));
        // toBuilder copies the payment so only the amount changes in the update.
        app.payments.model.payment.Payment.PaymentBuilder edit = seen.toBuilder();
        edit.amount = new BigDecimal("45.00");
        ok(new UpdatePaymentRequest(edit.build()).call());
        // compareTo ignores scale, so 45 and 45.00 match.
        assertEquals(0, new BigDecimal("45.00").compareTo(findPayment(seen.paymentId).amount));
        // the review hands the cancel answer's message back under SNACKBAR_TEXT, which the payments screen shows
        com.dortevik.app.ralrovel.activity.RalroVelReviewPayment.showCancelDialog(review);
        assertTrue(BankTestSupport.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(BankTestSupport.waitFor(review::isFinishing));
        // The review finishes with the cancel answer's message under SNACKBAR_TEXT.
        assertEquals("The payment was canceled.", org.robolectric.Shadows.shadowOf(review).getResultIntent().getStringExtra("com.dortevik.extra.SNACKBAR_TEXT"));
    }

    /** A merchant's details closed while its favorite request is still out: the answer arrives without ending the app. */
    @Test
    public void ralroVelFavoriteAnsweredAfterDetailsClosed() throws Exception {
        com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant picker = org.robolectric.Robolectric.buildActivity(com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant.class).setup().get();
        openMerchant(picker, "Springfield Dental");
        // The details dialog is a child fragment tagged merchant_details, inside one of the
        // picker's fragments.
        app.ralrovel.review.MerchantDetailsFragment details = (app.ralrovel.review.MerchantDetailsFragment) picker.getSupportFragmentManager().getFragments().stream()
            .map(f -> f.getChildFragmentManager().findFragmentByTag("merchant_details")).filter(java.util.Objects::nonNull).findFirst().get();
        // The main thread's handler is swapped so an exception thrown while the answer is handled
        // is recorded instead of failing the test; the old handler is put back in the finally
        // block.
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler was = main.getUncaughtExceptionHandler();
        Throwable[] crash = new Throwable[1];
        main.setUncaughtExceptionHandler((t, e) -> crash[0] = e); // on a phone, such an exception ends the app
        try {
            // The favorite button sends a request that is still in flight when the dialog closes.
            details.getView().findViewById(R.id.overlay_favorite_button).performClick();
            // The fragment manager is kept before dismiss, because after that the dialog's own
            // manager is not used.
            androidx.fragment.app.FragmentManager dialogs = details.getFragmentManager();
            details.dismiss();
            dialogs.executePendingTransactions(); // closed before the answer is handled, as a slower network leaves it
            // The request is done once the call manager's inFlightIds is empty; the pump then runs
            // any work posted for its answer.
            assertTrue(BankTestSupport.waitFor(() -> details.getCallManager().inFlightIds.isEmpty()));
            StartTest.pump();
        } finally {
            main.setUncaughtExceptionHandler(was);
        }
        // No exception reached the handler.
        assertEquals(null, crash[0]);
    }

    /** Stand-in for the phone's geocoder, whose lookup goes over the network: it keeps the thread it was asked on and finds nothing. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class GeocoderLookup {
        /**
         * Volatile, because it is written on the thread that does the lookup and read on the test
         * thread.
         */
        static volatile Thread askedOn;

        /**
         * Replaces the geocoder's name lookup: it records the calling thread and returns an empty
         * list, so no address is ever found.
         */
        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocationName(String name, int max) {
            askedOn = Thread.currentThread();
            return new java.util.ArrayList<>();
        }
    }

    /** Job 77: a merchant's map looks its address up off the main thread, and a lookup that finds nothing then hides the map. */
    @Test
    @org.robolectric.annotation.Config(shadows = GeocoderLookup.class)
    public void ralroVelMerchantMapLookedUpOffMainThread() throws Exception {
        // The map services are installed before the picker is built.
        PlayMapServices.install();
        com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant picker = org.robolectric.Robolectric.buildActivity(com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant.class).setup().get();
        android.view.View details = openMerchant(picker, "Springfield Dental");
        // An empty lookup leaves the map hidden with GONE.
        assertTrue(BankTestSupport.waitFor(() -> details.findViewById(R.id.map).getVisibility() == android.view.View.GONE));
        assertNotNull(GeocoderLookup.askedOn);
        // The lookup ran on a thread other than the main looper's thread.
        assertFalse(android.os.Looper.getMainLooper().getThread() == GeocoderLookup.askedOn);
    }

    /** Clicks the merchant's row once the picker lists it; returns the view of the details it opens. */
    private static android.view.View openMerchant(com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant picker, String name) throws Exception {
        // Waits until the name is drawn in the picker.
        assertTrue(BankTestSupport.waitFor(() -> StartTest.texts(picker.getWindow().getDecorView(), new java.util.ArrayList<>()).contains(name)));
        // The last TextView with that text is kept; the walk up its parents then finds the
        // clickable row.
        android.view.View row = null;
        for (android.widget.TextView text : textViews(picker.getWindow().getDecorView(), new java.util.ArrayList<>()))
            if (name.contentEquals(text.getText())) row = text;
        while (!row.isClickable()) row = (android.view.View) row.getParent();
        // The click opens the merchant's details as a child fragment.
        row.performClick();
        // A one-element array lets the wait's lambda keep the details view it finds.
        android.view.View[] details = new android.view.View[1];
        // The wait ends once a MerchantDetailsFragment in any child fragment manager has a view
        // containing the pay-now button.
        assertTrue(BankTestSupport.waitFor(() -> picker.getSupportFragmentManager().getFragments().stream().flatMap(f -> f.getChildFragmentManager().getFragments().stream())
            .anyMatch(f -> f instanceof app.ralrovel.review.MerchantDetailsFragment && (details[0] = f.getView()) != null && details[0].findViewById(R.id.pay_now_button) != null)));
        // The details view is returned so tests can reach its buttons and map.
        return details[0];
    }

    /** Types into the entry fragment of the screen found by its tag. */
    private static void enter(androidx.fragment.app.FragmentActivity screen, String tag, String text) {
        ((app.ui.entry.TextEntryWidget) screen.getSupportFragmentManager().findFragmentByTag(tag)).editText.setText(text);
    }

    /** Signed out, from the springboard's new-payment button: a merchant, the payer's details, a card (an expired one refused first); then a check picture, also from MiSnap. */
    @Test
    public void ralroVelPayMerchantAnonymouslyByCardOrCheck() throws Exception {
        // Resetting the globals drops the session made before the test, so the rest runs signed
        // out.
        AppGlobals.reset();
        // The card token URL is pointed at the test server, and this property is not cleared
        // afterwards.
        System.setProperty("dortevik.cardtoken.cert.url", BankTestSupport.server().base() + "/token");
        // The template property is set only while routing and launching, and is cleared in the
        // finally block.
        System.setProperty("bankserver.template", "12");
        // The grid is declared outside the try so it can be used after the properties are cleared.
        android.widget.GridView grid;
        try {
            BankTestSupport.route(); // the content again, with the springboard's menu
            // Opens the launcher intent; StartTest.follow then reaches the springboard screen.
            StartTest.open(App.instance.getPackageManager().getLaunchIntentForPackage(App.instance.getPackageName()));
            grid = StartTest.follow(App.instance, com.dortevik.app.login.springboard.SpringboardActivity.class).findViewById(R.id.springboard);
            // Waits until the springboard's grid has its adapter.
            assertTrue(BankTestSupport.waitFor(() -> grid.getAdapter() != null));
        } finally {
            System.clearProperty("bankserver.template");
        }
        // The menu entry with the new-payment view id is found by position, and a fresh view for
        // it is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((app.shortcuts.MenuButton) grid.getAdapter().getItem(i)).viewId == R.id.btn_ralrovel_new_payment) grid.getAdapter().getView(i, null, grid).performClick();
        com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant picker = (com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant) StartTest.open(StartTest.nextStarted(App.instance));
        // Signed out, the app uses an AnonymousSessionStore.
        assertTrue(BankTestSupport.waitFor(() -> AppGlobals.config.session instanceof AnonymousSessionStore));
        // The favorite button is found inside the opened merchant's details.
        android.view.View merchant = openMerchant(picker, "Green Lawn Care"), favorite = merchant.findViewById(R.id.favorite_button);
        // a tap on the (disabled) favorite button reaches the overlay above it, which asks a signed-out payer to register
        int[] at = new int[2];
        // The button's window location and size give its center, where the touch below is aimed.
        favorite.getLocationInWindow(at);
        // Both events share one time, and each is dispatched to the root view so the topmost view
        // at that point, the overlay, gets it.
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            merchant.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, at[0] + favorite.getWidth() / 2f, at[1] + favorite.getHeight() / 2f, 0));
        // The expected snackbar text is read from the app's resources.
        String register = ResourceProvider.instance.getText(R.string.alias_ralrovel_registertofavorite_snackbar_txt);
        // shown once any earlier snackbar has gone
        assertTrue(AccountsJobsTest.until(() -> StartTest.texts(merchant.getRootView(), new java.util.ArrayList<>()).contains(register)));
        // Pay now starts the payer-info screen.
        merchant.findViewById(R.id.pay_now_button).performClick();
        androidx.fragment.app.FragmentActivity info = (androidx.fragment.app.FragmentActivity) StartTest.open(StartTest.nextStarted(App.instance));
        assertTrue(info instanceof com.dortevik.app.ralrovel.activity.RalroVelCreateUserInfo);
        // The entry fields are found by fragment tag and typed into.
        enter(info, "name", "Pat");
        enter(info, "last_name", "Walker");
        enter(info, "email", "pat@example.com");
        enter(info, "phone", "5555550199");
        // The address fields are TextInputLayouts in the address fragment, filled in order.
        android.view.View address = info.getSupportFragmentManager().findFragmentByTag("address").getView();
        int[] fields = {R.id.address_street, R.id.address_city, R.id.address_state, R.id.address_zip};
        String[] lines = {"9 Elm St", "Springfield", "IL", "62704"};
        for (int i = 0; i < fields.length; i++)
            ((com.google.android.material.textfield.TextInputLayout) address.findViewById(fields[i])).getEditText().setText(lines[i]);
        // Next starts the payment form.
        info.findViewById(R.id.btn_next).performClick();
        androidx.fragment.app.FragmentActivity create = (androidx.fragment.app.FragmentActivity) StartTest.open(StartTest.nextStarted(App.instance));
        // The payment type spinner is set to the entry whose text is CC.
        android.widget.Spinner type = ((com.dortevik.widgets.calronex.spinner.SpinnerComponent) create.getSupportFragmentManager().findFragmentByTag("type")).spinner;
        for (int i = 0; i < type.getCount(); i++)
            if ("CC".equals(String.valueOf(type.getItemAtPosition(i)))) type.setSelection(i);
        // The date component is used after the type unlocks it.
        com.dortevik.widgets.calronex.button.DateComponent date = (com.dortevik.widgets.calronex.button.DateComponent) create.getSupportFragmentManager().findFragmentByTag("date");
        assertTrue(AccountsJobsTest.until(date.editText::hasOnClickListeners)); // the type unlocks the date
        ((app.ui.entry.CurrencyEntry) create.getSupportFragmentManager().findFragmentByTag("amount")).setAmount(new BigDecimal("19.99"));
        // The date is picked with the shared helper, then Next opens the card form.
        TransfersJobsTest.pickDate(create, date);
        create.findViewById(R.id.btn_next).performClick();
        androidx.fragment.app.FragmentActivity card = (androidx.fragment.app.FragmentActivity) StartTest.open(StartTest.nextStarted(App.instance));
        // The CC type leads to the credit card screen.
        assertTrue(card instanceof com.dortevik.app.ralrovel.activity.RalroVelCreateCreditCard);
        enter(card, "name", "Pat Walker");
        enter(card, "number", "4111111111111111");
        // 01/20 is a past expiry, which the card step refuses.
        enter(card, "expiration", "01/20");
        enter(card, "security_code", "123");
        enter(card, "zip", "62704");
        card.findViewById(R.id.btn_next).performClick();
        // The refusal is shown, and no next screen is started.
        assertTrue(AccountsJobsTest.until(() -> StartTest.texts(card.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("The card could not be used.")));
        assertEquals(null, org.robolectric.Shadows.shadowOf(App.instance).getNextStartedActivity());
        // The expiry is three years ahead: with a current two-digit year yy it reads 08/(yy+3).
        enter(card, "expiration", "08/" + (java.time.Year.now().getValue() % 100 + 3));
        card.findViewById(R.id.btn_next).performClick();
        // A valid card leads to the submit screen, which shows the amount.
        com.dortevik.app.ralrovel.activity.RalroVelSubmitPayment submit = (com.dortevik.app.ralrovel.activity.RalroVelSubmitPayment) StartTest.open(StartTest.nextStarted(App.instance));
        assertTrue(StartTest.texts(submit.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("$19.99"));
        // The clickable Confirm sends the payment.
        for (android.widget.TextView text : textViews(submit.getWindow().getDecorView(), new java.util.ArrayList<>()))
            if ("Confirm".contentEquals(text.getText()) && text.isClickable()) text.performClick();
        // The stand-in answers a payment made without login, so the screen offers registration.
        assertTrue(BankTestSupport.waitFor(() -> submit.getSupportFragmentManager().findFragmentByTag("registration dialog") != null));
        // A small 40 by 20 bitmap is written as JPEG to the app's private files (mode 0 is
        // MODE_PRIVATE) as the check's front image.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream out = App.instance.openFileOutput("check_front.jpg", 0)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The submit screen's payment is turned into a check payment: RDC type, no card, and the
        // file name as its image.
        app.payments.model.payment.Payment.PaymentBuilder check = submit.getPayment().toBuilder();
        check.type = PaymentMethod.RDC;
        check.card = null;
        check.checkImageFront = "check_front.jpg";
        // The check payment is sent while signed out, so its answer has payment_without_login set
        // to true.
        assertTrue(new JSONObject(ok(new RalrovelPaymentTask(check.build()).call()).getMessage()).getBoolean("payment_without_login"));
        // the check form takes a MiSnap picture (request 103) as its check image
        com.dortevik.app.ralrovel.activity.RalroVelCreateRdc rdc = org.robolectric.Robolectric.buildActivity(com.dortevik.app.ralrovel.activity.RalroVelCreateRdc.class,
            new android.content.Intent().putExtra(com.dortevik.app.ralrovel.RalroVelMerchantFragment.merchantExtraKey, check.payee)
                .putExtra(com.dortevik.app.ralrovel.activity.RalroVelCreatePayment.EXTRA_INCOMPLETE_PAYMENT, check)).setup().get();
        // The same bitmap as JPEG bytes, given to the check form as the camera result under
        // request 103.
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        rdc.onActivityResult(103, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("com.miteksystems.misnap.PICTURE", jpeg.toByteArray()));
        // The check image field holds a payload once that result is handled.
        assertNotNull(rdc.checkImageField.getPayload());
    }
}
