/*
 * Robolectric tests of the app's transfer and person-to-person jobs against a local bank server.
 * Some tests call the app's request classes directly through call(), check the answer with ok and
 * read what the shared AccountDataStore then holds; others open a host AuxiliaryBaseActivity,
 * press a springboard button and tap through form, confirm and review screens. Screens started for
 * a result are opened by forResult, which keeps each starting intent, and their results are handed
 * back by back, innermost screen first. Work runs on background threads, so the tests poll with
 * until or waitFor, and several delete or cancel what they made at the end.
 */
package com.dortevik;

import static com.dortevik.AccountsJobsTest.account;
import static com.dortevik.BankTestSupport.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import account.api.Payee;
import account.api.Transaction;
import app.api.request.AddC2cPayeeRequest;
import app.api.request.CancelP2PPayment;
import app.api.request.CreateC2cPaymentTask;
import app.api.request.DeleteC2cPayeeTask;
import app.api.request.DeleteInternalP2pPayeeTask;
import app.api.request.LoadAccountsRequest;
import app.api.request.LoadInternalP2pRequest;
import app.api.request.OneTimeP2pPayment;
import app.api.request.P2pDetailsRequest;
import app.api.request.P2pPaymentsRequest;
import app.cards2.AccountStore;
import app.limits.StatementInfo;
import app.ui.entry.CurrencyEntry;
import account.data.PaymentSchedule;
import account.data.ScheduledPayment;
import api.response.BaseResponse;
import app.api.request.A2aCalendarInfoRequest;
import app.api.request.A2aSsoRequest;
import app.api.request.A2aTransfersRequest;
import app.api.request.AccountsRequest;
import app.api.request.ActivateA2aAccountRequest;
import app.api.request.DeleteAccountTask;
import app.api.request.AddTransferRequest;
import app.api.request.AutomatedSavingsRequest;
import app.api.request.CancelTransferRequest;
import app.api.request.CreateLoanTransfer;
import app.api.request.CreateTransferTask;
import app.api.request.DeleteFutureTransferRequest;
import app.api.request.DeleteLoanTransferTask;
import app.api.request.DeleteP2pPayeeTask;
import app.api.request.LoadP2pPaymentsRequest;
import app.api.request.LoanTransfersRequest;
import app.api.request.P2pPayeesRequest;
import app.api.request.PersonToPersonFeeRequest;
import app.api.request.SweepTransfersTask;
import app.api.request.TransferDetailsRequest;
import app.api.request.TransfersRequest;
import app.bills.schedule.TransactionBuilder;
import app.bills.transaction.TransactionModel;
import app.model.store.AccountDataStore;
import app.a2a.bridge.AccountBridge;
import app.accounts.AccountsFragment;
import app.alias.ResourceProvider;
import app.core.AppGlobals;
import app.ui.base.SpringboardClickHandler;
import com.dortevik.app.a2a.activity.AccountToAccountCreateExternalAccount;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.pioneer.R;
import org.robolectric.Shadows;
import app.payments.model.transfer.AccountAlias;
import app.payments.model.transfer.Contact;
import app.payments.model.transfer.Transfer;
import app.payments.model.transfer.TransferRequest;
import bank.payments.p2p.P2pPayee;
import bank.payments.p2p.P2pPayment;
import com.dortevik.app.p2p.m2m.activity.MemberToMemberSubmitPayment;
import e.g.f.l.ids.Identifier;
import text.format.MoneyFormats;

