/*
 * Drives the bill pay jobs through the app's screens and request classes under Robolectric,
 * against the local BankServer that BankTestSupport starts once per JVM and routes the app to.
 * Each test starts signed in by the @Before method, then either clicks through activities or calls
 * request classes directly. Helpers reload a list with a request and read it back from the
 * AccountDataStore slot paired with that request (profile, preferences, session or menu). Screens
 * work on other threads, so tests poll with BankTestSupport.waitFor, which idles the main looper
 * between checks. The server keeps its data across tests, so tests find their own records by memo
 * or name rather than by position, and most delete what they create.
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.response.BaseResponse;
import api.response.ValueResponse;
import app.account.model.Account;
import app.alias.ResourceProvider;
import app.api.request.AccountsRequest;
import app.api.request.AddPayeeRequest;
import app.api.request.BillPayDeliveryInfoRequest;
import app.api.request.BillPayInfoRequest;
import app.api.request.BillPaymentsRequest;
import app.api.request.CancelBillPaymentRequest;
import app.api.request.CreateOneTimePaymentTask;
import app.api.request.DeleteBillPaymentRequest;
import app.api.request.PaymentImageTask;
import app.api.request.SubmitPicturePaymentRequest;
import app.api.request.SchedulePaymentRequest;
import app.api.request.UpdateOneTimeBillPaymentTask;
import app.api.request.BillPayOptionsRequest;
import app.api.request.BillPayRuleAdd;
import app.api.request.BillPayRuleDeleteRequest;
import app.api.request.BillpayRuleUpdateRequest;
import app.api.request.BillPayPayeeAdd;
import app.api.request.BillpayPaymentUpdateRequest;
import app.api.request.CreateBillPayment;
import app.api.request.BillPayPaymentDeleteRequest;
import app.api.request.UpdatePayeeTask;
import app.api.request.BillPaymentsRequest2;
import app.api.request.CreateBillPaymentTask;
import app.api.request.CreateIpayBillPaymentTask;
import app.api.request.DeleteBillPaymentRequest2;
import app.api.request.DeleteIpayBillPaymentRequest;
import app.api.request.FetchRouteInfoTask;
import app.api.request.LoadBillPaymentDetailsTask;
import app.api.request.MarketingConfigRequest;
import app.api.request.UpdateBillPaymentRequest;
import app.api.request.UpdateBillPaymentTask;
import app.bank.core.model.billpay.BankAccount;
import app.bank.core.model.billpay.Category;
import app.bank.core.model.billpay.Payment;
import app.bank.core.model.billpay.PaymentData;
import app.bank.core.model.billpay.Subcategory;
import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import app.payments.model.prompt.ImageBundle;
import app.payments.PaymentsData;
import app.request.PayeeIdsRequest;
import app.template.model.TemplateItem;
import bank.payments.address.PostalAddress;
import bank.payments.model.Invoice;
import bank.payments.model.PaymentSnapshot;
import bank.payments.model.Schedule;
import bank.payments.model.Transfer;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.network.BucketEntry;
import bank.payments.schedule.FrequencyOption;
import billpay.payment.BillPayment;
import billpay.payment.BillPaymentPage;
import billpay.payment.Payee;
import form.screen.AnswerPayload;
import com.dortevik.app.billpayipay.activity.BillPayIpayReviewPayment;
import com.dortevik.app.billpayipay.activity.BillPayIpaySubmitPayment;

/** Bill pay jobs 29-41 through the app's own screens and request classes against the bank-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillPayJobsTest {

    /**
     * Milliseconds in 24 hours (86,400,000). The L makes the product long, so expressions such as
     * 4 * DAY stay long. Adding it moves a fixed span of time, not calendar days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** A business day at least days ahead, as the deliver-by calendars offer (the stand-in refuses a weekend or too soon a day). */
    private static Date businessDay(int days) {
        Calendar day = Calendar.getInstance();
        // Example: days = 10 on a Wednesday lands on a Saturday. The loop below then moves it on
        // to the Monday.
        day.add(Calendar.DAY_OF_MONTH, days);
        // Moves forward one day at a time, so a Saturday takes two steps and a Sunday one.
        // Weekdays are never moved back.
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            day.add(Calendar.DAY_OF_MONTH, 1);
        // The result keeps the time-of-day from the start. Callers that need the whole day compare
        // through isSameDay or formatted dates.
        return day.getTime();
    }

    /** Routes as SplashScreen does (the routing request alone sets no service URIs), loads the content, signs in. */
    @Before
    public void login() throws Exception {
        // Routes and loads the content before signing in, so every test starts with the service
        // URIs set and a fresh session.
        BankTestSupport.route();
        // ok() turns a failed login into an AssertionError, so a test never runs unauthenticated.
        ok(BankTestSupport.login());
    }

    /**
     * The store the request classes here are read back from. Each lookup helper reads one of its
     * slots right after the request that fills it.
     */
    private static AccountDataStore store() {
        return App.instance.getListener();
    }

    /**
     * Fills the call's params as an e-form submission: the question-id to answer map, with
     * "submit" as the pressed button.
     */
    private static <T extends app.sami.task.SamiCall<?>> T answered(T call, Map<String, String> answers) {
        // Returns the same call, so callers can chain .call() onto it.
        call.params = new AnswerPayload.Builder().answers(answers).buttonId("submit").build();
        return call;
    }


    /**
     * Reloads the basic bill pay page on every use, so the result reflects the server after any
     * earlier create, update or delete.
     */
    private static BillPaymentPage basicPage() throws Exception {
        ok(new BillPaymentsRequest2().call());
        // The page is read from the store's profile slot after the reload, not from the response
        // object.
        return store().profile.value;
    }

    /**
     * A delivery option holding only its key. The full-bill-pay confirm screen checks for
     * "standard" as its chosen key.
     */
    private static BucketEntry standard() {
        // A new instance on every call, so no request can change another test's option.
        BucketEntry option = new BucketEntry();
        option.key = "standard";
        return option;
    }

    /**
     * Matches the exact name and returns the first match. Null means no such payee, which the
     * delete steps assert.
     */
    private static Payee payeeNamed(BillPaymentPage page, String name) {
        for (Payee payee : page.payees)
            if (name.equals(payee.name))
                return payee;
        return null;
    }

    /**
     * Reloads the iPay options first. Then it matches on bankName, not on the display name the
     * home screen's rows use.
     */
    private static BankAccount ipayPayeeNamed(String name) throws Exception {
        ok(new BillPayOptionsRequest().call());
        for (BankAccount payee : store().preferences.value.bankAccounts)
            if (name.equals(payee.bankName))
                return payee;
        return null;
    }

    /** The menu's screen for this button (on the auxiliary host), once its lists are loaded. */
    private static org.robolectric.android.controller.ActivityController<com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity> menuScreen(int button, String tag) throws Exception {
        // setup() takes the host through create, start and resume before the springboard click.
        org.robolectric.android.controller.ActivityController<com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity> screen = Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup();
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = screen.get();
        // The click goes through the app's own springboard handler, so the button is wired to the
        // same fragment a user would reach.
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(button);
        // Waits until the fragment with this tag exists and its call manager has no requests in
        // flight, so its lists are loaded before the test reads rows.
        assertTrue(BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null
            && ((app.ui.base.CallManagerFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getCallManager().inFlightIds.isEmpty()));
        return screen;
    }

    /** The bank's e-form a screen's call opened, once shown. */
    private static androidx.fragment.app.DialogFragment eform(app.ui.base.CallManagerFragment screen) throws Exception {
        // The e-form dialog is added to the call manager's child fragment manager, not the
        // screen's own, so it is looked up there.
        androidx.fragment.app.FragmentManager calls = screen.getCallManager().getChildFragmentManager();
        // Also waits for the call manager to go idle, so the form's questions have arrived before
        // answer() indexes them.
        assertTrue(BankTestSupport.waitFor(() -> calls.findFragmentByTag("eform_dialog") != null && screen.getCallManager().inFlightIds.isEmpty()));
        return (androidx.fragment.app.DialogFragment) calls.findFragmentByTag("eform_dialog");
    }

    /** Types the answers into an e-form's questions in order (null leaves one as it is) and submits it. */
    private static void answer(androidx.fragment.app.DialogFragment form, String... answers) {
        // Answer i goes to the form's i-th child fragment, each cast to a text question. Example:
        // answer(form, null, "TV") keeps the first field and types "TV" into the second.
        for (int i = 0; i < answers.length; i++)
            if (answers[i] != null)
                ((app.eform.question.EditTextQuestionFragment) form.getChildFragmentManager().getFragments().get(i)).editText.setText(answers[i]);
        // Submits whether or not any answer was typed. A call with only nulls re-sends the form as
        // prefilled.
        form.getDialog().findViewById(com.dortevik.pioneer.R.id.b_submit).performClick();
    }

    /** The SSO screen this intent opens, once it has posted its form to the provider's page. */
    private static TransfersJobsTest.PostedWebView ssoPage(Intent open) throws Exception {
        // Opens the intent's SSO activity and takes its web view's PostedWebView shadow. That
        // shadow exists only in tests whose @Config registers it.
        TransfersJobsTest.PostedWebView posted = org.robolectric.shadow.api.Shadow.extract(((com.dortevik.app.sso.SsoWebViewActivity) StartTest.open(open)).webView);
        // The screen posts its form on its own time, so the test waits until the shadow has
        // recorded a URL.
        assertTrue(AccountsJobsTest.until(() -> posted.url != null));
        return posted;
    }

    /** Job 29: the bill pay screen's new-payment button opens the form; a payment on the calendar's day is confirmed, shown, then canceled from its review. */
    @Test
    public void job29_basicBillPayPayOnceAndCancel() throws Exception {
        // The menu's bill pay button opens the basic bill pay fragment, and menuScreen waits for
        // its lists.
        org.robolectric.android.controller.ActivityController<com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity> screen = menuScreen(com.dortevik.pioneer.R.id.btn_billpay, app.billpay.BillPayFragment.TAG);
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = screen.get();
        // The first parallax button starts the new-payment form. forResult returns the activity it
        // started.
        host.findViewById(com.dortevik.pioneer.R.id.parallax_button_1).performClick();
        // One-slot arrays that the helpers fill with the intent each screen sends, so confirm can
        // hand results back along the chain.
        Intent[] sent = new Intent[1], sent2 = new Intent[1];
        com.dortevik.app.billpay.activity.BillPayCreateActivity create = (com.dortevik.app.billpay.activity.BillPayCreateActivity) TransfersJobsTest.forResult(host, sent);
        // Position 0 picks the first payee the spinner lists.
        create.payeeSpinner.spinner.setSelection(0);
        create.amountField.amountField.setText("12.34");
        app.calendar.ui.CalendarDialogFragment calendar = openCalendar(create, create.sendDateComponent);
        calendar.calendarView.nextButton.performClick(); // a day next month: a payment sent today is paid at once
        android.widget.GridView days = calendar.calendarView.calendarGrid;
        // Keeps the grid position of the last enabled cell. It starts at 0, so cell 0 is clicked
        // when none is enabled.
        int last = 0;
        for (int i = 0; i < days.getCount(); i++)
            if (days.getAdapter().isEnabled(i))
                last = i;
        // performItemClick gets the cell's view and its position, with the position also passed as
        // the id.
        days.performItemClick(days.getChildAt(last), last, last);
        calendar.doneButton.performClick();
        // Done on the form starts the submit screen, which forResult returns next.
        create.findViewById(com.dortevik.pioneer.R.id.button_done).performClick();
        android.app.Activity submit = TransfersJobsTest.forResult(create, sent2);
        // Confirms on the submit screen and passes its result back through the form to the bill
        // pay host.
        TransfersJobsTest.confirm(submit, create, sent2, host, sent);
        screen.pause().resume(); // the bill pay screen is in front again
        // Waits until any text in the host's window contains the payment's confirmation message.
        assertTrue(AccountsJobsTest.until(() -> String.join(" ", StartTest.texts(host.getWindow().getDecorView(), new ArrayList<>())).contains("Your payment of $12.34 to ")));

        app.billpay.BillPayFragment home = (app.billpay.BillPayFragment) host.getSupportFragmentManager().findFragmentByTag(app.billpay.BillPayFragment.TAG);
        // Matches a pending payment of 12.34. compareTo ignores scale, so an amount stored as
        // 12.340 also matches.
        java.util.function.Predicate<Object> paid = p -> ((BillPayment) p).pending && new BigDecimal("12.34").compareTo(((BillPayment) p).amount) == 0;
        // The history list may not hold the new payment yet, so the test waits until row() finds
        // and lays out its row.
        assertTrue(BankTestSupport.waitFor(() -> row(host.getWindow().getDecorView(), home.historyAdapter, paid) != null));
        row(host.getWindow().getDecorView(), home.historyAdapter, paid).performClick();
        // Tapping the row opens the payment's review activity.
        com.dortevik.app.billpay.activity.BillPayReviewActivity review = (com.dortevik.app.billpay.activity.BillPayReviewActivity) TransfersJobsTest.forResult(host, sent);
        TransfersJobsTest.tap(review, "Cancel payment");
        // Lets the confirm dialog be shown before its button is read.
        StartTest.pump();
        ((androidx.appcompat.app.AlertDialog) review.confirmDialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The review closes itself once the cancel has been answered.
        assertTrue(AccountsJobsTest.until(review::isFinishing));
        // Reloads the page and checks that no pending 12.34 payment is left.
        for (BillPayment payment : basicPage().payments)
            assertFalse(paid.test(payment));
    }

    /** Job 30: the bill pay screen's add-payee button opens the bank's payee form; with payees by SSO it opens the payees site with its token. */
    @Test
    @org.robolectric.annotation.Config(shadows = TransfersJobsTest.PostedWebView.class)
    public void job30_basicBillPayAddPayeeAndPayeesSso() throws Exception {
        // Only the host activity is kept. This first part does not need the controller.
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = menuScreen(com.dortevik.pioneer.R.id.btn_billpay, app.billpay.BillPayFragment.TAG).get();
        // The second parallax button is add-payee. Without SSO it opens the bank's e-form, checked
        // below by its labels.
        host.findViewById(com.dortevik.pioneer.R.id.parallax_button_2).performClick();
        androidx.fragment.app.DialogFragment form = eform((app.ui.base.CallManagerFragment) host.getSupportFragmentManager().findFragmentByTag(app.billpay.BillPayFragment.TAG));
        assertTrue(StartTest.texts(form.getDialog().getWindow().getDecorView(), new ArrayList<>()).containsAll(List.of("Add payee", "Payee name")));

        // The property is set only around the routing call and cleared right after, so later tests
        // route without it.
        System.setProperty("bankserver.payeesso", "true"); // as the stand-in is started for payees by SSO (README)
        BankTestSupport.route();
        System.clearProperty("bankserver.payeesso");
        // A second host opened after routing again, so its springboard wiring reflects the new
        // routing answer.
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity ssoHost = menuScreen(com.dortevik.pioneer.R.id.btn_billpay, app.billpay.BillPayFragment.TAG).get();
        // Removing this flag from the loaded string resources leads the add-payee button to the
        // SSO screen this part checks, not to the e-form.
        ResourceProvider.instance.samiResources.booleans.remove("createpayee_billpay_enabled");
        ssoHost.findViewById(com.dortevik.pioneer.R.id.parallax_button_2).performClick();
        // The SSO activity is started by the click but not created by Robolectric, so ssoPage
        // builds it from the recorded intent.
        TransfersJobsTest.PostedWebView posted = ssoPage(org.robolectric.Shadows.shadowOf(ssoHost).getNextStartedActivity());
        // Passing the URL as the message shows the actual address if the check fails.
        assertTrue(posted.url, posted.url.contains("/web/sso/billpay_payees?token="));
        // Posts the recorded form data to the recorded URL and checks that the server returns its
        // page for that token.
        assertTrue(TransfersJobsTest.post(posted.url, posted.data).contains("Page of the bank stand-in")); // the token is the one for that page
    }

    /** The iPay new-payment form, opened as a user does: btn_billpay_ipay, then the home's first button. */
    static com.dortevik.app.billpayipay.activity.BillPayIpayCreatePayment openIpayPaymentForm() throws Exception {
        // Loads the iPay options into the store before the screens open, so the form's spinners
        // have data.
        ok(new BillPayOptionsRequest().call());
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(com.dortevik.pioneer.R.id.btn_billpay_ipay);
        // The iPay home is ready once its first parallax button exists.
        assertTrue(BankTestSupport.waitFor(() -> host.findViewById(com.dortevik.pioneer.R.id.parallax_button_1) != null));
        host.findViewById(com.dortevik.pioneer.R.id.parallax_button_1).performClick();
        // The click only records the started intent. Building the activity from it opens the form
        // exactly as launched.
        return Robolectric.buildActivity(com.dortevik.app.billpayipay.activity.BillPayIpayCreatePayment.class, org.robolectric.Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void job32_ipayPaymentCreateDetailsUpdateDelete() throws Exception {
        // Creates, reads back, edits and deletes an iPay payment, checking the edit form's account
        // choice along the way.
        com.dortevik.app.billpayipay.activity.BillPayIpayCreatePayment form = openIpayPaymentForm();
        // The payee spinner is found through its component fragment's "payee_entry" tag.
        android.widget.Spinner payees = ((com.dortevik.widgets.calronex.spinner.SpinnerComponent<?>) form.getSupportFragmentManager().findFragmentByTag("payee_entry")).spinner;
        // The first dropdown row shows the first payee's label as the adapter renders it.
        assertEquals("City Power & Light - Electric x8812", ((android.widget.TextView) payees.getAdapter().getDropDownView(0, null, payees).findViewById(com.dortevik.pioneer.R.id.text_one)).getText().toString());
        // The same payee as the spinner's first row.
        BankAccount payee = store().preferences.value.bankAccounts.get(0);
        Payment payment = new Payment();
        // Account index 1, not 0, so the check further down proves that the edit form opens on the
        // payment's account rather than on the list's first.
        payment.accountNumber = store().preferences.value.accounts.get(1).getAccountNumber();
        payment.payeeId = payee.accountId;
        payment.amount = new BigDecimal("20.00");
        payment.startDate = businessDay(10);
        // "Once" marks a one-time payment, so an empty recurring-id list "[]" is sent with it.
        payment.frequency = "Once";
        payment.memo = "ipay";
        // The memo "ipay" is how the created payment is found again in the reloaded list.
        ok(new CreateIpayBillPaymentTask(standard(), "[]", payment).call());

        ok(new BillPayOptionsRequest().call());
        Payment created = null;
        // Keeps the last payment with this memo when more than one matches.
        for (Payment p : store().preferences.value.items)
            if ("ipay".equals(p.memo))
                created = p;
        assertNotNull(created);
        assertTrue(created.pending);
        // the edit form opens on the payment's own account, not the first one
        com.dortevik.app.billpayipay.activity.BillPayIpayCreatePayment edit = Robolectric.buildActivity(com.dortevik.app.billpayipay.activity.BillPayIpayCreatePayment.class,
            new Intent(App.instance, com.dortevik.app.billpayipay.activity.BillPayIpayCreatePayment.class).putExtra("com.dortevik.extra.RESUBMIT", true)
                .putExtra("com.dortevik.extra.PAYMENT", created)).setup().get();
        // The account spinner is filled after setup, so the test waits for its value before
        // comparing.
        assertTrue(BankTestSupport.waitFor(() -> edit.accountSpinner.getValue() != null));
        assertEquals(payment.accountNumber, edit.accountSpinner.getValue().getAccountNumber());

        // Loads the payment's details before deliverDate is read from it next.
        ok(new LoadBillPaymentDetailsTask(created).call());
        created.amount = new BigDecimal("25.00");
        // the edit form shows and sends the deliver-by date (useDeliverByDateModel)
        created.startDate = created.deliverDate;
        // Updates with an empty recurring-id list and false as the first argument.
        ok(new UpdateBillPaymentRequest(false, "[]", created).call());
        ok(new BillPayOptionsRequest().call());
        Payment updated = null;
        for (Payment p : store().preferences.value.items)
            if (created.paymentId.equals(p.paymentId))
                updated = p;
        // compareTo avoids a failure when the amount comes back with a different scale.
        assertEquals(0, new BigDecimal("25.00").compareTo(updated.amount));
        // the deliver-by date the form sent stays through the edit
        assertEquals(text.format.DateFormats.formatIso(payment.startDate), text.format.DateFormats.formatIso(updated.deliverDate));

        // Deletes by the updated object. The reload after it must no longer list the id.
        ok(new DeleteIpayBillPaymentRequest(false, updated).call());
        ok(new BillPayOptionsRequest().call());
        for (Payment p : store().preferences.value.items)
            assertFalse(created.paymentId.equals(p.paymentId));
    }

    /**
     * Reloads the iPay data and returns every payment with this memo, in the order the store lists
     * them.
     */
    private static List<Payment> ipayPayments(String memo) throws Exception {
        ok(new BillPayOptionsRequest().call());
        List<Payment> found = new ArrayList<>();
        for (Payment p : store().preferences.value.items)
            if (memo.equals(p.memo))
                found.add(p);
        return found;
    }

    /**
     * Job 32, a weekly payment: the review screen names the weekday picked from the frequency's
     * options, and the confirm screen resubmits the next payment alone, so the series moves a week on; deleting the
     * next payment only moves it on again.
     */
    @Test
    public void job32_ipayWeeklyPaymentReviewAndResubmitNext() throws Exception {
        // Loads the iPay options, which carry the accounts, payees and frequency categories used
        // below.
        ok(new BillPayOptionsRequest().call());
        PaymentData data = store().preferences.value;
        // The category at index 1 is used as the weekly frequency, with its first subcategory as
        // the weekday.
        Category weekly = data.categories.get(1);
        Subcategory day = weekly.subcategories.get(0);
        // Keeps only the subcategory's second payee entry. From here day.payees.get(0) is that
        // entry, and it is the only id sent.
        day.setPayees(new ArrayList<>(Collections.singletonList(day.payees.get(1))));
        Payment payment = new Payment();
        payment.accountNumber = data.accounts.get(0).accountNumber;
        payment.payeeId = data.bankAccounts.get(0).accountId;
        payment.amount = new BigDecimal("40.00");
        payment.startDate = businessDay(10);
        payment.frequency = weekly.categoryId;
        payment.memo = "weekly";
        // The recurring params are the single narrowed subcategory as JSON ids.
        ok(new CreateIpayBillPaymentTask(standard(), PayeeIdsRequest.toIdsJson(Collections.singletonList(day)), payment).call());
        // The first "weekly" payment is the series just created.
        Payment series = ipayPayments("weekly").get(0);

        BillPayIpayReviewPayment review = Robolectric.buildActivity(BillPayIpayReviewPayment.class,
            new Intent(App.instance, BillPayIpayReviewPayment.class).putExtra("com.dortevik.extra.PAYMENT", series)).setup().get();
        // Accumulates over every row, so any one row holding "weekday-name: choice" is enough.
        boolean shown = false;
        for (TemplateItem row : review.adapter.items)
            shown |= row.text1 != null && row.text1.contains(day.name + ": " + day.payees.get(0).name);
        assertTrue(shown);

        // Builds the confirm screen's intent for resubmitting the next payment alone: NEXT_ONLY
        // with the series' id and a new amount of 45.00.
        Intent next = new Intent(App.instance, BillPayIpaySubmitPayment.class).putExtra("com.dortevik.extra.RESUBMIT", true)
            .putExtra("com.dortevik.extra.NEXT_ONLY", true).putExtra("com.dortevik.extra.PAYMENT_ID", series.paymentId)
            .putExtra("com.dortevik.extra.ACCOUNT", data.accounts.get(0)).putExtra("com.dortevik.extra.PAYEE", data.bankAccounts.get(0))
            .putExtra("com.dortevik.extra.AMOUNT", new BigDecimal("45.00")).putExtra("com.dortevik.extra.FREQUENCY", weekly)
            .putExtra("com.dortevik.extra.RECURRENCE", series.recurrence).putExtra("com.dortevik.extra.RECURRING_PARAMS", new ArrayList<>(Collections.singletonList(day)))
            .putExtra("com.dortevik.extra.DATE", series.startDate).putExtra("com.dortevik.extra.DELIVERY_OPTION", standard()).putExtra("com.dortevik.extra.MEMO", "weekly");
        BillPayIpaySubmitPayment confirm = Robolectric.buildActivity(BillPayIpaySubmitPayment.class, next).setup().get();
        // The footer's more button submits the next payment.
        confirm.footer.moreButton.performClick();
        assertTrue(BankTestSupport.waitFor(confirm::isFinishing));
        List<Payment> after = ipayPayments("weekly");
        // Two payments after the resubmit: the series itself and the one-off next payment.
        assertEquals(2, after.size());
        // The series keeps its id and stays first.
        assertEquals(series.paymentId, after.get(0).paymentId);
        Calendar week = Calendar.getInstance();
        week.setTime(series.startDate);
        week.add(Calendar.DAY_OF_MONTH, 7);
        // Example: a series starting Monday the 10th now starts on the 17th.
        assertEquals(week.getTime(), after.get(0).startDate);
        // The new next payment carries the resubmitted 45.00.
        assertEquals(0, new BigDecimal("45.00").compareTo(after.get(1).amount));

        // "Delete the next payment only", confirmed on the review screen, moves the series on again
        BillPayIpayReviewPayment moved = Robolectric.buildActivity(BillPayIpayReviewPayment.class,
            new Intent(App.instance, BillPayIpayReviewPayment.class).putExtra("com.dortevik.extra.PAYMENT", after.get(0))).setup().get();
        // Footer slot 1 holds the delete choices. The matching action's listener runs with the
        // main button as its view.
        for (app.template.model.ActionButton delete : moved.footer.actions.get(1).items) // the footer's delete sheet
            if ("Delete the next payment only".equals(delete.text))
                delete.clickListener.onClick(moved.footer.mainButton);
        // Lets the delete-next dialog be shown before its button is read.
        StartTest.pump();
        ((androidx.appcompat.app.AlertDialog) moved.deleteNextDialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(BankTestSupport.waitFor(moved::isFinishing));
        // After the second move the start is two weeks past the original: the 17th becomes the
        // 24th.
        week.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(week.getTime(), ipayPayments("weekly").get(0).startDate);
    }

    /**
     * Job 32, calendar: the new-payment form offers business days to deliver by; the last one's delivery options
     * open, and the estimated send date the form shows is the one the payment is scheduled with.
     */
    @Test
    public void job32_ipayCalendarDeliverByDayAndSendDate() throws Exception {
        // Opens the same iPay form a user reaches from the menu.
        com.dortevik.app.billpayipay.activity.BillPayIpayCreatePayment create = openIpayPaymentForm();
        app.calendar.ui.CalendarDialogFragment calendar = openCalendar(create, create.startDateComponent);
        android.widget.GridView days = calendar.calendarView.calendarGrid;
        // last stays -1 if no grid cell is enabled.
        int last = -1;
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < days.getCount(); i++)
            if (days.getAdapter().isEnabled(i)) {
                // Each enabled cell's item is its date, read back to check its weekday.
                day.setTime((Date) days.getItemAtPosition(i));
                // Fails on any weekend day offered. The message is that day's date.
                assertTrue(day.getTime().toString(), day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
                last = i;
            }
        // The last enabled day is the deliver-by date the payment must keep.
        Date deliverBy = (Date) days.getItemAtPosition(last);
        pickWithOption(calendar, last);
        // Captures the estimated send date the form shows after the pick, as one string of its
        // texts.
        String send = StartTest.texts(create.deliveryDateNonEdit.getView(), new ArrayList<>()).toString();
        ((android.widget.EditText) create.amountComponent.getView().findViewById(com.dortevik.pioneer.R.id.currency)).setText("12.00");
        create.memoComponent.setText("deliver by");
        TransfersJobsTest.tap(create, "Submit");
        // Submit starts the confirm screen for a result. The test builds that screen from the
        // recorded intent.
        android.app.Activity confirm = Robolectric.buildActivity(BillPayIpaySubmitPayment.class, org.robolectric.Shadows.shadowOf(create).getNextStartedActivityForResult().intent).setup().get();
        TransfersJobsTest.tap(confirm, "Confirm");
        assertTrue(BankTestSupport.waitFor(confirm::isFinishing));
        Payment scheduled = ipayPayments("deliver by").get(0);
        // The scheduled payment's deliver-by date equals the day picked.
        assertEquals(deliverBy, scheduled.deliverDate);
        // The shown send-date text contains the scheduled start date, formatted with the form's
        // own date format.
        assertTrue(send, send.contains(create.dateFormat.format(scheduled.startDate)));
    }

    /** Job 33: on the full bill pay screen a payee is added on the bank's form, renamed from its row and deleted from its menu. */
    @Test
    public void job33_fullBillPayPayeesAddEditDelete() throws Exception {
        // The full bill pay button opens a different fragment, found by its own class tag.
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = menuScreen(com.dortevik.pioneer.R.id.btn_full_billpay, app.billpay2.BillPayFragment.CLASS_TAG).get();
        app.billpay2.BillPayFragment home = (app.billpay2.BillPayFragment) host.getSupportFragmentManager().findFragmentByTag(app.billpay2.BillPayFragment.CLASS_TAG);
        host.findViewById(com.dortevik.pioneer.R.id.parallax_button_2).performClick();
        // Answers in question order: name, a skipped second question, account number, street,
        // city, state and ZIP.
        answer(eform(home), "Cable Co", null, "77701234", "1 Main St", "Springfield", "IL", "62701");
        // Rows are matched by the payee's exact name.
        java.util.function.Predicate<Object> cable = p -> "Cable Co".equals(((Payee) p).name);
        assertTrue(BankTestSupport.waitFor(() -> row(host.getWindow().getDecorView(), home.payeeAdapter, cable) != null));

        // Tapping the payee's row opens its edit e-form.
        row(host.getWindow().getDecorView(), home.payeeAdapter, cable).performClick();
        // Leaves the name as it is and types "TV" into the second question, which the check below
        // reads as the nickname.
        answer(eform(home), null, "TV");
        // Waits for the update request to finish and the row to be bound again.
        assertTrue(BankTestSupport.waitFor(() -> home.getCallManager().inFlightIds.isEmpty() && row(host.getWindow().getDecorView(), home.payeeAdapter, cable) != null));
        // Checks the server's copy, not only the row.
        assertEquals("TV", payeeNamed(basicPage(), "Cable Co").nickname);

        // Opens the row's menu and picks its delete entry.
        AccountsJobsTest.menu(row(host.getWindow().getDecorView(), home.payeeAdapter, cable), "Delete payee");
        ((androidx.appcompat.app.AlertDialog) home.deletePayeeDialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Done when no request is in flight and the row is gone.
        assertTrue(BankTestSupport.waitFor(() -> home.getCallManager().inFlightIds.isEmpty() && row(host.getWindow().getDecorView(), home.payeeAdapter, cable) == null));
        assertEquals(null, payeeNamed(basicPage(), "Cable Co"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h1600dp") // the confirm screen's rows all on the screen
    public void job34_fullBillPayPaymentCreateEditDelete() throws Exception {
        // Covers the delivery-date request, a create through the form and confirm, an edit, a
        // delete, and a series' review choices.
        BillPaymentPage page = basicPage();
        Payee payee = page.payees.get(0);
        Date deliverBy = businessDay(6);
        // Asks the server for the send date that meets this deliver-by date for this payee.
        BaseResponse sendDate = new BillPayDeliveryInfoRequest(payee, deliverBy).call();
        ok(sendDate);
        // The answer's send date comes back in the response bundle as a BucketEntry.
        BucketEntry send = (BucketEntry) sendDate.bundle.getSerializable("com.dortevik.intent.extra.DATE");
        // A payment must be sent before the day it is to be delivered by.
        assertTrue(send.date.before(deliverBy));

        // The payee's first frequency option is used as the one-time frequency for the edit below.
        FrequencyOption once = payee.frequencyOptions.get(0);
        // the form takes the day and its delivery option from the calendar: the confirm screen shows the option's label and total, and the create names it
        com.dortevik.app.fullbillpay.activity.FullBillPayCreatePayment form = Robolectric.buildActivity(com.dortevik.app.fullbillpay.activity.FullBillPayCreatePayment.class).setup().get();
        ((android.widget.EditText) form.amount.getView().findViewById(com.dortevik.pioneer.R.id.currency)).setText("30.00");
        form.memo.setText("full");
        app.calendar.ui.CalendarDialogFragment calendar = openCalendar(form, form.startDate);
        android.widget.GridView days = calendar.calendarView.calendarGrid;
        int last = -1;
        // Keeps the last enabled day, as in the iPay calendar test.
        for (int i = 0; i < days.getCount(); i++)
            if (days.getAdapter().isEnabled(i))
                last = i;
        // The picked day, later compared with the created payment's send date.
        Date sendOn = (Date) days.getItemAtPosition(last);
        pickWithOption(calendar, last);
        // The delivery option is set after the pick, so the test waits for it before pressing
        // done.
        assertTrue(BankTestSupport.waitFor(() -> form.deliveryOption.getPayload() != null));
        form.findViewById(com.dortevik.pioneer.R.id.button_done).performClick();
        // Done starts the confirm screen for a result, built from the recorded intent.
        com.dortevik.app.fullbillpay.activity.FullBillPaySubmitPayment confirm = Robolectric.buildActivity(com.dortevik.app.fullbillpay.activity.FullBillPaySubmitPayment.class,
            org.robolectric.Shadows.shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        List<String> confirmed = StartTest.texts(confirm.getWindow().getDecorView(), new ArrayList<>());
        // The confirm rows show the option's label and its total. The window qualifier keeps every
        // row on screen, so all texts are found.
        assertTrue(confirmed.toString(), confirmed.containsAll(List.of("Standard", "$0.00")));
        assertEquals("standard", confirm.deliveryOption.key);
        // Confirming creates the payment and closes the confirm screen.
        TransfersJobsTest.tap(confirm, "Confirm");
        assertTrue(BankTestSupport.waitFor(confirm::isFinishing));
        BillPayment created = null;
        // The payment is found again by its memo "full".
        for (BillPayment payment : basicPage().payments)
            if ("full".equals(payment.memo))
                created = payment;
        assertNotNull(created);
        // Compared by calendar day, since the picked date and the stored date may differ in time.
        assertTrue(text.format.DateFormats.isSameDay(sendOn, created.getSendDate()));

        // on edit the form fills the send date again
        ok(new UpdateBillPaymentTask(created.paymentId, page.accounts.get(0), "35.00", standard(), created.getSendDate(), once, null, null, "full", false).call());
        BillPayment updated = null;
        for (BillPayment payment : basicPage().payments)
            if (created.paymentId.equals(payment.paymentId))
                updated = payment;
        assertEquals(0, new BigDecimal("35.00").compareTo(updated.amount));
        // The send date must survive the edit unchanged.
        assertTrue(text.format.DateFormats.isSameDay(sendOn, updated.getSendDate()));

        // Cleans up the one-time payment, then checks the id is gone.
        ok(new DeleteBillPaymentRequest2(created.paymentId, false).call());
        for (BillPayment payment : basicPage().payments)
            assertFalse(created.paymentId.equals(payment.paymentId));

        // a series' review edits the next payment alone or all of them, as its two edit choices say
        ok(new CreateBillPaymentTask(page.accounts.get(0), payee, "31.00", standard(), deliverBy, payee.frequencyOptions.get(1), "4", null, "series").call());
        BillPayment series = null;
        for (BillPayment payment : basicPage().payments)
            if ("series".equals(payment.memo))
                series = payment;
        com.dortevik.app.fullbillpay.activity.FullBillPayReviewPayment review = Robolectric.buildActivity(com.dortevik.app.fullbillpay.activity.FullBillPayReviewPayment.class,
            new Intent(App.instance, com.dortevik.app.fullbillpay.activity.FullBillPayReviewPayment.class).putExtra("com.dortevik.extra.PAYMENT", series)).setup().get();
        // Counts the two edit choices found across every footer slot.
        int choices = 0;
        for (app.template.adapter.FooterAction slot : review.footer.actions)
            for (app.template.model.ActionButton action : slot.items)
                if (action.getText().equals("Next payment only") || action.getText().equals("All payments")) {
                    choices++;
                    // Runs the choice's listener without a view, which starts the edit screen for
                    // a result.
                    action.getClickListener().onClick(null);
                    // "Next payment only" must send NEXT_ONLY true and "All payments" must send
                    // false. Each check takes the next started intent in order.
                    assertEquals(action.getText().startsWith("Next"), org.robolectric.Shadows.shadowOf(review).getNextStartedActivityForResult().intent
                        .getBooleanExtra("com.dortevik.extra.NEXT_ONLY", false));
                }
        // Exactly two edit choices must exist.
        assertEquals(2, choices);
        // its delete-next-payment-only choice asks about the next payment alone
        for (app.template.adapter.FooterAction slot : review.footer.actions)
            for (app.template.model.ActionButton action : slot.items)
                if (action.getText().equals("Delete the next payment only"))
                    action.getClickListener().onClick(null);
        // The dialog is shown after the listener runs, so the test waits for it.
        assertTrue(BankTestSupport.waitFor(() -> review.deleteNextDialog.getDialog() != null));
        // The dialog's message names the delete-next-payment-only choice.
        assertEquals("Delete the next payment only", ((android.widget.TextView) review.deleteNextDialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        // Deletes the whole series so later tests do not see it.
        ok(new DeleteBillPaymentRequest2(series.paymentId, false).call());
    }

    /** Job 34: when the confirm screen of an edit gets its pending request data, it updates that payment and adds none. */
    @Test
    public void job34_fullBillPayEditResentUpdates() throws Exception {
        // Creates a one-time payment, then hands its confirm screen a pending result as if sent
        // again, and checks that an update, not a create, follows.
        BillPaymentPage page = basicPage();
        Payee payee = page.payees.get(0);
        ok(new CreateBillPaymentTask(page.accounts.get(0), payee, "31.00", standard(), businessDay(6), payee.frequencyOptions.get(0), null, null, "resent").call());
        BillPayment created = null;
        for (BillPayment payment : basicPage().payments)
            if ("resent".equals(payment.memo))
                created = payment;
        // The payment count before the resend, to show that no payment is added.
        int count = basicPage().payments.size();
        // RESUBMIT with the payment's id marks the confirm screen as an edit of that payment, with
        // a new amount of 36.00.
        Intent open = new Intent(App.instance, com.dortevik.app.fullbillpay.activity.FullBillPaySubmitPayment.class).putExtra("com.dortevik.extra.RESUBMIT", true)
            .putExtra("com.dortevik.extra.PAYMENT_ID", created.paymentId).putExtra("com.dortevik.extra.DATE", created.getSendDate()).putExtra("com.dortevik.extra.AMOUNT", new BigDecimal("36.00"))
            .putExtra("com.dortevik.extra.FREQUENCY", payee.frequencyOptions.get(0)).putExtra("com.dortevik.extra.ACCOUNT", page.accounts.get(0)).putExtra("com.dortevik.extra.PAYEE", payee)
            .putExtra("com.dortevik.extra.DELIVERY_OPTION", standard()).putExtra("com.dortevik.extra.MEMO", "resent");
        com.dortevik.app.fullbillpay.activity.FullBillPaySubmitPayment confirm = Robolectric.buildActivity(com.dortevik.app.fullbillpay.activity.FullBillPaySubmitPayment.class, open).setup().get();
        // An empty REQUEST_DATA bundle inside the result is enough to count as the pending request
        // data.
        android.os.Bundle pending = new android.os.Bundle();
        pending.putBundle("com.dortevik.extra.REQUEST_DATA", new android.os.Bundle());
        // Delivers the result straight to the screen, as a returning step would.
        confirm.deliverResult(pending, 1, null);
        assertTrue(BankTestSupport.waitFor(confirm::isFinishing));
        // The same count after the resend: the payment was updated, not duplicated.
        assertEquals(count, basicPage().payments.size());
        for (BillPayment payment : basicPage().payments)
            if (created.paymentId.equals(payment.paymentId))
                assertEquals(0, new BigDecimal("36.00").compareTo(payment.amount));
        // Cleans up the payment.
        ok(new DeleteBillPaymentRequest2(created.paymentId, false).call());
    }

    /**
     * Reloads the bill pay info and returns the snapshot from the store's session slot.
     */
    private static PaymentSnapshot mibeRa() throws Exception {
        ok(new BillPayInfoRequest().call());
        return store().session.value;
    }

    /**
     * Payees here are Transfer objects, and their name is read from fromAccount.
     */
    private static Transfer mibeRaPayeeNamed(String name) throws Exception {
        for (Transfer payee : mibeRa().transfers)
            if (name.equals(payee.fromAccount))
                return payee;
        return null;
    }

    /** Job 35: a payee is added through the form's steps (merchant picked from the suggestions), edited and deleted. */
    @Test
    public void job35_mibeRaPayeesAddEditDelete() throws Exception {
        // Walks the payee form's steps: merchant, account number, account confirmation, then
        // address and phone.
        com.dortevik.app.mibera.activity.MibeRaCreatePayeeActivity form = Robolectric.buildActivity(com.dortevik.app.mibera.activity.MibeRaCreatePayeeActivity.class).setup().get();
        // The form's steps come from a request, so the test waits for them.
        assertTrue(BankTestSupport.waitFor(() -> form.payee.hasSteps()));
        // Focus is given before typing, as a user's typing would have it.
        form.merchantField.textField.requestFocus();
        form.merchantField.textField.setText("Met");
        // "Met" must narrow the suggestions to one entry.
        assertTrue(BankTestSupport.waitFor(() -> form.merchantField.textField.getAdapter().getCount() == 1));
        form.merchantField.textField.showDropDown();
        assertTrue(BankTestSupport.waitFor(form.merchantField.textField::isPopupShowing));
        // Selects the first suggestion and completes it, as a tap on it would.
        form.merchantField.textField.setListSelection(0);
        form.merchantField.textField.performCompletion();
        // Completing the suggestion sets the payee's option to that merchant.
        assertEquals("Metro Water", form.payee.option.label);
        // Picking a merchant shows the account number row.
        assertEquals(android.view.View.VISIBLE, form.accountNumberField.getRowVisibility());
        form.accountNumberField.editText.setText("55001234");
        android.view.View submit = form.findViewById(com.dortevik.pioneer.R.id.button_done);
        // The first submit fetches the next step, so the form then holds two steps.
        submit.performClick();
        assertTrue(BankTestSupport.waitFor(() -> form.payee.steps.size() == 2 && form.getCallManager().inFlightIds.isEmpty()));
        // A confirmation that differs from the account number (…1299 against …1234).
        form.accountNumberConfirmField.editText.setText("55001299");
        submit.performClick();
        // The mismatch shows an error on the confirm field instead of moving on.
        assertNotNull(((com.google.android.material.textfield.TextInputLayout) form.accountNumberConfirmField.getErrorView()).getError());
        form.accountNumberConfirmField.editText.setText("55001234");
        // With matching numbers the third step, the address, is added.
        submit.performClick();
        assertTrue(BankTestSupport.waitFor(() -> form.payee.steps.size() == 3 && form.getCallManager().inFlightIds.isEmpty()));
        form.addressField.streetField.setText("4 Reservoir Ln");
        form.addressField.cityField.setText("Springfield");
        form.addressField.stateField.setText("IL");
        form.addressField.zipField.setText("62704");
        form.phoneField.editText.setText("2175550123");
        // The last submit adds the payee and closes the form.
        submit.performClick();
        assertTrue(BankTestSupport.waitFor(form::isFinishing));
        Transfer added = mibeRaPayeeNamed("Metro Water");
        // The phone number comes back in the payee's status field.
        assertEquals("2175550123", added.status);

        // toAccount holds the nickname that the update sends.
        added.toAccount = "Water bill";
        ok(new UpdatePayeeTask(added).call());
        assertEquals("Water bill", mibeRaPayeeNamed("Metro Water").toAccount);

        // deleted from the home's confirm: the answer shows as a plain message, not as an error dialog
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        // Opens the history home through the springboard, whose fragment is tagged with its class
        // name.
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(com.dortevik.pioneer.R.id.btn_mibera);
        assertTrue(BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(app.mibera.history.MibeRaHistoryFragment.class.getName()) != null));
        ((app.mibera.history.MibeRaHistoryFragment) host.getSupportFragmentManager().findFragmentByTag(app.mibera.history.MibeRaHistoryFragment.class.getName())).deletePayee(added);
        // The success text appears in the host's window.
        assertTrue(AccountsJobsTest.until(() -> StartTest.texts(host.getWindow().getDecorView(), new ArrayList<>()).contains("The payee was deleted.")));
        // No error dialog was added for the delete's answer.
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("errorDialogFragment"));
        assertEquals(null, mibeRaPayeeNamed("Metro Water"));
    }

    /** Job 35, a typed merchant (no suggestion picked): the full form passes the account confirmation with no error and the payee is added. */
    @Test
    public void job35_mibeRaTypedMerchantPayee() throws Exception {
        // Fills every field at once with a typed merchant name and no suggestion picked.
        com.dortevik.app.mibera.activity.MibeRaCreatePayeeActivity form = Robolectric.buildActivity(com.dortevik.app.mibera.activity.MibeRaCreatePayeeActivity.class).setup().get();
        // Waits for the steps and for the form's requests to finish before typing.
        assertTrue(BankTestSupport.waitFor(() -> form.payee.hasSteps() && form.getCallManager().inFlightIds.isEmpty()));
        form.merchantField.textField.setText("Joe's Lawn Service");
        form.accountNumberField.editText.setText("9911");
        form.addressField.streetField.setText("4 Grass Ln");
        form.addressField.cityField.setText("Springfield");
        form.addressField.stateField.setText("IL");
        form.addressField.zipField.setText("62704");
        android.view.View submit = form.findViewById(com.dortevik.pioneer.R.id.button_done);
        submit.performClick();
        // The first submit shows the account confirmation row once its request is done.
        assertTrue(BankTestSupport.waitFor(() -> form.accountNumberConfirmField.getRowVisibility() == android.view.View.VISIBLE && form.getCallManager().inFlightIds.isEmpty()));
        // Commits pending fragment transactions, so an error dialog added by the answer would be
        // found by the next check.
        form.getSupportFragmentManager().executePendingTransactions();
        assertEquals(null, form.getSupportFragmentManager().findFragmentByTag("errorDialogFragment"));
        // The second submit adds the payee and closes the form.
        submit.performClick();
        assertTrue(BankTestSupport.waitFor(form::isFinishing));
        // The typed address was stored with the payee.
        assertEquals("62704", mibeRaPayeeNamed("Joe's Lawn Service").contact.postalCode);
    }

    /** Job 35, address: the bank asks for the mailing address of a payee it has none for; the confirm opens the address screen, whose answer schedules the payment. */
    @Test
    public void job35_mibeRaAddressAskedOnPayment() throws Exception {
        // The payee named here has no address on file, so confirming the payment asks for one.
        PaymentSnapshot snapshot = mibeRa();
        Invoice payment = new Invoice();
        payment.transfer = mibeRaPayeeNamed("Lakeside Lawn Care");
        payment.account = snapshot.accounts.get(0);
        payment.amountDue = new BigDecimal("33.00");
        // Due four 24-hour spans from now.
        payment.dueDate = new Date(System.currentTimeMillis() + 4 * DAY);
        payment.networkInfo = standard();
        android.app.Activity confirm = Robolectric.buildActivity(com.dortevik.app.mibera.activity.MibeRaConfirmPaymentActivity.class,
            new Intent(App.instance, com.dortevik.app.mibera.activity.MibeRaConfirmPaymentActivity.class).putExtra("extra.PAYMENT", payment)).setup().get();
        // Confirm starts the address screen for a result instead of scheduling the payment.
        TransfersJobsTest.tap(confirm, "Confirm");
        Intent[] sent = new Intent[1];
        com.dortevik.app.mibera.activity.MibeRaConfirmAddressActivity address = (com.dortevik.app.mibera.activity.MibeRaConfirmAddressActivity) TransfersJobsTest.forResult(confirm, sent);
        address.addressComponent.streetField.setText("12 Shore Rd");
        address.addressComponent.cityField.setText("Springfield");
        address.addressComponent.stateField.setText("IL");
        address.addressComponent.zipField.setText("62707");
        // Sending the address answers the bank's question, and the screen then closes.
        address.findViewById(com.dortevik.pioneer.R.id.send_button).performClick();
        assertTrue(AccountsJobsTest.until(address::isFinishing));
        // The address is now stored on the payee.
        assertEquals("62707", mibeRaPayeeNamed("Lakeside Lawn Care").contact.postalCode);
        // The payee carries tags after the address step, which this test reads as the payment
        // being scheduled.
        assertFalse(mibeRaPayeeNamed("Lakeside Lawn Care").tags.isEmpty());
    }

    @Test
    public void job36_mibeRaPaymentCreateEditDelete() throws Exception {
        // Creates, reads back, edits and deletes a payment for the first payee in the snapshot.
        PaymentSnapshot snapshot = mibeRa();
        Invoice payment = new Invoice();
        payment.transfer = snapshot.transfers.get(0);
        payment.account = snapshot.accounts.get(0);
        payment.amountDue = new BigDecimal("40.00");
        payment.dueDate = new Date(System.currentTimeMillis() + 4 * DAY);
        payment.networkInfo = standard();
        // billerCode "mibera" is the marker used to find this payment again.
        payment.billerCode = "mibera";
        ok(new CreateBillPayment(payment).call());

        Invoice created = null;
        for (Invoice invoice : mibeRa().invoices)
            if ("mibera".equals(invoice.billerCode))
                created = invoice;
        assertNotNull(created);
        // A new standard payment is listed as paid and pending.
        assertTrue(created.paid);
        assertEquals(Invoice.InvoiceStatus.PENDING, created.status);
        // the review of a pending (standard) payment offers Edit
        com.dortevik.app.mibera.activity.MibeRaReviewPaymentActivity review = Robolectric.buildActivity(com.dortevik.app.mibera.activity.MibeRaReviewPaymentActivity.class,
            new Intent(App.instance, com.dortevik.app.mibera.activity.MibeRaReviewPaymentActivity.class).putExtra("com.dortevik.extra.PAYMENT", created)).setup().get();
        // A pending payment's review shows an Edit action.
        assertTrue(StartTest.texts(review.getWindow().getDecorView(), new ArrayList<>()).contains("Edit"));

        created.amountDue = new BigDecimal("45.00");
        ok(new BillpayPaymentUpdateRequest(created).call());
        Invoice updated = null;
        for (Invoice invoice : mibeRa().invoices)
            if (created.reference.equals(invoice.reference))
                updated = invoice;
        assertEquals(0, new BigDecimal("45.00").compareTo(updated.amountDue));
        // The edit must keep the marker field.
        assertEquals("mibera", updated.billerCode); // the edit keeps the payment's memo

        // Deletes it and checks that the reference is gone.
        ok(new BillPayPaymentDeleteRequest(updated).call());
        for (Invoice invoice : mibeRa().invoices)
            assertFalse(created.reference.equals(invoice.reference));
    }

    /** Job 36: the review of a recurring, editable payment whose payee is not in the list (no transfer linked) opens. */
    @Test
    public void job36_mibeRaReviewOfRecurringPaymentWithoutPayee() throws Exception {
        // A payment built only in the test, with no transfer linked, so the review must open
        // without a payee.
        Invoice payment = new Invoice();
        payment.overdue = true; // "recurring"
        payment.editable = true;
        payment.amountDue = new BigDecimal("40.00");
        payment.category = "Old Payee";
        com.dortevik.app.mibera.activity.MibeRaReviewPaymentActivity review = Robolectric.buildActivity(com.dortevik.app.mibera.activity.MibeRaReviewPaymentActivity.class,
            new Intent(App.instance, com.dortevik.app.mibera.activity.MibeRaReviewPaymentActivity.class).putExtra("com.dortevik.extra.PAYMENT", payment)).setup().get();
        // The review shows the payment's category text where a payee would be.
        assertTrue(StartTest.texts(review.getWindow().getDecorView(), new ArrayList<>()).contains("Old Payee"));
    }

    @Test
    public void job37_mibeRaRulesAddEditDelete() throws Exception {
        // Adds, edits and deletes a recurring rule for one payee.
        PaymentSnapshot snapshot = mibeRa();
        Transfer payee = mibeRaPayeeNamed("City Power & Light");
        Schedule rule = new Schedule();
        rule.amount = new BigDecimal("50.00");
        rule.nextDate = new Date(System.currentTimeMillis() + 5 * DAY);
        rule.fundingAccountId = snapshot.accounts.get(0).accountId;
        // Uses the snapshot's frequency at index 2 with no termination condition. The edit screen
        // below reports it as MONTHLY.
        rule.scheduledPayment = new FrequencySchedule(snapshot.frequencies.get(2), null);
        rule.termination = snapshot.findBeneficiary("Recurring");
        // The payee carries only this new rule when it is sent.
        payee.schedules = new ArrayList<>(Collections.singletonList(rule));
        ok(new BillPayRuleAdd(payee).call());

        // Reloads the payee, so the check sees the server's rules.
        payee = mibeRaPayeeNamed("City Power & Light");
        assertEquals(1, payee.schedules.size());
        // its edit screen opens on its amount and frequency
        com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity edit = Robolectric.buildActivity(com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity.class, new Intent(App.instance,
            com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity.class).putExtra("extra.PAYEE", payee).putExtra("extra.RULE_TYPE", com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE)).setup().get();
        // The edit screen opens on the stored amount.
        assertEquals(0, new BigDecimal("50.00").compareTo(edit.amountEntry.getAmount()));
        assertEquals("MONTHLY", edit.recurrenceComponent.getValue().frequency.itemId.value);
        payee.schedules.get(0).amount = new BigDecimal("55.00");
        // Switches the rule's termination to the first beneficiary entry before the update.
        payee.schedules.get(0).termination = snapshot.beneficiaries.get(0);
        ok(new BillpayRuleUpdateRequest(payee).call());
        payee = mibeRaPayeeNamed("City Power & Light");
        assertEquals(0, new BigDecimal("55.00").compareTo(payee.schedules.get(0).amount));

        // the review and history screens hand its text on as the snackbar's
        assertEquals("The rule was deleted.", ok(new BillPayRuleDeleteRequest(payee).call()).getBundle().getString("com.dortevik.extra.SNACKBAR_TEXT"));
        // The payee has no rules after the delete.
        assertTrue(mibeRaPayeeNamed("City Power & Light").schedules.isEmpty());
    }

    /** Job 37: a rule that ends after a number of payments (with an end date on file too) keeps its count, and its edit screen opens on it. */
    @Test
    public void job37_mibeRaRuleEndingAfterInstancesKeepsCount() throws Exception {
        PaymentSnapshot snapshot = mibeRa();
        Transfer payee = mibeRaPayeeNamed("City Power & Light");
        // A rule that ends after 4 payments and also has an end date on file.
        payee.schedules = app.payments.parser.ScheduleParser.parseSchedules(new org.json.JSONArray("[{\"id\":\"7\",\"type\":\"Recurring\",\"amount\":\"50.00\",\"frequency\":\"MONTHLY\","
            + "\"termination_condition\":\"AfterNInstances\",\"instances\":\"4\",\"end_date\":\"2030-06-03\"}]"), snapshot.frequencies);
        // Sets the same termination as a recurring rule before the edit screen opens.
        payee.schedules.get(0).termination = snapshot.findBeneficiary("Recurring");
        // The parser picks the instance count over the end date.
        assertEquals(bank.payments.schedule.TerminateCondition.TerminateOption.NUMBER, payee.schedules.get(0).scheduledPayment.terminateCondition.condition);
        assertEquals(4, payee.schedules.get(0).scheduledPayment.terminateCondition.value);
        com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity edit = Robolectric.buildActivity(com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity.class, new Intent(App.instance,
            com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity.class).putExtra("extra.PAYEE", payee).putExtra("extra.RULE_TYPE", com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE)).setup().get();
        // The count reaches the edit screen as a Number and is compared as an int.
        assertEquals(4, ((Number) edit.recurrenceComponent.getValue().terminateCondition.value).intValue());
    }

    /** Job 37, reminder: added from its screens (no funding account), it keeps its date and weekly frequency, and its edit screen deletes it. */
    @Test
    public void job37_mibeRaReminderAddAndDeleteThroughScreens() throws Exception {
        // Loads the snapshot before the form opens on the payee.
        mibeRa();
        com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity form = Robolectric.buildActivity(com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity.class,
            new Intent(App.instance, com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity.class).putExtra("extra.PAYEE", mibeRaPayeeNamed("City Power & Light"))
                .putExtra("extra.RULE_TYPE", com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity.RuleType.CREATE_REMINDER)).setup().get();
        // A reminder takes an amount but no funding account.
        form.amountEntry.amountField.setText("30.00");
        // Picks the reminder's date with the shared date-picking helper.
        TransfersJobsTest.pickDate(form, form.dateComponent);
        // Spinner position 1 is the frequency later read back as WEEKLY.
        form.recurrenceComponent.frequencyComponent.spinner.setSelection(1);
        // Lets the spinner's selection reach the form before it is submitted.
        StartTest.pump();
        form.findViewById(com.dortevik.pioneer.R.id.button_done).performClick();
        Intent[] sent = new Intent[1];
        // Done starts the confirm screen, returned by forResult.
        android.app.Activity confirm = TransfersJobsTest.forResult(form, sent);
        TransfersJobsTest.tap(confirm, "Confirm");
        assertTrue(AccountsJobsTest.until(confirm::isFinishing));
        Transfer payee = mibeRaPayeeNamed("City Power & Light");
        // The stored rule is a reminder, which isManual reports.
        assertTrue(payee.schedules.get(0).isManual());
        assertNotNull(payee.schedules.get(0).nextDate);
        assertEquals("WEEKLY", payee.schedules.get(0).scheduledPayment.frequency.itemId.value);

        com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity edit = Robolectric.buildActivity(com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity.class,
            new Intent(App.instance, com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity.class).putExtra("extra.PAYEE", payee)
                .putExtra("extra.RULE_TYPE", com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity.RuleType.EDIT_REMINDER)).setup().get();
        // The edit screen's delete button asks for confirmation.
        edit.findViewById(com.dortevik.pioneer.R.id.delete_button).performClick();
        StartTest.pump();
        ((androidx.appcompat.app.AlertDialog) edit.deleteDialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AccountsJobsTest.until(edit::isFinishing));
        // Confirming the delete leaves the payee with no rules.
        assertTrue(mibeRaPayeeNamed("City Power & Light").schedules.isEmpty());
    }

    /** Opens a date row's calendar. */
    static app.calendar.ui.CalendarDialogFragment openCalendar(androidx.fragment.app.FragmentActivity screen, com.dortevik.widgets.calronex.button.DateComponent row) throws Exception {
        // Tapping the row's text field opens the calendar dialog.
        row.editText.performClick();
        // The dialog is added to the screen's own fragment manager under the calendar's tag.
        assertTrue(BankTestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(app.calendar.ui.CalendarDialogFragment.TAG) != null));
        return (app.calendar.ui.CalendarDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(app.calendar.ui.CalendarDialogFragment.TAG);
    }

    /** Picks the calendar's day at this position of its grid with the day's first delivery option, and closes the calendar. */
    static void pickWithOption(app.calendar.ui.CalendarDialogFragment calendar, int day) {
        // The position is an index into the grid's adapter.
        android.widget.GridView days = calendar.calendarView.calendarGrid;
        // The day must be picked first, so the delivery options belong to that day.
        days.performItemClick(days.getChildAt(day), day, day);
        calendar.deliveryOptionButton.performClick();
        // Picks the first delivery option in the list.
        calendar.deliveryOptionsList.performItemClick(null, 0, 0);
        // Done closes the calendar and hands the day and option to the form.
        calendar.doneButton.performClick();
    }

    /**
     * Reloads the payments data and returns it from the store's menu slot.
     */
    private static PaymentsData torvaVik() throws Exception {
        ok(new BillPaymentsRequest().call());
        return store().menu.value;
    }

    /**
     * Matches the payee by exact name after a reload.
     */
    private static app.payments.Payee torvaVikPayeeNamed(String name) throws Exception {
        for (app.payments.Payee payee : torvaVik().payees)
            if (name.equals(payee.name))
                return payee;
        return null;
    }

    /**
     * Loads the accounts, then returns the first visible one, used as the paying account.
     */
    private static Account fromAccount() throws Exception {
        ok(new AccountsRequest().call());
        return store().getVisibleItems().get(0);
    }

    /** Job 38: on the TorvaVik screen a payee is added on its form and confirm, renamed from its review's Edit and deleted from its row's menu. */
    @Test
    public void job38_torvaVikPayeesAddEditDelete() throws Exception {
        fromAccount(); // the accounts the dashboard loads: the payee's pay-from choices
        // The allied bill pay button opens the TorvaVik fragment. The controller is kept so the
        // host can be resumed later.
        org.robolectric.android.controller.ActivityController<com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity> screen = menuScreen(com.dortevik.pioneer.R.id.btn_allied_billpay, app.torvavik.ui.TorvaVikFragment.CLASS_NAME);
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = screen.get();
        // The second parallax button starts the create-payee activity.
        host.findViewById(com.dortevik.pioneer.R.id.parallax_button_2).performClick();
        Intent[] sent = new Intent[1];
        com.dortevik.app.torvavik.activity.TorvaVikCreatePayeeActivity create = (com.dortevik.app.torvavik.activity.TorvaVikCreatePayeeActivity) TransfersJobsTest.forResult(host, sent);
        create.payeeNameEntry.editText.setText("River Trash");
        create.accountNumberEntry.editText.setText("88009911");
        // Position 1 picks the second pay-from account.
        create.fromAccountSpinner.spinner.setSelection(1);
        create.addressField.streetField.setText("3 Dump Ln");
        create.addressField.cityField.setText("Springfield");
        create.addressField.stateField.setText("IL");
        create.addressField.zipField.setText("62704");
        // Done starts the confirm screen, and confirming adds the payee.
        create.findViewById(com.dortevik.pioneer.R.id.button_done).performClick();
        android.app.Activity confirm = TransfersJobsTest.forResult(create, sent);
        TransfersJobsTest.tap(confirm, "Confirm");
        assertTrue(AccountsJobsTest.until(confirm::isFinishing));
        screen.pause().resume(); // the TorvaVik screen is in front again
        app.torvavik.ui.TorvaVikFragment home = (app.torvavik.ui.TorvaVikFragment) host.getSupportFragmentManager().findFragmentByTag(app.torvavik.ui.TorvaVikFragment.CLASS_NAME);
        java.util.function.Predicate<Object> trash = p -> "River Trash".equals(((app.payments.Payee) p).name);
        // The new payee's row shows once the host's list reloads.
        assertTrue(BankTestSupport.waitFor(() -> row(host.getWindow().getDecorView(), home.payeesAdapter, trash) != null));
        app.payments.Payee added = torvaVikPayeeNamed("River Trash");
        assertEquals("88009911", added.accountNumber);
        // The account number and ZIP were stored as typed.
        assertEquals("62704", added.address.postalCode);
        // The row opens the payee's review, whose Edit starts the same form as an edit.
        row(host.getWindow().getDecorView(), home.payeesAdapter, trash).performClick();
        android.app.Activity review = TransfersJobsTest.forResult(host, sent);
        TransfersJobsTest.tap(review, "Edit");
        com.dortevik.app.torvavik.activity.TorvaVikCreatePayeeActivity edit = (com.dortevik.app.torvavik.activity.TorvaVikCreatePayeeActivity) TransfersJobsTest.forResult(review, sent);
        // Only the nickname changes, and it comes back as the payee's displayName.
        edit.nicknameEntry.editText.setText("Trash");
        edit.findViewById(com.dortevik.pioneer.R.id.button_done).performClick();
        android.app.Activity editConfirm = TransfersJobsTest.forResult(edit, sent);
        TransfersJobsTest.tap(editConfirm, "Confirm");
        assertTrue(AccountsJobsTest.until(editConfirm::isFinishing));
        assertEquals("Trash", torvaVikPayeeNamed("River Trash").displayName);

        // a series whose payment is due today: not yet sent, so it is canceled with its payee
        app.payments.Payment series = new app.payments.Payment();
        // The payee is read again after the edit, so the series uses its current data.
        series.payee = torvaVikPayeeNamed("River Trash");
        series.bankAccount = fromAccount();
        series.amount = new BigDecimal("41.00");
        // Today's date, so the series' first payment is due but not yet sent.
        series.nextDate = Calendar.getInstance();
        // Monthly frequency, with the first non-business-day option.
        series.schedule = new FrequencySchedule(torvaVik().scheduleOptions.findFrequency("Monthly"), null);
        series.nonBusinessDayOption = torvaVik().scheduleOptions.getNonBusinessDayOptions().get(0);
        ok(new SchedulePaymentRequest(series).call());
        // Deleting the payee must also cancel this series.
        AccountsJobsTest.menu(row(host.getWindow().getDecorView(), home.payeesAdapter, trash), "Delete payee");
        ((androidx.appcompat.app.AlertDialog) home.deletePayeeDialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(BankTestSupport.waitFor(() -> home.getCallManager().inFlightIds.isEmpty() && row(host.getWindow().getDecorView(), home.payeesAdapter, trash) == null));
        assertEquals(null, torvaVikPayeeNamed("River Trash"));
        // No history payment still names the deleted payee.
        for (app.payments.Payment p : torvaVik().historyPayments)
            assertFalse("River Trash".equals(p.payee.name));
    }

    @Test
    public void job39_torvaVikPaymentOneTimeScheduleCancelDelete() throws Exception {
        // Schedules, reviews, edits and deletes a one-time payment, then sets up and cancels a
        // monthly series for the same payee.
        PaymentsData data = torvaVik();
        app.payments.Payee payee = data.payees.get(0);
        app.payments.Payment payment = new app.payments.Payment();
        payment.payee = payee;
        payment.bankAccount = fromAccount();
        payment.amount = new BigDecimal("60.00");
        payment.nextDate = Calendar.getInstance();
        // Five days ahead, so the payment is still scheduled and editable.
        payment.nextDate.add(Calendar.DATE, 5);
        // The memo "torvavik" is how the scheduled payment is found again.
        payment.memo = "torvavik";
        ok(new CreateOneTimePaymentTask(payment).call());
        app.payments.Payment scheduled = null;
        for (app.payments.Payment p : torvaVik().scheduledPayments)
            if ("torvavik".equals(p.memo))
                scheduled = p;
        assertNotNull(scheduled);
        android.app.Activity review = Robolectric.buildActivity(com.dortevik.app.torvavik.activity.TorvaVikReviewPaymentActivity.class, new Intent(App.instance,
            com.dortevik.app.torvavik.activity.TorvaVikReviewPaymentActivity.class).putExtra("com.dortevik.extra.PAYMENT", scheduled)).setup().get();
        // A scheduled payment's review offers Edit.
        assertTrue(StartTest.texts(review.getWindow().getDecorView(), new ArrayList<>()).contains("Edit"));
        // editing it unchanged leads to the confirm screen, which shows both dates
        String dates = String.join(" ", StartTest.texts(StartTest.open(new Intent(App.instance, com.dortevik.app.torvavik.activity.TorvaVikConfirmPaymentActivity.class)
            .putExtra("extra.PAYMENT", scheduled).putExtra("extra.EDIT_PAYMENT", true)).getWindow().getDecorView(), new ArrayList<>()));
        // The confirm screen shows both the payment's date and its recurrence date, each formatted
        // medium.
        assertTrue(dates, dates.contains(text.format.DateFormats.formatMedium(payment.nextDate.getTime())) && dates.contains(text.format.DateFormats.formatMedium(scheduled.recurrence.date)));

        // the edit form's date picker starts at the calendar's earliest date, so it offers every day the calendar has
        bank.payments.network.ConfigState calendar = ((ValueResponse<bank.payments.network.ConfigState>) new app.api.request.PayeeCalendarInfoRequest(payee.payeeTemplateId).call()).value;
        // Every day the calendar lists is on or after that earliest date. The message names the
        // day that fails.
        for (String day : calendar.keys)
            assertFalse(day, text.format.DateFormats.parseDate(day).before(calendar.filter.date));

        // Takes the server's id, so the update edits the scheduled payment rather than adding one.
        payment.id = scheduled.id;
        payment.amount = new BigDecimal("65.00");
        ok(new UpdateOneTimeBillPaymentTask(payment).call());
        for (app.payments.Payment p : torvaVik().scheduledPayments)
            if (scheduled.id.equals(p.id))
                assertEquals(0, new BigDecimal("65.00").compareTo(p.amount));

        // Deletes the one-time payment by id.
        ok(new DeleteBillPaymentRequest(scheduled.id).call());
        for (app.payments.Payment p : torvaVik().scheduledPayments)
            assertFalse(scheduled.id.equals(p.id));

        // the form fills the schedule's date in nextDate, as for a one-time payment
        payment.schedule = new FrequencySchedule(data.scheduleOptions.findFrequency("Monthly"), null);
        payment.nonBusinessDayOption = data.scheduleOptions.getNonBusinessDayOptions().get(0);
        // The same payment object, now with a schedule, sets up the series.
        ok(new SchedulePaymentRequest(payment).call());
        assertTrue(torvaVikPayeeNamed(payee.name).hasSchedule());
        // the series' payment is the one "Edit recurring payment" opens, with the payee's schedule
        assertEquals("Monthly", torvaVik().findPaymentByPayee(payee.payeeTemplateId).schedule.frequency.itemId.value);

        // Cancels the series by the payee's template id.
        ok(new CancelBillPaymentRequest(payee.payeeTemplateId).call());
        assertFalse(torvaVikPayeeNamed(payee.name).hasSchedule());
    }

    @Test
    public void job39_torvaVikPayByBillPhoto() throws Exception {
        // An 8x8 bitmap is enough to make a small JPEG.
        Bitmap bill = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Mode 0 is MODE_PRIVATE. The file goes to the app's files directory under the name the
        // request reads.
        try (FileOutputStream out = App.instance.openFileOutput("bill.jpg", 0)) {
            // Quality 90 on the 0-100 JPEG scale.
            bill.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Loads the payments data before submitting.
        torvaVik();
        BaseResponse submitted = new SubmitPicturePaymentRequest("bill.jpg").call();
        ok(submitted);
        // The server's id for the submitted photo.
        String pictureId = submitted.getBundle().getString("com.dortevik.intent.extra.IMAGE_ID");

        app.payments.Payment payment = new app.payments.Payment();
        // A photo payment names the photo id in payeeName instead of a payee.
        payment.expired = true;
        payment.payeeName = pictureId;
        payment.bankAccount = fromAccount();
        payment.amount = new BigDecimal("70.00");
        payment.nextDate = Calendar.getInstance();
        ok(new CreateOneTimePaymentTask(payment).call());

        // The newest history payment names the photo.
        assertEquals(pictureId, torvaVik().historyPayments.get(0).payeeName);
        // the history list binds the photo payment's row; a row shows the photo icon when its payment names a bill photo
        List<app.payments.Payment> all = torvaVik().getAllPayments();
        // Builds the history adapter directly on the full list of payments.
        app.history.adapter.TransferHistoryAdapter history = new app.history.adapter.TransferHistoryAdapter(all);
        for (int i = 0; i < history.getItemCount(); i++) {
            // Each row is created for its own view type and bound with its payment.
            app.history.holders.ScheduledItemViewHolder row = (app.history.holders.ScheduledItemViewHolder) history.createViewHolder(new android.widget.FrameLayout(App.instance), history.getItemViewType(i));
            history.bindViewHolder(row, i);
            // The photo icon shows exactly when the payment has a payeeName.
            assertEquals(all.get(i).payeeName != null, row.imageIcon.getVisibility() == android.view.View.VISIBLE);
        }
        // while a further page loads, the row after the payments is the loading row, not a payment past the list's end
        history.setLoading(true);
        // With loading on, the position just past the last payment is the loading row.
        assertEquals(app.history.HistoryAdapter.ViewType.LOADING_INDICATOR.ordinal(), history.getItemViewType(all.size()));
        // Fetches the photo's image by its id. A non-empty value means it was stored.
        ValueResponse<String> image = (ValueResponse<String>) new PaymentImageTask(pictureId).call();
        ok(image);
        assertFalse(image.value.isEmpty());
    }

    /** Job 39, payee review: a scheduled payment is listed with its date, and "Pay" opens the payment form. */
    @Test
    public void job39_torvaVikPayeeHistoryAndPayForm() throws Exception {
        app.payments.Payment payment = new app.payments.Payment();
        payment.payee = torvaVik().payees.get(0);
        payment.bankAccount = fromAccount();
        payment.amount = new BigDecimal("65.00");
        payment.nextDate = Calendar.getInstance();
        payment.nextDate.add(Calendar.DATE, 4);
        // Schedules a payment four days ahead for the first payee.
        ok(new CreateOneTimePaymentTask(payment).call());
        com.dortevik.app.torvavik.activity.TorvaVikReviewPayeeActivity review = Robolectric.buildActivity(com.dortevik.app.torvavik.activity.TorvaVikReviewPayeeActivity.class,
            new Intent(App.instance, com.dortevik.app.torvavik.activity.TorvaVikReviewPayeeActivity.class).putExtra("com.dortevik.extra.PAYEE", torvaVik().payees.get(0))).setup().get();
        // the request sets the scheduled payments, then the history, on its own thread
        assertTrue(BankTestSupport.waitFor(() -> review.payee.historyPayments != null && !review.payee.getAllPayments().isEmpty()));
        // The first listed payment has its date set.
        assertNotNull(review.payee.getAllPayments().get(0).startDate);
        // The "Pay" button starts the payment form for this payee.
        review.findViewById(com.dortevik.pioneer.R.id.action_other_btn).performClick();
        Intent pay = org.robolectric.Shadows.shadowOf(review).getNextStartedActivity();
        // The started intent carries the same payee.
        assertEquals(review.payee.payeeTemplateId, ((app.payments.Payee) pay.getSerializableExtra("extra.PAYEE")).payeeTemplateId);
        // The form must open from that intent.
        Robolectric.buildActivity(com.dortevik.app.torvavik.activity.TorvaVikCreatePaymentActivity.class, pay).setup();
    }

    /** Job 40: the TorvaVik screen's e-bill button opens the bank's e-bill page in a web dialog. */
    @Test
    public void job40_torvaVikEbillsSso() throws Exception {
        // Opens the TorvaVik home, whose action bar carries the e-bill button.
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = menuScreen(com.dortevik.pioneer.R.id.btn_allied_billpay, app.torvavik.ui.TorvaVikFragment.CLASS_NAME).get();
        host.getSupportActionBar().getCustomView().findViewById(com.dortevik.pioneer.R.id.action_bar_button_one).performClick();
        // The button adds a web dialog fragment under this tag.
        assertTrue(BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("webViewDialogFragment") != null));
        // Reads the URL last loaded into the dialog's web view.
        String page = org.robolectric.Shadows.shadowOf(((web.upload.WebDialogFragment) host.getSupportFragmentManager().findFragmentByTag("webViewDialogFragment")).webView).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/web/ebills"));
    }

    /** Job 41: the menu's whole bill pay entry opens the provider's bill pay page with its token. */
    @Test
    @org.robolectric.annotation.Config(shadows = TransfersJobsTest.PostedWebView.class)
    public void job41_wholeBillPaySso() throws Exception {
        // The SSO bill pay entry starts the SSO activity directly from the springboard.
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(com.dortevik.pioneer.R.id.btn_billpay_sso);
        // ssoPage waits for the posted form of the started screen.
        TransfersJobsTest.PostedWebView posted = ssoPage(org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
        // The posted address carries the token for the whole bill pay page.
        assertTrue(posted.url, posted.url.contains("/web/sso/billpay?token="));
        assertTrue(TransfersJobsTest.post(posted.url, posted.data).contains("Page of the bank stand-in")); // the token is the one for that page
    }

    /** Job 31, home: btn_billpay_ipay opens the iPay bill pay home; a payee's row opens its form on its name, renamed there it shows its new name, and its menu deletes it. */
    @Test
    public void job31_ipayHomeFromMenu() throws Exception {
        // Adds a payee through its e-form request, then renames and deletes it from the iPay home.
        Map<String, String> answers = new HashMap<>();
        // Question ids and answers in pairs: even entries are ids, odd entries are their answers.
        String[] fields = {"name", "Gas Works", "accountNumber", "66601234", "address1", "9 Main St", "city", "Springfield", "state", "IL", "zip_code", "62701", "phone", "5555550123"};
        for (int i = 0; i < fields.length; i += 2)
            answers.put(fields[i], fields[i + 1]);
        // Submits the answers as the add-payee form would.
        ok(answered(new AddPayeeRequest(), answers).call());
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = menuScreen(com.dortevik.pioneer.R.id.btn_billpay_ipay, app.billpay.ui.BillPayFragment.CLASS_NAME).get();
        app.billpay.ui.BillPayFragment home = (app.billpay.ui.BillPayFragment) host.getSupportFragmentManager().findFragmentByTag(app.billpay.ui.BillPayFragment.CLASS_NAME);
        // startsWith, so any text the display name carries after the payee's name still matches.
        java.util.function.Predicate<Object> works = p -> ((BankAccount) p).getName().startsWith("Gas Works"), utility = p -> ((BankAccount) p).getName().startsWith("Gas Utility");
        assertTrue(BankTestSupport.waitFor(() -> row(host.getWindow().getDecorView(), home.payeeAdapter, works) != null));
        row(host.getWindow().getDecorView(), home.payeeAdapter, works).performClick();
        androidx.fragment.app.DialogFragment form = eform(home);
        // The edit form opens with the payee's current name in its first question.
        assertEquals("Gas Works", ((app.eform.question.EditTextQuestionFragment) form.getChildFragmentManager().getFragments().get(0)).editText.getText().toString());
        // Only the first question is changed, so the payee is renamed.
        answer(form, "Gas Utility");
        assertTrue(BankTestSupport.waitFor(() -> row(host.getWindow().getDecorView(), home.payeeAdapter, utility) != null));

        AccountsJobsTest.menu(row(host.getWindow().getDecorView(), home.payeeAdapter, utility), "Delete payee");
        ((androidx.appcompat.app.AlertDialog) home.deletePayeeDialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(BankTestSupport.waitFor(() -> home.getCallManager().inFlightIds.isEmpty() && row(host.getWindow().getDecorView(), home.payeeAdapter, utility) == null));
        // The server no longer lists the renamed payee.
        assertEquals(null, ipayPayeeNamed("Gas Utility"));
    }

    /** The row a list shows for its first item that matches, scrolled into view; null while the list shows none. */
    private static android.view.View row(android.view.View root, app.history.HistoryAdapter<?> list, java.util.function.Predicate<Object> item) {
        // Depth-first search for the RecyclerView bound to this adapter, checking it before its
        // children.
        if (root instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) root).getAdapter() == list)
            for (int i = 0; i < list.items.size(); i++)
                if (item.test(list.items.get(i))) {
                    ((androidx.recyclerview.widget.RecyclerView) root).scrollToPosition(i);
                    // A holder exists only once the item is laid out, so it can be null right
                    // after the scroll. Callers retry inside waitFor.
                    androidx.recyclerview.widget.RecyclerView.ViewHolder row = ((androidx.recyclerview.widget.RecyclerView) root).findViewHolderForAdapterPosition(i);
                    // Example: a match at index 5 scrolls to 5 and returns that holder's view, or
                    // null until it is laid out.
                    return row == null ? null : row.itemView;
                }
        android.view.View row = null;
        // Goes through the children until one finds the row. A non-group view stops the search
        // with null.
        for (int i = 0; row == null && root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++)
            row = row(((android.view.ViewGroup) root).getChildAt(i), list, item);
        return row;
    }
}