/** The transfer and P2P jobs (23-28, 42-49), through the app's own request classes against the bank-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransfersJobsTest {

    /**
     * The checking number is shared with AccountsJobsTest so both classes address the same seeded
     * account; savings is the to-account of every transfer built by transfer().
     */
    static final String CHECKING = AccountsJobsTest.CHECKING, SAVINGS = "1000123457", LOAN = "5000987654";

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in; later posts read the session this leaves in
        // AppGlobals.config.session.
        AccountsJobsTest.signIn();
    }

    static AccountDataStore store() {
        // The app's one data store; the tests read what a request has loaded from its fields after
        // the request's call() returns.
        return App.instance.getListener();
    }

    static BigDecimal available(String number) throws Exception {
        // The accounts are reloaded before each read so the balance includes every transfer and
        // payment made since the last read.
        ok(new AccountsRequest().call());
        return account(number).getAvailableBalance();
    }

    static TransactionBuilder transfer(String amount, Date start) {
        // Builds a checking-to-savings transfer; a start date of today makes it post at once
        // (job23 sees 25.00 move), a later one leaves it scheduled and listed as pending.
        TransactionBuilder transfer = new TransactionBuilder();
        transfer.setFromAccount(account(CHECKING));
        transfer.setToAccount(account(SAVINGS));
        transfer.setAmount(new BigDecimal(amount));
        transfer.setStartDate(start);
        transfer.setDescription("Test transfer");
        return transfer;
    }

    /** Job 14 after a transfer: pull to refresh lists the new transfer at once, with no scroll to the list's end. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h700dp")
    public void job14_refreshListsNewTransfer() throws Exception {
        app.accountdetails.transactions.AccountDetailsFragment f = AccountsJobsTest.accountsScreen();
        // Polls until the transaction list has loaded all its rows, scrolling to the end each
        // time.
        assertTrue(AccountsJobsTest.until(() -> { // scrolled to the end until every row is listed (no loading row under them)
            // Each poll selects the current last row, so the end is reached again after more rows
            // have been added.
            f.transactionsList.setSelection(f.transactionsList.getCount() - 1);
            return !f.transactionAdapter.items.isEmpty() && f.transactionsList.getCount() == f.transactionAdapter.items.size() + 1;
        }));
        // The new transfer is made behind the screen's back; the refresh alone must bring it into
        // the already complete list.
        ok(new CreateTransferTask(transfer("3.21", new Date())).call());
        f.refreshTransactions();
        // Matched on the absolute amount, so a row showing the debit as -3.21 counts as well as
        // 3.21.
        assertTrue(AccountsJobsTest.until(() -> ((List<account.statement.Transaction>) f.transactionAdapter.items).stream()
            .anyMatch(t -> new BigDecimal("3.21").equals(t.getAmount().abs()))));
    }

    @Test
    public void job23_ownAccountTransferMovesBalancesAndCancels() throws Exception {
        // Balances before the test, so the later checks are relative to whatever earlier tests
        // left.
        BigDecimal checking = available(CHECKING), savings = available(SAVINGS);
        ok(new CreateTransferTask(transfer("25.00", new Date())).call());
        // With checking at 2,450.00 before, it must read 2,425.00 now, and savings 25.00 more.
        assertEquals(checking.subtract(new BigDecimal("25.00")), available(CHECKING));
        assertEquals(savings.add(new BigDecimal("25.00")), available(SAVINGS));

        // Dated 7 * 86400000 ms, one week ahead, so it is scheduled and moves no money during the
        // test.
        ok(new CreateTransferTask(transfer("40.00", new Date(System.currentTimeMillis() + 7 * 86400000L))).call());
        ok(new TransfersRequest().call());
        TransactionBuilder future = null;
        // compareTo rather than equals, since BigDecimal equals also compares scale (40.0 is not
        // equal to 40.00); if several pending 40.00 transfers are listed, the last one is kept.
        for (TransactionBuilder item : store().cartItems.value.items)
            if (item.amount.compareTo(new BigDecimal("40.00")) == 0 && item.pending)
                future = item;
        assertNotNull(future);
        // Compared by account number, as the listed transfer holds its own account object.
        assertEquals(account(CHECKING).getAccountNumber(), future.fromAccount.getAccountNumber());

        // the scheduled one, from the transfers screen: review, edit its amount, submit and confirm
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        // Opens the transfers screen inside the host as the springboard's transfers button does.
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_transfers);
        assertTrue(AccountsJobsTest.until(() -> host.findViewById(R.id.sliding_tabs) != null));
        // The transfers screen shows exactly these two tabs, in this order.
        assertEquals(List.of("activity", "Smart transfers"), StartTest.texts(host.findViewById(R.id.sliding_tabs), new java.util.ArrayList<>()));
        app.transfer.TransferFragment screen = (app.transfer.TransferFragment) host.getSupportFragmentManager().findFragmentByTag(app.transfer.TransferFragment.TAG);
        assertTrue(AccountsJobsTest.until(() -> !screen.transfersAdapter.items.isEmpty()));
        List<?> rows = screen.transfersAdapter.items;
        int at = 0;
        while (!((TransactionBuilder) rows.get(at)).pending) at++;
        // Calls the adapter's click listener directly with the rows and the position, which starts
        // the review screen for a result.
        screen.transfersAdapter.clickListener.onPageReady(rows, at);
        // One holder per screen level, filled by forResult: host to review, review to edit, edit
        // to submit; each intent is needed later to hand the result back.
        Intent[] sent = new Intent[1], sent2 = new Intent[1], sent3 = new Intent[1];
        android.app.Activity review = forResult(host, sent);
        tap(review, "Edit");
        androidx.fragment.app.FragmentActivity edit = (androidx.fragment.app.FragmentActivity) forResult(review, sent2);
        // A height above zero shows the edit form was laid out, not just inflated.
        assertTrue(edit.findViewById(R.id.io_form_scrollview).getHeight() > 0); // the form's rows are on the screen
        ((android.widget.EditText) edit.getSupportFragmentManager().findFragmentByTag("amount").getView().findViewById(R.id.currency)).setText("45.50");
        edit.findViewById(R.id.button_done).performClick();
        android.app.Activity submit = forResult(edit, sent3);
        assertTrue(StartTest.texts(submit.getWindow().getDecorView(), new java.util.ArrayList<>()).containsAll(List.of("Confirm transfer", "Everyday Checking x3456")));
        tap(submit, "Confirm");
        assertTrue(AccountsJobsTest.until(submit::isFinishing));
        // Results go back innermost first: submit to edit, edit to review, review to host, each
        // with the intent that started it; the host's message only appears after the last step.
        back(edit, sent3[0], submit);
        back(review, sent2[0], edit);
        back(host, sent[0], review);
        assertTrue(AccountsJobsTest.until(() -> StartTest.texts(host.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("Your transfer was updated.")));
        // The schedule id is taken from the earlier list because reloading replaces the store's
        // items; the edited transfer must keep this id with the new amount.
        String id = future.scheduleId;
        ok(new TransfersRequest().call());
        assertTrue(store().cartItems.value.items.stream().anyMatch(t -> id.equals(t.scheduleId) && t.amount.compareTo(new BigDecimal("45.50")) == 0));
        // The scheduled transfer is deleted by its schedule id so the account balances stay as the
        // seed left them.
        ok(new DeleteFutureTransferRequest(new Identifier(future.scheduleId), true).call());
        ok(new TransfersRequest().call());
        for (TransactionBuilder item : store().cartItems.value.items)
            assertFalse(future.scheduleId.equals(item.scheduleId));
        // Checking is still exactly 25.00 below its start, so neither the 40.00 nor the edited
        // 45.50 transfer was ever posted.
        assertEquals(checking.subtract(new BigDecimal("25.00")), available(CHECKING));
    }

    /** Job 23: a transfer whose to-account may change on update (its transfer option may not) opens for editing. */
    @Test
    public void job23_editWithToAccountEditableOnly() throws Exception {
        ok(new CreateTransferTask(transfer("12.00", new Date(System.currentTimeMillis() + 7 * 86400000L))).call());
        ok(new TransfersRequest().call());
        // The first pending transfer of the reloaded list is the one opened for editing.
        TransactionBuilder future = store().cartItems.value.items.stream().filter(t -> t.pending).findFirst().get();
        app.bills.schedule.RangeFilter.Builder toAcct = new app.bills.schedule.RangeFilter.Builder(); // "to_acct": {"is_editable_on_update": true}
        toAcct.start = 1; toAcct.end = -1; toAcct.flags = new app.bills.schedule.RangeFilter.Bounds(false, true);
        // The range is added to the store's list after loading, so the edit screen reads it when
        // it opens.
        store().cartItems.value.ranges.add(toAcct.build());
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler was = main.getUncaughtExceptionHandler();
        Throwable[] crash = new Throwable[1];
        // The handler keeps the exception that would otherwise end the app; if several are
        // reported, the last one is kept.
        main.setUncaughtExceptionHandler((t, e) -> crash[0] = e); // on a phone, such an exception ends the app
        try {
            StartTest.open(new Intent(App.instance, com.dortevik.app.transfer.standard.activity.TransferCreateActivity.class).putExtra("com.dortevik.intent.extra.TRANSFER_OBJECT", future));
        } finally {
            // Restored in finally, so later tests on this thread get the handler they had.
            main.setUncaughtExceptionHandler(was);
        }
        // Opening the edit screen must report no exception at all.
        assertEquals(null, crash[0]);
    }

    /** Job 24: on the transfers screen's smart tab, a sweep is filled in, confirmed and listed; its review deletes it. */
    @Test
    public void job24_sweepTransfers() throws Exception {
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_transfers);
        assertTrue(AccountsJobsTest.until(() -> host.getSupportFragmentManager().findFragmentByTag(app.transfer.TransferFragment.TAG) != null));
        app.transfer.SmartTransferFragment screen = (app.transfer.SmartTransferFragment) host.getSupportFragmentManager().findFragmentByTag(app.transfer.TransferFragment.TAG);
        // Waits until the smart transfers are loaded and the screen is no longer waiting on a
        // request, so the row count read next is final.
        assertTrue(AccountsJobsTest.until(() -> !store().smartTransfers.stale && !screen.awaitingResult)); // the smart tab's list is in
        // The list size before, to check later that exactly one row was added and then removed
        // again.
        int before = screen.smartTransferAdapter.items.size();
        // The second parallax button starts the sweep form for a result.
        host.findViewById(R.id.parallax_button_2).performClick();
        Intent[] sent = new Intent[1], sent2 = new Intent[1];
        com.dortevik.app.transfer.smart.activity.SmartTransferCreateActivity create = (com.dortevik.app.transfer.smart.activity.SmartTransferCreateActivity) forResult(host, sent);
        create.monitorAccountSpinner.spinner.setSelection(0); // Everyday Checking, watched: its balance moves to Savings
        create.transferAccountSpinner.spinner.setSelection(1);
        ((android.widget.EditText) create.getSupportFragmentManager().findFragmentByTag("target").getView().findViewById(R.id.currency)).setText("3000.00");
        create.noteField.setText("Sweep test");
        create.findViewById(R.id.btn_next).performClick();
        android.app.Activity submit = forResult(create, sent2);
        // Confirms, then hands the submit screen's result to the form and the form's to the host.
        confirm(submit, create, sent2, host, sent);
        // Exactly one row more than before, so the sweep was added once, not twice.
        assertTrue(AccountsJobsTest.until(() -> screen.smartTransferAdapter.items.size() == before + 1));
        List<TransactionModel> rows = (List<TransactionModel>) screen.smartTransferAdapter.items;
        // The note typed in the form comes back in each row's type field, which picks out the new
        // sweep among the others.
        int at = java.util.stream.IntStream.range(0, rows.size()).filter(i -> "Sweep test".equals(rows.get(i).type)).findFirst().getAsInt();
        // compareTo so that 3000.0 and 3000.00 count as equal.
        assertEquals(0, new BigDecimal("3000.00").compareTo(rows.get(at).amount));
        assertEquals(CHECKING, rows.get(at).fromAccount.getAccountNumber());
        // Opens the row's review screen through the adapter's listener, as in job23.
        screen.smartTransferAdapter.clickListener.onPageReady(rows, at);
        android.app.Activity review = forResult(host, sent);
        tap(review, "Delete");
        // Pumped so the delete confirmation dialog is created before it is looked up by its tag.
        StartTest.pump();
        ((androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) review).getSupportFragmentManager().findFragmentByTag("confirm_delete")).getDialog())
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AccountsJobsTest.until(review::isFinishing));
        back(host, sent[0], review);
        // Back to the first count, so exactly the new sweep was removed from the list.
        assertTrue(AccountsJobsTest.until(() -> screen.smartTransferAdapter.items.size() == before));
        ok(new SweepTransfersTask().call());
        // Reloaded from the server, so the deletion is checked there and not only in the screen's
        // list.
        assertFalse(store().smartTransfers.value.transactions.stream().anyMatch(t -> "Sweep test".equals(t.type)));
    }

    /** Job 23: the new-transfer form, turned twice, keeps its empty repeat count empty (not the word "null", which then crashed). */
    @Test
    public void job23_transferFormTurnedTwiceKeepsEmptyRepeatCount() throws Exception {
        org.robolectric.android.controller.ActivityController<com.dortevik.app.transfer.standard.activity.TransferCreateActivity> form = Robolectric.buildActivity(
            com.dortevik.app.transfer.standard.activity.TransferCreateActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.dortevik.app.transfer.standard.activity.TransferCreateActivity.class)).setup();
        // Recreated twice in a row, as on two rotations, so the saved state is restored from an
        // already restored screen.
        form.recreate().recreate();
        app.ui.recurrence.RecurrenceFragment recurrence = (app.ui.recurrence.RecurrenceFragment) form.get().getSupportFragmentManager().findFragmentByTag("recurrence");
        // The number entry sits in the recurrence fragment's child fragment manager; it must still
        // read the empty string after both recreations.
        assertEquals("", ((com.dortevik.widgets.calronex.number.NumberComponent) recurrence.getChildFragmentManager().findFragmentById(R.id.number_entry)).getText());
    }

    /** The next activity a screen started for a result, opened; its intent kept in sent[0]. */
    static android.app.Activity forResult(android.app.Activity caller, Intent[] sent) throws Exception {
        // A one-element array so the lambda can keep the started intent it found.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] next = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        // Polls until the caller has started a screen for a result; each call takes one entry from
        // the caller's queue of such starts.
        assertTrue(AccountsJobsTest.until(() -> (next[0] = Shadows.shadowOf(caller).getNextStartedActivityForResult()) != null));
        sent[0] = next[0].intent;
        // StartTest.open checks the screen is in the manifest, builds it through setup and pumps
        // once.
        return StartTest.open(next[0].intent);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void back(android.app.Activity caller, Intent sent, android.app.Activity done) throws Exception {
        // The finished screen must be finishing, or its result code and data are not final yet.
        assertTrue(done.isFinishing());
        // Delivered with the intent the caller started, so the caller sees its own request code.
        Shadows.shadowOf(caller).receiveResult(sent, Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
        // Pumped so the caller's follow-up work, such as a reload or a message, gets to run.
        StartTest.pump();
    }

    /** Picks the calendar's offered day for a date row and accepts it. */
    static void pickDate(androidx.fragment.app.FragmentActivity screen, com.dortevik.widgets.calronex.button.DateComponent row) throws Exception {
        // Clicking the date row's field opens the calendar dialog, found below by its tag.
        row.editText.performClick();
        assertTrue(BankTestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(app.calendar.ui.CalendarDialogFragment.TAG) != null));
        // OK accepts the day the calendar already offers; no day is clicked.
        screen.getSupportFragmentManager().findFragmentByTag(app.calendar.ui.CalendarDialogFragment.TAG).getView().findViewById(R.id.button_ok).performClick();
        StartTest.pump();
    }

    /** Confirms on the screen a form opened, then hands its result to the form and the form's to the screen that opened it. */
    static void confirm(android.app.Activity confirm, android.app.Activity form, Intent[] sent2, android.app.Activity host, Intent[] sent) throws Exception {
        // The order matters: the confirm screen finishes first, then the form gets its result and
        // finishes, then the host gets the form's.
        tap(confirm, "Confirm");
        assertTrue(AccountsJobsTest.until(confirm::isFinishing));
        back(form, sent2[0], confirm);
        back(host, sent[0], form);
    }

    static void tap(android.app.Activity screen, String button) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the words, ignoring case, so
        // "Confirm" also finds a title such as "Confirm transfer".
        screen.getWindow().getDecorView().findViewsWithText(found, button, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View b : found)
            if (b instanceof android.widget.Button && b.isShown() && ((android.widget.Button) b).getText().toString().equals(button)) { b.performClick(); return; }
        // No matching button fails the test at once.
        throw new AssertionError("no button " + button);
    }

    /**
     * Jobs 25 and 26 (verify): from the A2A home, the pending external account is verified in its dialog (swapped
     * amounts refused), a transfer is filled in, confirmed with its amount shown, listed, then canceled from its review.
     */
    @Test
    public void job25_externalTransferThroughScreens() throws Exception {
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_account_to_account);
        // Waits until the A2A home fragment is attached to the host.
        assertTrue(AccountsJobsTest.until(() -> host.getSupportFragmentManager().findFragmentByTag(AccountsFragment.CLASS_NAME) != null));
        AccountsFragment home = (AccountsFragment) host.getSupportFragmentManager().findFragmentByTag(AccountsFragment.CLASS_NAME);
        assertTrue(AccountsJobsTest.until(() -> !home.accountsAdapter.items.isEmpty()));
        // The first listed account is the external one whose verification is tried below.
        AccountAlias external = (AccountAlias) home.accountsAdapter.items.get(0);
        // Only when no account is verified yet: the transfer form then shows the fragment tagged
        // for zero external accounts.
        if (home.accountsAdapter.items.stream().allMatch(account -> ((AccountAlias) account).activatable)) {
            // with no verified external account yet, the transfer form says so with one button, to add an account
            home.getView().findViewById(R.id.parallax_button_1).performClick();
            android.app.Activity form = forResult(host, new Intent[1]);
            assertTrue(AccountsJobsTest.until(() -> ((androidx.appcompat.app.AppCompatActivity) form).getSupportFragmentManager().findFragmentByTag("com.dortevik.extra.ZERO_EXTERNAL_ACCOUNTS") != null));
            // The form is only finished; its result is never handed back to the host.
            form.finish();
        }
        // For an unverified account two tries are made: swapped amounts {0.34, 0.12} first, which
        // must leave it Pending with an error dialog, then {0.12, 0.34}, which must make it
        // Active; a verified account skips the loop.
        for (String[] amounts : external.activatable ? new String[][] {{"0.34", "0.12"}, {"0.12", "0.34"}} : new String[0][]) {
            home.showValidateDialog(external);
            StartTest.pump();
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment) home.getChildFragmentManager().findFragmentByTag("validate_account")).getDialog();
            ((com.google.android.material.textfield.TextInputLayout) dialog.findViewById(R.id.amount_1)).getEditText().setText(amounts[0]);
            ((com.google.android.material.textfield.TextInputLayout) dialog.findViewById(R.id.amount_2)).getEditText().setText(amounts[1]);
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Only the try whose first amount is 0.12 is the correct one.
            boolean right = amounts[0].equals("0.12");
            assertTrue(AccountsJobsTest.until(() -> StartTest.texts(host.getWindow().getDecorView(), new java.util.ArrayList<>()).contains(right ? "Active" : "Pending")
                && (right || host.getSupportFragmentManager().findFragmentByTag("errorDialogFragment") != null)));
        }

        home.getView().findViewById(R.id.parallax_button_1).performClick();
        Intent[] sent = new Intent[1], sent2 = new Intent[1];
        com.dortevik.app.a2a.activity.AccountToAccountCreateTransfer create = (com.dortevik.app.a2a.activity.AccountToAccountCreateTransfer) forResult(host, sent);
        // the to-account choices follow the from-account's selection, which the spinner hands on after a short debounce
        assertTrue(AccountsJobsTest.until(() -> !create.toAccountSpinner.getItems().isEmpty()));
        // The first to-account offered for the default from-account.
        create.toAccountSpinner.spinner.setSelection(0);
        ((android.widget.EditText) create.amountField.getView().findViewById(R.id.currency)).setText("15.25");
        create.memoField.setText("Rent share");
        // Takes the calendar's offered start date.
        pickDate(create, create.startDateField);
        create.findViewById(R.id.button_done).performClick();
        android.app.Activity confirm = forResult(create, sent2);
        // The confirm screen shows the amount formatted as $15.25.
        assertTrue(StartTest.texts(confirm.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("$15.25"));
        confirm(confirm, create, sent2, host, sent);
        // Found by its note and with status "Scheduled" once the host's list has reloaded.
        assertTrue(AccountsJobsTest.until(() -> home.transfersAdapter.items.stream().anyMatch(t -> "Rent share".equals(((TransferRequest) t).note) && "Scheduled".equals(((TransferRequest) t).status))));
        assertTrue(AccountsJobsTest.until(() -> StartTest.texts(host.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("Your external transfer is scheduled.")));

        // Kept to find the same transfer again after it is canceled.
        TransferRequest made = (TransferRequest) home.transfersAdapter.items.stream().filter(t -> "Rent share".equals(((TransferRequest) t).note)).findFirst().get();
        home.reviewTransfer(made);
        android.app.Activity review = forResult(host, sent);
        // The cancel button is found by its resource text.
        tap(review, ResourceProvider.instance.getText(R.string.alias_global_transfers_cancelbutton_txt));
        StartTest.pump();
        // The confirm dialog is found by scanning the review's fragments for its tag, and its
        // positive button is pressed.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) review).getSupportFragmentManager().getFragments())
            if ("confirm_delete_payment".equals(f.getTag()))
                ((androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment) f).getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AccountsJobsTest.until(review::isFinishing));
        back(host, sent[0], review);
        // The same transfer, matched by its memo, must now show as "Canceled".
        assertTrue(AccountsJobsTest.until(() -> home.transfersAdapter.items.stream().anyMatch(t -> made.memo.equals(((TransferRequest) t).memo) && "Canceled".equals(((TransferRequest) t).status))));
        assertTrue(AccountsJobsTest.until(() -> StartTest.texts(host.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("The external transfer was canceled.")));
    }

    /**
     * Job 26, add: the A2A home's add button opens the bank's page (URL from the CMS) with the JS interface "Android"; the page's
     * submit (posted here, as Robolectric runs no JavaScript) adds a pending account, and its answer, handed to
     * Android.addAccountResponse, ends the screen with 200, so the home reloads its account list with the new account.
     */
    @Test
    public void job26_addExternalAccount() throws Exception {
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_account_to_account);
        // Waits also until the home has no calls in flight, so its account list is loaded before
        // the add button is pressed.
        assertTrue(BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(AccountsFragment.CLASS_NAME) != null
            && ((AccountsFragment) host.getSupportFragmentManager().findFragmentByTag(AccountsFragment.CLASS_NAME)).getCallManager().inFlightIds.isEmpty()));
        AccountsFragment home = (AccountsFragment) host.getSupportFragmentManager().findFragmentByTag(AccountsFragment.CLASS_NAME);
        home.getView().findViewById(R.id.parallax_button_2).performClick();
        // The add page is started without a request for a result; its intent is reused below to
        // deliver the result.
        Intent open = Shadows.shadowOf(host).getNextStartedActivity();
        AccountToAccountCreateExternalAccount page = Robolectric.buildActivity(AccountToAccountCreateExternalAccount.class, open).setup().get();
        assertTrue(StartTest.texts(page.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("Add an external account"));
        // turned (recreated from its saved state), the page keeps its scripts and its bridge
        AccountToAccountCreateExternalAccount turned = Robolectric.buildActivity(AccountToAccountCreateExternalAccount.class, open).setup().recreate().get();
        assertTrue(turned.webView.getSettings().getJavaScriptEnabled());
        assertTrue(Shadows.shadowOf(turned.webView).getJavascriptInterface("Android") instanceof AccountBridge);
        // Finished so it does not stay open beside the first page.
        turned.finish();
        String url = ResourceProvider.instance.getPlainText(R.string.alias_a2a_create_external_account_url_txt);
        assertEquals(BankTestSupport.server().routeUrl().replaceFirst("/route/.*", "/web/a2a-add-account"), url);
        // The session sent in the form, as the page would send it.
        String session = AppGlobals.config.session.text;

        // The same page URL with its "/web/..." path replaced by the add-account JSON endpoint;
        // the JSON body carries the session and the new account's details.
        String answer = post(url.replaceFirst("/web/.*", "/sami/securedappservices/a2aaddexternalaccount.json"), "{\"session\":\"" + session
            + "\",\"bankname\":\"Credit Union\",\"routingnumber\":\"123456789\",\"accountnumber\":\"4455667788\",\"accounttype\":\"Savings\"}");
        ((AccountBridge) Shadows.shadowOf(page.webView).getJavascriptInterface("Android")).addAccountResponse(answer);
        assertTrue(page.isFinishing());
        assertEquals(200, Shadows.shadowOf(page).getResultCode());
        // The result, code 200, reaches the host through the intent that opened the page, so the
        // home reloads its list.
        Shadows.shadowOf(host).receiveResult(open, 200, Shadows.shadowOf(page).getResultIntent());
        AccountAlias[] added = new AccountAlias[1];
        // Waits for the new account by its number; it is kept in a holder so it can be checked and
        // deleted.
        assertTrue(BankTestSupport.waitFor(() -> (added[0] = ((List<AccountAlias>) home.accountsAdapter.items).stream()
            .filter(account -> "4455667788".equals(account.accountNumber)).findFirst().orElse(null)) != null));
        // A newly added account still needs verifying.
        assertTrue(added[0].activatable);
        // Deleted so later tests see the same external accounts as the seed.
        ok(new DeleteAccountTask(added[0]).call());
    }

    /** Stand-in for the bank page's script, which Robolectric's WebView does not run: posts the page's form and gives the answer. */
    static String post(String url, String body) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // setDoOutput makes HttpURLConnection send a POST; no content type is set, so the server
        // must read the body as it comes.
        http.setDoOutput(true);
        http.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Reading the answer throws an IOException for an error status of 400 or above, which
        // fails the test.
        return new String(http.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Stand-in for the platform WebView's POST: keeps the URL and form it is posted (Robolectric's own keeps loaded URLs only). */
    @org.robolectric.annotation.Implements(android.webkit.WebView.class)
    public static class PostedWebView extends org.robolectric.shadows.ShadowWebView {
        /**
         * The last URL and form posted to this WebView; both stay null until postUrl is called.
         */
        String url, data;

        @org.robolectric.annotation.Implementation
        protected void postUrl(String url, byte[] data) {
            this.url = url;
            // No data is kept as the empty string, so post() can resend it without a null check.
            this.data = data == null ? "" : new String(data, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Job 28: A2A and automated savings by SSO hand the app the posted form of the provider's page; the menu's A2A entry
     * posts to the address its answer gave, which opens with the token that address carries.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = PostedWebView.class)
    public void job28_ssoPages() throws Exception {
        // Both SSO requests must answer with a POST form that carries a token.
        for (BaseResponse sso : new BaseResponse[] {ok(new A2aSsoRequest().call()), ok(new AutomatedSavingsRequest().call())}) {
            // The page's form comes back as a serialized StatementInfo in the answer's bundle.
            StatementInfo page = (StatementInfo) sso.bundle.getSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA");
            assertEquals("POST", page.name);
            assertNotNull(page.data.get("token"));
        }
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        // The menu's SSO A2A button starts the SSO web view screen, built next from that intent.
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_sso_account_to_account);
        com.dortevik.app.sso.SsoWebViewActivity screen = Robolectric.buildActivity(com.dortevik.app.sso.SsoWebViewActivity.class,
            Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        // The config installs PostedWebView, so the screen's WebView shadow is one and holds what
        // was posted.
        PostedWebView posted = org.robolectric.shadow.api.Shadow.extract(screen.webView);
        // Waits until the screen has posted its page.
        assertTrue(AccountsJobsTest.until(() -> posted.url != null));
        assertTrue(posted.url, posted.url.contains("?token=")); // the answer's address, posted with no body
        // The posted address and data are sent again over HTTP, and the server's answer must be
        // its page.
        assertTrue(post(posted.url, posted.data).contains("Page of the bank stand-in"));
    }

    /** Job 28: an SSO page recreated (rotated) while its file chooser is open takes the chooser's cancel without a crash. */
    @Test
    public void job28_ssoFileChoiceCancelledAfterRecreate() throws Exception {
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_sso_account_to_account);
        com.dortevik.app.sso.SsoWebViewActivity screen = Robolectric.buildActivity(com.dortevik.app.sso.SsoWebViewActivity.class,
            Shadows.shadowOf(host).getNextStartedActivity()).setup().recreate().get();
        // A cancel with null data, under the request code the screen uses for its file chooser.
        screen.onActivityResult(55555, android.app.Activity.RESULT_CANCELED, null);
        // The screen still has its file chooser after taking the cancel.
        assertNotNull(screen.fileChooser);
    }

    /** Job 27: from the loans screen, Checking pays the Auto Loan (a Submit without a date and a zero amount refused first); the submit screen and the list show that direction. */
    @Test
    public void job27_loanPaymentThroughScreens() throws Exception {
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_loans);
        // the loans answer is in once the schedule has its account lists (the store starts with an empty schedule)
        assertTrue(AccountsJobsTest.until(() -> host.findViewById(R.id.parallax_button_1) != null && store().settings.value.eligibleAccounts != null));
        // the new-payment button shows a picture (the bank's, or the app's placeholder of that name)
        assertNotNull(((android.widget.ImageButton) host.findViewById(R.id.parallax_button_1)).getDrawable());
        // The new-payment button starts the loan form for a result.
        host.findViewById(R.id.parallax_button_1).performClick();
        Intent[] sent = new Intent[1], sent2 = new Intent[1];
        com.dortevik.app.loans.activity.LoansCreateActivity create = (com.dortevik.app.loans.activity.LoansCreateActivity) forResult(host, sent);
        ((com.dortevik.widgets.calronex.spinner.SpinnerComponent) create.fromAccountField).spinner.setSelection(0);
        // The to-accounts follow the from-account's selection, so the test waits until there is at
        // least one.
        assertTrue(AccountsJobsTest.until(() -> ((com.dortevik.widgets.calronex.spinner.SpinnerComponent) create.toAccountField).spinner.getCount() > 0));
        // a Submit before the send date is picked is refused, and the later Submits are checked afresh
        create.findViewById(R.id.button_done).performClick();
        StartTest.pump();
        // No screen was started, so the Submit without a date was refused.
        assertTrue(Shadows.shadowOf(create).getNextStartedActivityForResult() == null);
        pickDate(create, (com.dortevik.widgets.calronex.button.DateComponent) create.getSupportFragmentManager().findFragmentByTag("start_date"));
        // Waits until the amount row is shown after the date is picked.
        assertTrue(AccountsJobsTest.until(() -> create.getSupportFragmentManager().findFragmentByTag("amount").getView().isShown()));
        android.widget.EditText amount = create.getSupportFragmentManager().findFragmentByTag("amount").getView().findViewById(R.id.currency);
        // An amount of 0 must be refused as well.
        amount.setText("0");
        create.findViewById(R.id.button_done).performClick();
        // Still no screen started, since the zero amount was refused.
        assertTrue(Shadows.shadowOf(create).getNextStartedActivityForResult() == null);
        // A valid amount; this Submit starts the confirm screen.
        amount.setText("150.00");
        create.findViewById(R.id.button_done).performClick();
        android.app.Activity submit = forResult(create, sent2);
        String shown = String.join(" | ", StartTest.texts(submit.getWindow().getDecorView(), new java.util.ArrayList<>()));
        // The texts come in view tree order, so Checking before Auto Loan shows the payment going
        // from checking to the loan.
        assertTrue(shown, shown.indexOf("Everyday Checking") < shown.indexOf("Auto Loan"));
        confirm(submit, create, sent2, host, sent);
        // The list request stores the payments on its worker thread and the screen sets their accounts on the main thread: wait for both.
        assertTrue(AccountsJobsTest.until(() -> store().settings.value.getAllPayments().stream().anyMatch(p -> p.minimumAmount != null && p.minimumAmount.compareTo(new BigDecimal("150.00")) == 0
            && p.account != null && CHECKING.equals(p.account.accountNumber))));
    }

    @Test
    public void job43_p2pPaymentWithFee() throws Exception {
        // A new payee added through the bank's add-payee page, found next by the start of its
        // name.
        addP2pPayee("Bea");
        ok((BaseResponse) new P2pPayeesRequest().call());
        P2pPayee bea = store().p2pPayees.value.stream().filter(p -> p.getName().startsWith("Bea")).findFirst().get();
        // "Pay" on a payee's row opens the form with that payee chosen, not the list's first
        com.dortevik.app.p2p.standard.activity.PersonToPersonCreatePayment form = Robolectric.buildActivity(com.dortevik.app.p2p.standard.activity.PersonToPersonCreatePayment.class,
            new Intent(App.instance, com.dortevik.app.p2p.standard.activity.PersonToPersonCreatePayment.class).putExtra("com.dortevik.extra.INITIAL_PAYEE", bea)).setup().get();
        // The form shows the payee passed in the intent, not the first of the list.
        assertEquals(bea.getPayeeId(), form.payeeSpinner.getValue().getPayeeId());
        // The fee and the payment use the list's first payee, not necessarily the one just added.
        P2pPayee payee = store().p2pPayees.value.get(0);
        BaseResponse fee = ok((BaseResponse) new PersonToPersonFeeRequest(payee).call());
        // The fee string is passed on to the confirm screen unchanged.
        assertEquals("$0.00", fee.getBundle().getString("com.dortevik.intent.extra.PERSON_TO_PERSON_FEE"));
        BigDecimal checking = available(CHECKING);
        // the confirm screen of payee mode "1" pays the chosen payee (no typed account number or last name)
        Intent open = new Intent(App.instance, com.dortevik.app.p2p.standard.activity.PersonToPersonSubmitPayment.class).putExtra("com.dortevik.extra.PAYER", account(CHECKING))
            .putExtra("com.dortevik.extra.PAYEE", payee).putExtra("com.dortevik.extra.AMOUNT", new BigDecimal("12.00")).putExtra("com.dortevik.extra.NICKNAME", "Lunch")
            .putExtra("com.dortevik.extra.PAYEE_FEE", fee.getBundle().getString("com.dortevik.intent.extra.PERSON_TO_PERSON_FEE"));
        android.app.Activity confirm = Robolectric.buildActivity(com.dortevik.app.p2p.standard.activity.PersonToPersonSubmitPayment.class, open).setup().get();
        tap(confirm, "Confirm");
        // The confirm screen finishes once the payment is made.
        assertTrue(BankTestSupport.waitFor(confirm::isFinishing));
        // Checking is exactly 12.00 lower: the fee was $0.00.
        assertEquals(checking.subtract(new BigDecimal("12.00")), available(CHECKING));
        ok((BaseResponse) new LoadP2pPaymentsRequest().call());
        // The test expects the new payment at the top of the reloaded list.
        assertEquals("Lunch", store().p2pPayments.value.payments.get(0).getDescription());
    }

    /** Job 44: the member-to-member confirm screen pays a member named by account number, type and last name, and the history lists it. */
    @Test
    public void job44_memberToMemberPayment() throws Exception {
        BigDecimal checking = available(CHECKING);
        Intent open = new Intent(App.instance, MemberToMemberSubmitPayment.class).putExtra("com.dortevik.extra.PAYER", account(CHECKING))
            .putExtra("com.dortevik.extra.PAYEE_ACCOUNT_NUMBER", "2000999888").putExtra("com.dortevik.extra.PAYEE_ACCOUNT_TYPE", "Checking")
            .putExtra("com.dortevik.extra.PAYEE_LAST_NAME", "Jones").putExtra("com.dortevik.extra.AMOUNT", new BigDecimal("14.00"))
            .putExtra("com.dortevik.extra.NICKNAME", "Dues");
        MemberToMemberSubmitPayment screen = Robolectric.buildActivity(MemberToMemberSubmitPayment.class, open).setup().get();
        // The screen's own submit is called directly instead of tapping its button.
        MemberToMemberSubmitPayment.submitPaymentFor(screen);
        assertTrue(BankTestSupport.waitFor(screen::isFinishing));
        // Exactly 14.00 left checking.
        assertEquals(checking.subtract(new BigDecimal("14.00")), available(CHECKING));
        ok((BaseResponse) new LoadP2pPaymentsRequest().call());
        // The newest payment is expected first in the reloaded list.
        P2pPayment sent = store().p2pPayments.value.payments.get(0);
        assertEquals("Jones", sent.getPayeeName());
        assertEquals("Dues", sent.getDescription());
    }

    /**
     * True when any item's id equals the given one; an empty list gives false.
     */
    static boolean listed(List<? extends bank.payments.schedule.Named> items, Identifier id) {
        for (bank.payments.schedule.Named item : items)
            if (id.equals(item.getId()))
                return true;
        return false;
    }

    /** A payee reached by e-mail, added on the bank's add-payee page (the P2P lists; members are payees by account number). */
    static Identifier addP2pPayee(String first) throws Exception {
        // A form-encoded post of the page's fields, the e-mail's @ sent as %40.
        String answer = post(BankTestSupport.server().base() + "/web/p2p/addpayee", "session=" + AppGlobals.config.session.text + "&firstname=" + first + "&lastname=&email=" + first + "%40example.com&phone=");
        // The answer names the new payee as "payeeId=...&"; (?s) lets the dots span lines, and the
        // greedy start takes the last occurrence, so "...payeeId=P17&x=1" gives "P17". With no
        // match, replaceAll leaves the whole answer as the id.
        return new Identifier(answer.replaceAll("(?s).*payeeId=([^&]*)&.*", "$1"));
    }

    /**
     * Job 42, home: btn_person_to_person with member-to-member off (the stand-in's default) opens the P2P screen, whose payees
     * tab lists Alex (the side menu lists this entry, "Pay a Member", only with is_m2m_enabled, which turns it to
     * member-to-member: job44_payAMemberFromMenu); a payee
     * added on the bank's add-payee page (its answer loads the CustomEvent address) is listed after the page closes.
     */
    @Test
    public void job42_p2pPayeesTabListsPayees() throws Exception {
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_person_to_person);
        // Waits until the P2P fragment is attached and its payees include the seeded payee.
        assertTrue(BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(app.p2p.PersonToPersonFragment.TAG) instanceof app.p2p.PersonToPersonFragment
            && ((app.p2p.PersonToPersonFragment) host.getSupportFragmentManager().findFragmentByTag(app.p2p.PersonToPersonFragment.TAG)).payeeAdapter.items.stream()
                .anyMatch(payee -> ((P2pPayee) payee).getName().startsWith("Alex"))));
        app.p2p.PersonToPersonFragment p2p = (app.p2p.PersonToPersonFragment) host.getSupportFragmentManager().findFragmentByTag(app.p2p.PersonToPersonFragment.TAG);
        // The second parallax button starts the add-payee page for a result.
        p2p.getView().findViewById(R.id.parallax_button_2).performClick();
        Intent open = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        com.dortevik.app.p2p.standard.activity.PersonToPersonCreatePayee page = Robolectric.buildActivity(com.dortevik.app.p2p.standard.activity.PersonToPersonCreatePayee.class, open).setup().get();
        // The page's intent data, resolved through ResourceProvider.getFontUri, is the address
        // posted with the new payee's form.
        String answer = post(ResourceProvider.instance.getFontUri(open.getData().toString()).toString(),
            "session=" + AppGlobals.config.session.text + "&firstname=Jo&lastname=Kay&email=jo%40example.com&phone=");
        // The address in the answer's src = "..." is reported to the page's WebViewClient as a
        // loaded resource, which must finish the page.
        Shadows.shadowOf(page.webView).getWebViewClient().onLoadResource(page.webView, answer.replaceAll("(?s).*src = \"([^\"]*)\".*", "$1"));
        assertTrue(page.isFinishing());
        // The page's result goes back to the host with the intent that started it.
        Shadows.shadowOf(host).receiveResult(open, Shadows.shadowOf(page).getResultCode(), Shadows.shadowOf(page).getResultIntent());
        // The new payee is listed under its first and last name.
        assertTrue(BankTestSupport.waitFor(() -> p2p.payeeAdapter.items.stream().anyMatch(payee -> "Jo Kay".equals(((P2pPayee) payee).getName()))));
    }

    @Test
    public void job42_p2pPayeesListAndDelete() throws Exception {
        // The id of a payee added just for this test.
        String id = addP2pPayee("Dana").value;
        ok((BaseResponse) new P2pPayeesRequest().call());
        P2pPayee added = null;
        // Found by its id among the reloaded payees; it must be there before it is deleted.
        for (P2pPayee payee : store().p2pPayees.value)
            if (id.equals(payee.getPayeeId()))
                added = payee;
        assertNotNull(added);
        ok(new DeleteP2pPayeeTask(added).call());
        ok((BaseResponse) new P2pPayeesRequest().call());
        // After deleting and reloading, no payee may have that id.
        for (P2pPayee payee : store().p2pPayees.value)
            assertFalse(id.equals(payee.getPayeeId()));
    }

    @Test
    public void job45_fullP2pRequestDetailsCancel() throws Exception {
        // Loads the saved recipients and transfers into the store's checklist.
        ok(new P2pPaymentsRequest().call());
        e.g.f.l.transfers.Transfer request = new e.g.f.l.transfers.Transfer();
        e.g.f.l.transfers.Recipient saved = store().checklist.value.getRecipients().get(0);
        // the create screen names the recipient by name and contact, without its id
        request.recipient = new e.g.f.l.transfers.Recipient(null, saved.getName(), saved.getContact(), saved.getContactType());
        request.account = account(CHECKING);
        // A request for money: the direction is receive, and the method is the recipient's contact
        // type.
        request.direction = e.g.f.l.transfers.Transfer.TransferDirection.RECEIVE;
        request.method = request.recipient.getContactType();
        request.amount = new BigDecimal("30.00");
        request.message = "Tickets";
        // The answer's data carries the new transfer's id, used to find it in the list.
        BaseResponse sent = ok(new OneTimeP2pPayment(request).call());
        ok(new P2pPaymentsRequest().call());
        e.g.f.l.transfers.Transfer listed = null;
        // Found by id in the reloaded list; if missing, the next line fails on null.
        for (e.g.f.l.transfers.Transfer t : store().checklist.value.getTransfers())
            if (t.getId().equals(sent.data.get("id")))
                listed = t;
        assertEquals(e.g.f.l.transfers.Transfer.TransferDirection.RECEIVE, listed.direction);
        assertTrue(listed.detailsEnabled && listed.fee == null); // the list gives no fee; the details give it
        ok(new P2pDetailsRequest(listed).call());
        // Loading the details fills in the fee, 0.00, and turns details off for that transfer.
        assertEquals("0.00", listed.fee.toPlainString());
        assertFalse(listed.detailsEnabled);
        // Canceled so it does not stay among the listed transfers.
        ok(new CancelP2PPayment(listed).call());
    }

    @Test
    public void job46_internalP2pPayeeAddDelete() throws Exception {
        // Loads the internal P2P payees before the form opens.
        ok(new LoadInternalP2pRequest().call());
        com.dortevik.app.norvozo.activity.NorvoZoCreatePayee form = Robolectric.buildActivity(com.dortevik.app.norvozo.activity.NorvoZoCreatePayee.class).setup().get();
        form.firstNameField.setValue("Robin");
        form.lastNameField.setValue("Hood");
        form.nicknameField.setValue("Rob");
        form.accountNumberField.setValue("2000333444");
        // The confirmation field must hold the same account number for the form to go on.
        form.confirmAccountNumberField.setValue("2000333444");
        form.findViewById(R.id.button_done).performClick();
        // Done starts the submit screen with a plain start, not for a result.
        Intent sent = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(com.dortevik.app.norvozo.activity.NorvoZoSubmitPayee.class.getName(), sent.getComponent().getClassName());
        android.app.Activity submit = StartTest.open(sent);
        tap(submit, "Confirm");
        assertTrue(BankTestSupport.waitFor(submit::isFinishing));
        assertEquals(14, Shadows.shadowOf(submit).getResultCode()); // the result the payees home takes for a new payee
        // until the list reloads, the payee's local copy is listed under its nickname
        assertTrue(store().navigator.scheduleState.value.stream().anyMatch(listed -> "Rob".equals(listed.getName())));
        ok(new LoadInternalP2pRequest().call());
        // The id of the payee whose first name matches; if several match, the last.
        Identifier id = null;
        for (Payee listed : store().navigator.scheduleState.value)
            if ("Robin".equals(listed.getFirstName()))
                id = listed.getId();
        assertTrue(listed(store().navigator.scheduleState.value, id));
        // Deleted by id and checked gone after a reload.
        ok(new DeleteInternalP2pPayeeTask(id).call());
        ok(new LoadInternalP2pRequest().call());
        assertFalse(listed(store().navigator.scheduleState.value, id));
    }

    /** Job 47: from the Send Money home, a payment to Alex dated next month is confirmed and listed as scheduled; its row's menu cancels it. */
    @Test
    public void job47_internalP2pPaymentCreateCancel() throws Exception {
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_internal_person_to_person);
        assertTrue(AccountsJobsTest.until(() -> host.getSupportFragmentManager().findFragmentByTag(app.persontoperson.history.NorvoZoFragment.TAG) != null));
        app.persontoperson.history.NorvoZoFragment home = (app.persontoperson.history.NorvoZoFragment) host.getSupportFragmentManager().findFragmentByTag(app.persontoperson.history.NorvoZoFragment.TAG);
        // Waits until the home has no requests running, so its lists are loaded before the
        // new-payment button is pressed.
        assertTrue(AccountsJobsTest.until(home.runningRequestTypes::isEmpty));
        home.getView().findViewById(R.id.parallax_button_1).performClick();
        Intent[] sent = new Intent[1], sent2 = new Intent[1];
        com.dortevik.app.norvozo.activity.NorvoZoCreatePayment create = (com.dortevik.app.norvozo.activity.NorvoZoCreatePayment) forResult(host, sent);
        // Selects the payee row of that name; null rows (an empty row) are skipped.
        for (int i = 0; i < create.payeeSpinner.spinner.getCount(); i++)
            if (create.payeeSpinner.spinner.getItemAtPosition(i) != null && "Alex".equals(((Payee) create.payeeSpinner.spinner.getItemAtPosition(i)).getName()))
                create.payeeSpinner.spinner.setSelection(i);
        ((android.widget.EditText) create.amountField.getView().findViewById(R.id.currency)).setText("21.37");
        create.memoField.setText("Later");
        // Clicking the date field opens the calendar dialog.
        create.dateField.editText.performClick();
        StartTest.pump();
        app.calendar.ui.CalendarDialogFragment calendar = (app.calendar.ui.CalendarDialogFragment) create.getSupportFragmentManager().findFragmentByTag(app.calendar.ui.CalendarDialogFragment.TAG);
        calendar.calendarView.nextButton.performClick(); // next month, so a day after today
        android.widget.GridView days = calendar.calendarView.calendarGrid;
        // Walks back from the grid's last cell to the last one its adapter enables.
        int last = days.getCount() - 1;
        while (!days.getAdapter().isEnabled(last)) last--;
        // Clicks that day as a tap would, with its view, position and id.
        days.performItemClick(days.getChildAt(last), last, last);
        calendar.getView().findViewById(R.id.button_ok).performClick();
        StartTest.pump();
        create.findViewById(R.id.button_done).performClick();
        android.app.Activity confirm = forResult(create, sent2);
        confirm(confirm, create, sent2, host, sent);
        androidx.recyclerview.widget.RecyclerView list = home.viewPager.findViewById(R.id.recycler_view); // the first page, the payments
        int[] at = new int[1];
        // Waits until the payments list has the new payment's row.
        assertTrue(AccountsJobsTest.until(() -> (at[0] = paymentRow(home, "21.37")) >= 0));
        list.scrollToPosition(at[0]);
        // Scrolled to it and waited on, so the row's view holder is bound before it is read.
        assertTrue(AccountsJobsTest.until(() -> list.findViewHolderForAdapterPosition(at[0]) != null));
        android.view.View row = list.findViewHolderForAdapterPosition(at[0]).itemView;
        assertTrue(StartTest.texts(row, new java.util.ArrayList<>()).containsAll(List.of("Scheduled", "Later")));
        row.findViewById(R.id.options_button).performClick();
        android.view.MenuItem cancel = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(2); // Details, Edit payment, Cancel payment
        assertEquals(ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_cancel_payment_txt), cancel.getTitle().toString());
        // invoke is looked up on the item's runtime class, since MenuItem declares no such method;
        // it runs the item as a tap on it would.
        cancel.getClass().getMethod("invoke").invoke(cancel);
        // Pumped so the confirm dialog is created before it is found by its tag.
        StartTest.pump();
        ((androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment) host.getSupportFragmentManager().findFragmentByTag("confirm_delete_payment")).getDialog())
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The same payment, found again by its amount, must now read "Canceled".
        assertTrue(AccountsJobsTest.until(() -> paymentRow(home, "21.37") >= 0 && "Canceled".equals(((Transaction.TransactionData) home.paymentAdapter.items.get(paymentRow(home, "21.37"))).description)));
    }

    /** Job 47: a confirmed new payment returns 16, the result the form needs after a payee was added there (its request 32). */
    @Test
    public void job47_internalP2pPaymentConfirmReturnsCreated() throws Exception {
        ok(new LoadInternalP2pRequest().call());
        Transaction.TransactionData payment = new Transaction.TransactionData();
        // The first internal payee and the first account allowed for internal P2P.
        payment.payee = store().navigator.scheduleState.value.get(0);
        payment.account = (app.account.model.Account) store().getItemsByType(app.account.model.TransactionType.INTERNAL_PERSON_TO_PERSON).get(0);
        payment.amount = new BigDecimal("12.34");
        payment.startDate = new Date();
        // The confirm screen opened through its own intent factory.
        android.app.Activity confirm = StartTest.open(com.dortevik.app.norvozo.activity.NorvoZoSubmitPayment.createIntent(payment, false));
        tap(confirm, "Confirm");
        assertTrue(AccountsJobsTest.until(confirm::isFinishing));
        assertEquals(16, Shadows.shadowOf(confirm).getResultCode());
    }

    /** The position in the Send Money payments of the payment of this amount, or -1. */
    static int paymentRow(app.persontoperson.history.NorvoZoFragment home, String amount) {
        // The first row whose amount compares equal, so "21.37" matches 21.370 as well.
        for (int i = 0; i < home.paymentAdapter.items.size(); i++)
            if (new BigDecimal(amount).compareTo(((Transaction.TransactionData) home.paymentAdapter.items.get(i)).amount) == 0)
                return i;
        return -1;
    }

    @Test
    public void job48_c2cPayeeAddDelete() throws Exception {
        ok(new LoadAccountsRequest().call());
        // The store's services hold the C2C accounts and their payees.
        AccountStore c2c = (AccountStore) store().services;
        app.cards2.Account.AccountImpl payee = new app.cards2.Account.AccountImpl();
        payee.name = "Neighbor";
        payee.accountNumber = "3000555666";
        // The payee is linked to the first entity the store offers.
        payee.linkedEntity = c2c.getEntities().get(0);
        // The answer's data gives the new payee's id.
        Identifier id = new Identifier(ok(new AddC2cPayeeRequest(payee).call()).data.get("id"));
        ok(new LoadAccountsRequest().call());
        // The reloaded payees include the new one.
        assertTrue(listed(c2c.accountsState.value, id));
        c2c.cardsState.stale = true; // only the payments are stale: the payees tab shows the cached payees
        // the home tells the add screen's answer as a plain message, not as an error dialog
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_customer_to_customer);
        assertTrue(BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(app.c2c.home.CustomerToCustomerFragment.class.getName()) != null));
        assertFalse(((app.c2c.home.CustomerToCustomerFragment) host.getSupportFragmentManager().findFragmentByTag(app.c2c.home.CustomerToCustomerFragment.class.getName())).payeesAdapter.items.isEmpty());
        // The add screen's answer is delivered by calling onActivityResult directly, with request
        // code 2, result code 1 and the message in EXTRA_TEXT.
        host.getSupportFragmentManager().findFragmentByTag(app.c2c.home.CustomerToCustomerFragment.class.getName())
            .onActivityResult(2, 1, new Intent().putExtra(Intent.EXTRA_TEXT, "The payee was added."));
        // The message must show as text on the host.
        assertTrue(AccountsJobsTest.until(() -> StartTest.texts(host.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("The payee was added.")));
        // And no error dialog may be open.
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("errorDialogFragment"));
        ok(new DeleteC2cPayeeTask(id).call());
        ok(new LoadAccountsRequest().call());
        // After the delete and a reload the payee is gone.
        assertFalse(listed(c2c.accountsState.value, id));
    }

    @Test
    public void job49_c2cPaymentToInlinePayee() throws Exception {
        ok(new LoadAccountsRequest().call());
        BigDecimal checking = available(CHECKING);
        app.cards2.Account.AccountImpl payee = new app.cards2.Account.AccountImpl();
        // A payee given inline with the payment, not added first.
        payee.name = "Coach";
        payee.accountNumber = "3000777888";
        app.cards2.Transaction.TransactionImpl payment = new app.cards2.Transaction.TransactionImpl();
        // The paying account goes in the payment's category field.
        payment.category = account(CHECKING);
        payment.account = payee;
        payment.amount = new BigDecimal("18.00");
        payment.description = "Lessons";
        ok(new CreateC2cPaymentTask(payment).call());
        // Checking is exactly 18.00 lower after the payment.
        assertEquals(checking.subtract(new BigDecimal("18.00")), available(CHECKING));
    }

    /** Job 49, a first payee added from the payment form (request 9) is listed and selected on return; the amount row's messages. */
    @Test
    public void job49_payeeAddedFromFormIsSelected() throws Exception {
        ok(new LoadAccountsRequest().call());
        AccountStore c2c = (AccountStore) store().services;
        com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayment form = Robolectric.buildActivity(com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayment.class).setup().get();
        c2c.accountsState.value.clear(); // as for a customer with no payee yet
        app.cards2.Account.AccountImpl payee = new app.cards2.Account.AccountImpl();
        payee.name = "Rita";
        payee.accountNumber = "3000999111";
        payee.linkedEntity = c2c.getEntities().get(0);
        // The payee is added on the server while the form is open, so it is listed only after the
        // form reloads.
        Identifier id = new Identifier(ok(new AddC2cPayeeRequest(payee).call()).data.get("id"));
        // The form's answer for a payee added from it: request 9, result 1.
        form.onActivityResult(9, 1, new Intent().putExtra(Intent.EXTRA_TEXT, "Added"));
        // The new payee is listed and selected.
        assertEquals("Rita", form.payeeSpinner.getValue().getName());
        // the amount row: an amount over the balance is refused for the funds, a cleared one again for the amount
        CurrencyEntry.DefaultValidator funds = (CurrencyEntry.DefaultValidator) form.amountField.validators.get(form.amountField.validators.size() - 1);
        form.fromAccountSpinner.spinner.setSelection(1); // Everyday Checking, below the empty row
        // Each isInvalid call overwrites errorMessage, so the message is read straight after each
        // check.
        assertTrue(funds.isInvalid(new BigDecimal("99999999")));
        assertEquals("Not enough funds in this account.", funds.errorMessage);
        assertTrue(funds.isInvalid(null));
        assertEquals("Enter an amount.", funds.errorMessage);
        // Deleted so later tests see the seeded payees.
        ok(new DeleteC2cPayeeTask(id).call());
    }

    /** Job 44, home: the side menu's "Pay a Member" (btn_person_to_person) opens the member-to-member home when the stand-in turns m2m on. */
    @Test
    public void job44_payAMemberFromMenu() throws Exception {
        // The server reads this property to turn member-to-member on.
        System.setProperty("bankserver.cms", "is_m2m_enabled=true");
        try {
            // Signed in again, since setUp signed in before the property was set.
            AccountsJobsTest.signIn();
            AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
            new SpringboardClickHandler(host).handleButtonClick(R.id.btn_person_to_person);
            assertTrue(BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(app.p2p.PersonToPersonFragment.TAG) != null));
            // The fragment is kept under the P2P tag but is the member-to-member one.
            assertEquals(app.p2p.MemberToMemberFragment.class, host.getSupportFragmentManager().findFragmentByTag(app.p2p.PersonToPersonFragment.TAG).getClass());
            // its new payment form: the member rows keep their labels, show their hints, and an empty one asks for a value
            host.getSupportFragmentManager().findFragmentByTag(app.p2p.PersonToPersonFragment.TAG).getView().findViewById(R.id.parallax_button_1).performClick();
            com.dortevik.app.p2p.m2m.activity.MemberToMemberCreatePayment form = (com.dortevik.app.p2p.m2m.activity.MemberToMemberCreatePayment) forResult(host, new Intent[1]);
            assertEquals("Payee account number", form.payeeAccountNumber.getInputLayout().getHint().toString());
            assertEquals("Account number", form.payeeAccountNumber.getInputLayout().getPlaceholderText().toString());
            // Done with the payee's account number empty.
            form.findViewById(R.id.button_done).performClick();
            // The required-field error shows on the empty account number row.
            assertEquals(ResourceProvider.instance.getText(R.string.alias_io_form_required_field_error_message_txt), form.payeeAccountNumber.getInputLayout().getError().toString());
        } finally {
            // Cleared in finally, so other tests see the server without member-to-member.
            System.clearProperty("bankserver.cms");
        }
    }

    /** Job 45, delete a payee: a payee row's options button opens its menu (delete first), anchored in the row; confirmed, the bank deletes the payee. */
    @Test
    public void job45_payeeRowMenu() throws Exception {
        // A payee added just for this test, to be deleted through the row menu.
        String id = addP2pPayee("Pat").value;
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new SpringboardClickHandler(host).handleButtonClick(R.id.btn_full_person_to_person);
        // Waits until the screen is attached and its payees are listed.
        assertTrue(BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(e.g.p2p.FullP2PFragment.TAG) != null
            && ((e.g.p2p.FullP2PFragment) host.getSupportFragmentManager().findFragmentByTag(e.g.p2p.FullP2PFragment.TAG)).payeeAdapter.getItemCount() > 0));
        e.g.p2p.FullP2PFragment screen = (e.g.p2p.FullP2PFragment) host.getSupportFragmentManager().findFragmentByTag(e.g.p2p.FullP2PFragment.TAG);
        // The row position of the new payee, found by its id.
        int at = java.util.stream.IntStream.range(0, screen.payeeAdapter.items.size()).filter(i -> id.equals(((e.g.f.l.transfers.Recipient) screen.payeeAdapter.items.get(i)).getId())).findFirst().getAsInt();
        androidx.recyclerview.widget.RecyclerView list = screen.viewPager.findViewById(R.id.recycler_view); // the first page, the payees
        list.scrollToPosition(at);
        // Scrolled to it and waited on, so the row's view holder is bound.
        assertTrue(BankTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(at) != null));
        list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.options_button).performClick();
        // The menu's first item is expected to be the delete entry.
        android.view.MenuItem delete = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0);
        assertEquals(ResourceProvider.instance.getText(R.string.alias_history_item_action_delete_payee_txt), delete.getTitle().toString());
        delete.getClass().getMethod("invoke").invoke(delete);
        StartTest.pump();
        ((androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment) host.getSupportFragmentManager().findFragmentByTag("payee_delete_confirm")).getDialog())
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the delete call has finished.
        assertTrue(BankTestSupport.waitFor(() -> screen.getCallManager().inFlightIds.isEmpty()));
        ok(new P2pPaymentsRequest().call());
        // Reloaded from the server: no recipient may have the deleted id.
        assertFalse(store().checklist.value.getRecipients().stream().anyMatch(payee -> id.equals(payee.getId())));
    }
}
