/*
 * Exercises the app's account features under Robolectric against a local bank server: balances,
 * transaction filters, attended marks, nicknames, receipt images, check images, statements,
 * dashboard cards, new-account forms, rewards, the side menu, the credit score and remote images.
 * Before every test, setUp signs in and loads the accounts, and the tests then read those accounts
 * through App.instance's listener. Screen tests build the dashboard with accountsScreen and move
 * through the transaction list with rows, row and menu. Each wait goes through until, which runs
 * the main looper between checks, so work the app posts has a chance to finish. The calls must
 * come in this order: routing, then the session, then the accounts.
 */
package com.dortevik;

import static com.dortevik.BankTestSupport.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import app.api.request.RemoveTransactionImageRequest;
import app.api.request.SetTransactionImageRequest;
import app.api.request.StatementRequest;
import app.api.request.StatementTask;
import app.api.request.TransactionsTask;
import app.api.request.UpdateTransactionsRequest;
import app.value.ObjectKey;

/** The accounts jobs (13-22), through the app's own request classes against the bank-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {

    /**
     * The account most tests work on: transactions() loads it, job13 checks its name and balance,
     * and job18 asks for its statements.
     */
    static final String CHECKING = "1000123456";

    /** Routes as SplashScreen does (the routing request alone sets no service URIs), signs in, loads the accounts. */
    static void signIn() throws Exception {
        // Routing has to come first, because the session and accounts requests below rely on the
        // service addresses it sets up.
        BankTestSupport.route();
        // The trailing constructor arguments are all null. Only the test user and password are
        // supplied.
        ok(new CreateSessionTask(BankTestSupport.USER, BankTestSupport.PASSWORD, null, null, null, null).call());
        // Runs after the session exists. The tests below read the accounts it loads through
        // App.instance's listener.
        ok(new AccountsRequest().call());
    }

    /**
     * Runs before every test, so each one starts signed in with accounts loaded, including the
     * tests that then build their own screens.
     */
    @Before
    public void setUp() throws Exception {
        signIn();
    }


    /**
     * Looks the account up by number in the list the listener holds, so it reflects the last
     * AccountsRequest or TransactionsTask rather than asking the server.
     */
    static app.account.model.Transaction account(String number) {
        return App.instance.getListener().findItem(number);
    }

    /**
     * Runs TransactionsTask for CHECKING, then returns the account's upcomingItems list instead of
     * anything taken from the response. The task's result is therefore read back through the
     * account object it updates. A null from applies no starting amount.
     */
    static List<Transaction> transactions(BigDecimal from) throws Exception {
        ok((BaseResponse) new TransactionsTask(CHECKING, 20, 0, null, null, from, null, null, false).call());
        return account(CHECKING).upcomingItems.value;
    }

    /**
     * Reads only what setUp's AccountsRequest loaded; no screen is built.
     */
    @Test
    public void job13_accountsAndBalances() {
        assertEquals("Everyday Checking", account(CHECKING).getName());
        // toPlainString keeps the scale and never switches to exponent form, so the balance must
        // come back with exactly two decimals, e.g. 2450.00 and not 2450.0.
        assertEquals("2450.00", account(CHECKING).getAvailableBalance().toPlainString());
        // Counts every account the listener marks visible, which takes in the savings account
        // (1000123457) that other tests switch to.
        assertEquals(3, App.instance.getListener().getVisibleItems().size());
    }

    /** Amounts parsed on several request threads at once (a list and the accounts reload after a submit) keep their own digits. */
    @Test
    public void amountsParsedAtOnce() throws Exception {
        // Four threads, one per amount, so all four parse at the same time.
        java.util.concurrent.ExecutorService threads = java.util.concurrent.Executors.newFixedThreadPool(4);
        List<java.util.concurrent.Future<Boolean>> kept = new ArrayList<>();
        // The amounts have different digit counts, so if a parse picked up digits from another
        // thread's text, the value would change and the check would catch it.
        for (String amount : List.of("20.00", "8400.00", "2437.66", "4.04")) {
            kept.add(threads.submit(() -> {
                // Each thread parses 20000 times. compareTo ignores scale, so 20.00 against 20.0
                // would still match, but any change in the digits returns false.
                for (int n = 0; n < 20000; n++)
                    if (text.format.MoneyFormats.parseDecimal(amount).compareTo(new BigDecimal(amount)) != 0)
                        return false;
                return true;
            }));
        }
        // get() blocks until each thread is done. A thread that threw makes get() throw
        // ExecutionException, which fails the test.
        for (java.util.concurrent.Future<Boolean> each : kept)
            assertTrue(each.get());
        threads.shutdown();
    }

    /** The dashboard as the launcher leaves it, with its accounts screen. */
    static app.accountdetails.transactions.AccountDetailsFragment accountsScreen() throws Exception {
        // The extra makes the dashboard start as it does when opened as the app's first screen.
        Intent open = new Intent(App.instance, DashboardActivity.class).putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
        // setup() takes the activity through create, start and resume, so its fragments begin
        // loading.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
        // The fragment is added later than setup, so this waits for it under the tag the dashboard
        // gives it, which is the fragment's class name.
        assertTrue(until(() -> dashboard.getSupportFragmentManager().findFragmentByTag(app.accountdetails.transactions.AccountDetailsFragment.class.getName()) != null));
        // Same lookup as the wait above. It cannot be null here, because the wait has succeeded.
        return (app.accountdetails.transactions.AccountDetailsFragment) dashboard.getSupportFragmentManager().findFragmentByTag(app.accountdetails.transactions.AccountDetailsFragment.class.getName());
    }

    /** Runs the main looper (and its clock) until the condition holds or ten seconds have passed. */
    static boolean until(java.util.function.BooleanSupplier condition) throws Exception {
        // The condition is checked before each pump: up to 300 checks, with one StartTest.pump
        // after each failed check, and then false.
        for (int i = 0; i < 300; i++, StartTest.pump())
            if (condition.getAsBoolean()) return true;
        return false;
    }

    /** Scrolls the transactions to their end, as the user does, until the shown rows number n. */
    static boolean rows(app.accountdetails.transactions.AccountDetailsFragment f, int n) throws Exception {
        // Every check scrolls to the last row again, since reaching the end may lead the list to
        // load more. The count must equal n exactly, so too many rows also ends in a timeout.
        return until(() -> {
            f.transactionsList.setSelection(f.transactionsList.getCount() - 1);
            return f.transactionAdapter.items.size() == n;
        });
    }

    /** The listed transactions, after a scroll to their end. */
    static List<Transaction> rowsOf(app.accountdetails.transactions.AccountDetailsFragment f) {
        // Scrolls once and does not pump, so the list returned holds only the rows loaded by then.
        // Callers such as until wrap it to wait for more.
        f.transactionsList.setSelection(f.transactionsList.getCount() - 1);
        return (List<Transaction>) f.transactionAdapter.items;
    }

    /** The row of the transaction with this description. */
    static View row(app.accountdetails.transactions.AccountDetailsFragment f, String description) {
        // Takes the first row whose description matches. It is built fresh through the adapter's
        // getView, not taken from the screen, so clicks on it go to the adapter's own handlers.
        for (int i = 0; i < f.transactionAdapter.items.size(); i++)
            if (description.equals(((Transaction) f.transactionAdapter.items.get(i)).getDescription()))
                return f.transactionAdapter.getView(i, null, f.transactionsList);
        // A missing description fails the test here instead of returning null.
        throw new AssertionError("no row " + description);
    }

    /** Opens a row's menu and taps the entry with this title. */
    static void menu(View row, String title) throws Exception {
        // The row's options button opens a popup, and Robolectric records it as the latest one.
        row.findViewById(R.id.options_button).performClick();
        // Uses the most recent popup, so this only works when the click above actually opened one.
        android.view.Menu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Titles must match exactly, case included.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                // The MenuItem interface has no public way to perform an item, so this calls the
                // no-argument invoke method of the item's class by reflection, which runs the item
                // as a tap would.
                menu.getItem(i).getClass().getMethod("invoke").invoke(menu.getItem(i));
                // One pump lets the item's handler run whatever it posts to the main looper before
                // the caller goes on.
                StartTest.pump();
                return;
            }
        // Fails with the missing title when no item matches.
        throw new AssertionError("no menu entry " + title);
    }

    /** Job 14: the type rows read their types alone; a type filter turned off again lists all rows; a filter by amount lists its rows; another account and back shows all of Checking again; a row marked attended is saved. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h1600dp")
    public void job14_filterSwitchBackAndMarkAttended() throws Exception {
        // The screen is tall (w400dp-h1600dp) so more rows fit before scrolling.
        app.accountdetails.transactions.AccountDetailsFragment f = accountsScreen();
        // Checking starts with five rows.
        assertTrue(rows(f, 5));
        View filter = openFilter(f);
        // The choice rows sit inside the type group's details container, and the click below
        // reaches them through it.
        android.view.ViewGroup types = filter.findViewById(R.id.grp_type).findViewById(R.id.grp_details);
        // Switching the type filter on shows its choices, which the next assertion reads.
        filter.findViewById(R.id.grp_type).findViewById(R.id.btn_checkbox_or_switch).performClick();
        // The group's texts must be exactly the title and the two choices, with no other label on
        // the choice rows.
        assertEquals(List.of("Type", "Debits", "Credits"), StartTest.texts(filter.findViewById(R.id.grp_type), new ArrayList<>()));
        // Clicks the Credits choice by its label, so reordering the choices does not change what
        // is picked.
        for (int i = 0; i < types.getChildCount(); i++)
            if ("Credits".equals(((TextView) types.getChildAt(i).findViewById(R.id.txt_description)).getText().toString()))
                types.getChildAt(i).performClick();
        // Applying the filter leaves three of the five rows.
        filter.findViewById(R.id.action_button).performClick();
        assertTrue(rows(f, 3));
        filter = openFilter(f); // the type filter turned off again lists all of Checking
        // The same switch click as before turns the type filter off again.
        filter.findViewById(R.id.grp_type).findViewById(R.id.btn_checkbox_or_switch).performClick();
        filter.findViewById(R.id.action_button).performClick();
        assertTrue(rows(f, 5));
        // The amount filter goes on in a new dialog, with no type filter set.
        filter = openFilter(f);
        View amounts = filter.findViewById(R.id.grp_amount_range);
        // The range fields only count once the amount switch is on.
        amounts.findViewById(R.id.btn_checkbox_or_switch).performClick();
        ((TextView) amounts.findViewById(R.id.grp_amount_lo).findViewById(R.id.txt_value)).setText("1000");
        ((TextView) amounts.findViewById(R.id.grp_amount_hi).findViewById(R.id.txt_value)).setText("5000");
        // A range of 1000 to 5000 leaves three rows.
        filter.findViewById(R.id.action_button).performClick();
        assertTrue(rows(f, 3));
        ((android.view.ViewGroup) f.getView().findViewById(R.id.list_of_accounts_layout)).getChildAt(1).performClick();
        assertTrue(until(() -> "1000123457".equals(f.selectedAccount.getAccountNumber())));
        ((android.view.ViewGroup) f.getView().findViewById(R.id.list_of_accounts_layout)).getChildAt(0).performClick();
        assertTrue(rows(f, 5));

        // row builds a fresh view, and its mark_attended control selects the transaction in the
        // adapter.
        View payroll = row(f, "Payroll");
        payroll.findViewById(R.id.mark_attended).performClick();
        // The save button is on the fragment, not on the row, and it saves everything selected.
        f.getView().findViewById(R.id.mark_attended_save_button).performClick();
        // The selection empties once the save has gone through.
        assertTrue(until(() -> f.transactionAdapter.selectedTransactions.isEmpty()));
        // Reloads from the server: Payroll must now be attended and every other row not attended,
        // so saving marks only the chosen transaction.
        for (Transaction t : transactions(null))
            assertEquals("Payroll".equals(t.getDescription()), t.isAttended());
    }

    /**
     * Opens the filter dialog and returns its window's root view, where callers look up the filter
     * groups.
     */
    static View openFilter(app.accountdetails.transactions.AccountDetailsFragment f) throws InterruptedException {
        f.filterButton.performClick();
        // A single pump is all the dialog fragment gets to appear. If it is not shown by then, the
        // tag lookup gives null and the call throws.
        StartTest.pump();
        return ((androidx.fragment.app.DialogFragment) f.getFragmentManager().findFragmentByTag("filter_dialog")).getDialog().getWindow().getDecorView();
    }

    /** Job 15: "See details" of Savings, the settings icon, a new nickname saved. */
    @Test
    public void job15_renameFromAccountDetails() throws Exception {
        app.accountdetails.transactions.AccountDetailsFragment f = accountsScreen();
        // The savings account is the second entry in the accounts list.
        View savings = ((android.view.ViewGroup) f.getView().findViewById(R.id.list_of_accounts_layout)).getChildAt(1);
        menu(savings, "See details");
        // The next activity the application started is the details screen, and StartTest.open
        // brings it up so its views can be used.
        com.dortevik.app.accountdetails.activity.AccountDetails details = (com.dortevik.app.accountdetails.activity.AccountDetails) StartTest.open(org.robolectric.Shadows.shadowOf(App.instance).getNextStartedActivity());
        details.extendedDetailsView.findViewById(R.id.img_account_settings).performClick();
        // The pump lets the preferences dialog fragment attach before it is looked up by its TAG.
        StartTest.pump();
        View dialog = details.getSupportFragmentManager().findFragmentByTag(app.dorvonor.dialog.AccountPreferenceDialog.TAG).getView();
        // The text field sits inside the nickname group's layout_wrapper.
        com.google.android.material.textfield.TextInputLayout nickname = dialog.findViewById(R.id.account_nickname).findViewById(R.id.layout_wrapper);
        nickname.getEditText().setText("Rainy Day");
        dialog.findViewById(R.id.save).performClick();
        // Waits for the confirmation to show anywhere in the details window.
        assertTrue(until(() -> StartTest.texts(details.getWindow().getDecorView(), new ArrayList<>()).contains("Account preference saved")));
        // Loads the accounts again, so the name is read from the server's answer and not from what
        // the screen has stored.
        ok(new AccountsRequest().call());
        assertEquals("Rainy Day", account("1000123457").getName());
    }

    /** The external transfer form's account list: a row reused for an account the bank sends with no nickname shows none. */
    @Test
    public void accountSpinnerRowReusedForAccountWithoutNickname() throws Exception {
        // The second account in the JSON has no nickname key at all.
        app.payments.model.transfer.Transfer page = d.y.AppUtils.parseAccountList(new org.json.JSONObject("{\"transfers\":[],\"history\":[],\"accounts\":["
            + "{\"accountnumber\":\"1000123456\",\"nickname\":\"Everyday Checking\",\"accountIDFormatted\":\"x3456\",\"status\":\"Active\"},"
            + "{\"accountnumber\":\"1000123458\",\"accountIDFormatted\":\"x3458\",\"status\":\"Active\"}]}"));
        app.ui.spinner.items.AccountSpinnerItem rows = new app.ui.spinner.items.AccountSpinnerItem();
        View row = rows.createView(App.instance, new android.widget.FrameLayout(App.instance));
        // Binds the account with a nickname first, so the row holds its text before it is reused.
        rows.bind(page.recipients.get(0), row);
        rows.bind(page.recipients.get(1), row); // the drop-down list hands the same row back for the next account
        // Only the masked number may remain, which means binding an account without a nickname
        // must clear the nickname text left by the earlier bind.
        assertEquals(List.of("x3458"), StartTest.texts(row, new ArrayList<>()));
    }

    /** Job 16: the camera stays shut while refused; a receipt picked from the gallery is attached, then reviewed and removed from its viewer. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h1600dp")
    public void job16_attachReviewRemoveReceipt() throws Exception {
        app.accountdetails.transactions.AccountDetailsFragment f = accountsScreen();
        assertTrue(rows(f, 5));
        // Take photo with the camera refused before (its rationale due): storage is asked alone, and granting it leaves the camera shut.
        org.robolectric.Shadows.shadowOf(App.instance).denyPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks camera as refused before, so the app should show its rationale.
        org.robolectric.Shadows.shadowOf(App.instance.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA, true);
        menu(row(f, "Grocery Market"), "Attach image");
        ((androidx.fragment.app.DialogFragment) f.getFragmentManager().findFragmentByTag("app.dialog.EventDialogFragment.0")).getDialog().findViewById(R.id.choose_camera).performClick();
        StartTest.pump();
        // Reads the last permission request the activity made.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest ask = org.robolectric.Shadows.shadowOf(f.getActivity()).getLastRequestedPermission();
        // Only write storage is requested, so the refused camera is not asked for again in the
        // same request.
        assertEquals(java.util.Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), java.util.Arrays.asList(ask.requestedPermissions));
        while (org.robolectric.Shadows.shadowOf(f.getActivity()).getNextStartedActivityForResult() != null) { } // the system's permission dialog
        org.robolectric.Shadows.shadowOf(App.instance).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grants the request by handing the activity the result the system would deliver, using
        // the same request code and permissions.
        f.getActivity().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        // Nothing is started after the grant, so the camera stays closed while camera permission
        // is refused.
        assertNull(org.robolectric.Shadows.shadowOf(f.getActivity()).getNextStartedActivityForResult());
        // Gallery picks need read and write storage, and both are granted here.
        org.robolectric.Shadows.shadowOf(App.instance).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = openGallery(f, "Grocery Market");
        java.io.File picture = new java.io.File(App.instance.getCacheDir(), "receipt.png");
        // try-with-resources closes the stream before the result below arrives, so the full 40 by
        // 30 PNG is on disk when the app reads it.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked file as a file URI through the same intent the screen started for
        // its result.
        org.robolectric.Shadows.shadowOf(f.getActivity()).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        // Passes once the Grocery Market row reports an attached image after the upload.
        assertTrue(until(() -> rowsOf(f).stream().anyMatch(t -> "Grocery Market".equals(t.getDescription()) && t.hasImage())));

        menu(row(f, "Grocery Market"), "Review attached image");
        // A one-element array lets the lambda below store the intent it finds.
        Intent[] viewer = new Intent[1];
        // Skips started intents that have no component, and waits for one naming the image viewer.
        assertTrue(until(() -> (viewer[0] = org.robolectric.Shadows.shadowOf(App.instance).getNextStartedActivity()) != null && viewer[0].getComponent() != null));
        android.app.Activity image = StartTest.open(viewer[0]);
        // the viewer's own label, not the form's default "Cancel", names what the button does
        assertEquals("Remove", ((android.widget.TextView) image.findViewById(R.id.delete_image_btn)).getText().toString());
        // Removing the image closes the viewer.
        image.findViewById(R.id.delete_image_btn).performClick();
        assertTrue(until(image::isFinishing));
        // A text result of true reports the removal as done.
        assertEquals("true", org.robolectric.Shadows.shadowOf(image).getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
        // from a viewer opened before, the removal is refused, and the bank's text goes back to the accounts screen
        android.app.Activity stale = StartTest.open(viewer[0]);
        stale.findViewById(R.id.delete_image_btn).performClick();
        assertTrue(until(stale::isFinishing));
        // This time the result is false, and the message extra carries the server's text back.
        assertEquals("false", org.robolectric.Shadows.shadowOf(stale).getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(org.robolectric.Shadows.shadowOf(stale).getResultIntent().getStringExtra("com.dortevik.extra.MESSAGE_FROM_SAMI"));
    }

    /** Job 16: a receipt picked through a document picker, whose answer has no file path, is read from the picker and attached. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h1600dp")
    public void job16_attachReceiptFromDocumentPicker() throws Exception {
        app.accountdetails.transactions.AccountDetailsFragment f = accountsScreen();
        assertTrue(rows(f, 5));
        // Permissions are granted up front, so this path never asks.
        org.robolectric.Shadows.shadowOf(App.instance).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = openGallery(f, "Opening deposit");
        // The content URI comes from documentPickerPhoto, whose cursor has no file path column, so
        // the app has to read the bytes through the content resolver.
        org.robolectric.Shadows.shadowOf(f.getActivity()).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, new Intent().setData(documentPickerPhoto()));
        assertTrue(until(() -> rowsOf(f).stream().anyMatch(t -> "Opening deposit".equals(t.getDescription()) && t.hasImage())));
    }

    /** Taps the row's Attach image, then the gallery; returns the picker the screen started. */
    static org.robolectric.shadows.ShadowActivity.IntentForResult openGallery(app.accountdetails.transactions.AccountDetailsFragment f, String description) throws Exception {
        // Same attach dialog and tag as job16, with the gallery choice picked instead of the
        // camera.
        menu(row(f, description), "Attach image");
        ((androidx.fragment.app.DialogFragment) f.getFragmentManager().findFragmentByTag("app.dialog.EventDialogFragment.0")).getDialog().findViewById(R.id.choose_from_gallery).performClick();
        // One pump lets the click start the picker.
        StartTest.pump();
        // Returns the intent started for a result and removes it from the shadow's queue. Null if
        // nothing was started.
        return org.robolectric.Shadows.shadowOf(f.getActivity()).getNextStartedActivityForResult();
    }

    /** A document picker's answer: a photo named receipt.jpg, whose query has its name and no file path column. */
    static android.net.Uri documentPickerPhoto() {
        // A content URI with no file behind it; only the shadowed resolver can answer for it.
        android.net.Uri picked = android.net.Uri.parse("content://com.example.documents/document/image%3A7");
        org.robolectric.fakes.RoboCursor named = new org.robolectric.fakes.RoboCursor();
        // The cursor has the display name column only, so a lookup of any file path column finds
        // nothing.
        named.setColumnNames(java.util.Arrays.asList(android.provider.OpenableColumns.DISPLAY_NAME));
        named.setResults(new Object[][] {{"receipt.jpg"}});
        // Queries for this exact URI return the one-row cursor.
        org.robolectric.Shadows.shadowOf(App.instance.getContentResolver()).setCursor(picked, named);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A 40 by 30 JPEG at quality 90, encoded into memory.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Each open gets a new stream over the same bytes, so a second read starts from the
        // beginning again.
        org.robolectric.Shadows.shadowOf(App.instance.getContentResolver()).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        return picked;
    }

    /** Job 17: the rows bind with check images on, the cleared check's menu opens its front and back images, and a tap flips to the back. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h1600dp")
    public void job17_checkImagesFromRowMenu() throws Exception {
        app.accountdetails.transactions.AccountDetailsFragment f = accountsScreen();
        assertTrue(rows(f, 5));
        // The cleared check row's menu has the check image entry.
        menu(row(f, "Rent"), "Review check image");
        android.app.Activity check = StartTest.open(org.robolectric.Shadows.shadowOf(App.instance).getNextStartedActivity());
        // Waits for the back image, which loads after the activity opens.
        assertTrue(until(() -> ((android.widget.ImageView) check.findViewById(R.id.check_image_back)).getDrawable() != null));
        // The front and back bitmaps must differ, so the two sides are fetched as separate images.
        assertFalse(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) check.findViewById(R.id.check_image_front)).getDrawable()).getBitmap()
            .sameAs(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) check.findViewById(R.id.check_image_back)).getDrawable()).getBitmap()));
        android.widget.ViewFlipper flipper = check.findViewById(R.id.view_flipper);
        // A tap on the flipper moves it from the front to the back.
        flipper.performClick();
        assertEquals(R.id.check_image_back, flipper.getCurrentView().getId());
    }

    @Test
    public void job18_statementsListAndPdf() throws Exception {
        // Lists CHECKING's statements. The response bundle carries them under the
        // STATEMENT_ACCOUNT key.
        BaseResponse list = ok(new StatementRequest(CHECKING).call());
        app.payments.model.message.StatementAccount account = (app.payments.model.message.StatementAccount) list.getBundle().getSerializable("com.dortevik.intent.extra.STATEMENT_ACCOUNT");
        assertEquals(3, account.attachments.size());
        // Starts empty, and StatementTask fills it with the downloaded attachment.
        ObjectKey<app.payments.model.message.Attachment> pdf = new ObjectKey<>(null);
        ok(new StatementTask(pdf, account.attachments.get(0).getId(), CHECKING).call());
        // A PDF file starts with the bytes %PDF, so the first five bytes show that the server sent
        // a PDF.
        assertTrue(new String(pdf.get().data, 0, 5).startsWith("%PDF"));

        // From the statements screen: the first statement is saved to Downloads and handed to a PDF viewer.
        // (On a device the public Downloads folder lies under the external storage root.)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
            .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Grants the storage permissions after the activity exists, on its application, before the
        // statements screen saves anything.
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host =
            Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        org.robolectric.Shadows.shadowOf(host.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Opens the statements screen the same way a springboard button tap does.
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_statements);
        // Waits for the grouped list and its adapter, with at least one group.
        assertTrue(BankTestSupport.waitFor(() -> host.findViewById(R.id.groupings_listview) != null
            && ((android.widget.ExpandableListView) host.findViewById(R.id.groupings_listview)).getExpandableListAdapter() != null
            && ((android.widget.ExpandableListView) host.findViewById(R.id.groupings_listview)).getExpandableListAdapter().getGroupCount() > 0));
        android.widget.ExpandableListView groups = host.findViewById(R.id.groupings_listview);
        groups.expandGroup(0);
        // Turns group 0, child 0 into the flat list position that performItemClick needs.
        int first = groups.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(0, 0));
        // A null view is passed; the click goes to the list's listener with that position and id.
        groups.performItemClick(null, first, groups.getItemIdAtPosition(first));
        assertTrue(BankTestSupport.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected text is read from the app's resources, so the check does not depend on the
        // wording.
        String noViewer = ResourceProvider.instance.getText(R.string.alias_statements_usrmsgnoviewer_txt);
        // The test expects the no-viewer message in the latest dialog.
        assertTrue(BankTestSupport.waitFor(() -> StartTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
            new ArrayList<>()).contains(noViewer)));
    }

    /** Job 19: the accounts screen's dashboard button opens the bank's cards; the balances card loads with the session, which shows the balances. */
    @Test
    public void job19_smartDashboardCards() throws Exception {
        app.accountdetails.transactions.AccountDetailsFragment f = accountsScreen();
        // The floating button starts the dashboard cards activity.
        f.getView().findViewById(R.id.floating_action_button).performClick();
        Intent[] open = new Intent[1];
        // The array keeps the started intent found inside the lambda.
        assertTrue(until(() -> (open[0] = org.robolectric.Shadows.shadowOf(App.instance).getNextStartedActivity()) != null));
        com.dortevik.app.smartdashboard.SmartDashboardActivity cards = (com.dortevik.app.smartdashboard.SmartDashboardActivity) StartTest.open(open[0]);
        // The first card's WebView, and the last URL it loaded.
        String card = org.robolectric.Shadows.shadowOf((android.webkit.WebView) cards.widgetList.getChildAt(0).findViewById(R.id.content)).getLastLoadedUrl();
        // The card's URL is the server base plus the balances path, with the current session text
        // as a query parameter.
        assertEquals(BankTestSupport.server().base() + "/web/widget/balances?session=" + AppGlobals.config.session.text, card);
        // Fetches the same URL outside the app to check that the page lists Checking with its
        // formatted balance.
        try (java.io.InputStream page = new java.net.URL(card).openStream()) {
            assertTrue(new String(page.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("Everyday Checking x3456</td><td>$2,450.00"));
        }
    }

    /** Job 21: the menu's "Open an Account" shows the bank's answer; "Open an Account Online" posts its page a token the bank issued for it. */
    @Test
    @org.robolectric.annotation.Config(shadows = TransfersJobsTest.PostedWebView.class)
    public void job21_newAccount() throws Exception {
        // The host's springboard handler opens menu entries without going through the dashboard.
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_new_account);
        String received = "Your request for a new account was received. We will e-mail you the next steps.";
        // The server's confirmation text must show on the host.
        assertTrue(StartTest.waitForTexts(host, received).contains(received));
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_sso_new_account);
        com.dortevik.app.sso.SsoWebViewActivity screen = (com.dortevik.app.sso.SsoWebViewActivity) StartTest.open(org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
        // The PostedWebView shadow, set by the Config above, records what the activity posts to
        // its WebView.
        TransfersJobsTest.PostedWebView posted = org.robolectric.shadow.api.Shadow.extract(screen.webView);
        // Waits until the page has been posted to.
        assertTrue(until(() -> posted.url != null));
        // Posting the same data to the same URL must return the new-account page, so the posted
        // token is one the server accepts.
        assertTrue(TransfersJobsTest.post(posted.url, posted.data).contains("<h1>newaccount</h1>"));
    }

    @Test
    public void job22_rewardsSummary() {
        RewardsActivity rewards = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        // The server's reward level.
        assertEquals("Gold", ((TextView) rewards.findViewById(R.id.level_achieved)).getText().toString());
        java.time.LocalDate today = java.time.LocalDate.now(); // the bank closes statements at month end
        // The countdown is the number of days left in the month: on day 10 of a 31-day month it
        // reads 21, and on the last day 0.
        assertEquals(String.valueOf(today.lengthOfMonth() - today.getDayOfMonth()), ((TextView) rewards.findViewById(R.id.countdown_text)).getText().toString());
        // The ACH block's texts in order: label, heading, count.
        assertEquals(List.of("ACH transactions", "Current count", "1 of 1"), StartTest.texts(rewards.findViewById(R.id.ach_count_layout), new ArrayList<>()));
    }

    /** The dashboard's side menu: the entries the CMS places, by section; an entry opens its screen through SpringboardClickHandler. */
    @Test
    public void dashboardSideMenu() throws Exception {
        Intent open = new Intent(App.instance, DashboardActivity.class).putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
        // The dashboard's side menu, built from the CMS entries.
        ListView menu = dashboard.dashboardMenuList;
        List<String> titles = new ArrayList<>();
        int transfersAt = -1;
        // Builds every row through the adapter's getView, so rows are read whether or not they are
        // on screen.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            // Keeps the position of the row whose id is btn_transfers. It stays -1 if no row has
            // that id.
            transfersAt = row.getId() == R.id.btn_transfers ? i : transfersAt;
        }
        // The full title list, section headings included, in the adapter's order.
        assertEquals(List.of("Accounts", "My Accounts", "Statements", "Credit Score", "Move Money", "Transfers", "Bill Pay", "Deposit a Check",
            "Pay a Customer", "Send Money", "Loan Payments", "External Transfers", "Send and Request Money", "Services", "Cards",
            "Secure Messages", "Reorder Checks", "Approvals", "Check Status", "Check Withdrawal", "Bill Pay Services",
            "Picture Bill Pay", "Bill Pay Online", "Rewards", "Offers", "My Rewards", "Points Activity",
            "Program Info", "Account Rewards", "Business", "Business Payments", "Payment Approvals", "Mobile Users", "Merchant Payments",
            "Positive pay", "Originate Payments", "More Services", "Open an Account", "Open an Account Online", "External Accounts Online",
            "Automated Savings", "Money Management", "Budgeting", "Bazing", "Link 1", "Link 2", "Link 3", "Forms", "Form 1", "Form 2", "Form 3",
            "Form 4", "Form 5", "Form 6"), titles);
        int at = transfersAt;
        // A click on the Transfers row's position goes through the list's item click handling.
        menu.performItemClick(menu.getAdapter().getView(at, null, menu), at, menu.getAdapter().getItemId(at));
        // The transfers fragment appears under its TAG once the click has been handled.
        assertTrue(BankTestSupport.waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag(app.transfer.TransferFragment.TAG) != null));
    }

    /** The dashboard's side menu sliding shut: a tap on the dimmed screen beside it, at the height of its marketing carousel, goes to the menu's layout, not through it. */
    @Test
    public void dashboardSideMenuClosingTapBeside() throws Exception {
        Intent open = new Intent(App.instance, DashboardActivity.class).putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
        View drawer = dashboard.findViewById(R.id.left_drawer), carousel = dashboard.findViewById(R.id.marketing_message_container);
        // Opens the drawer at once, with no animation.
        dashboard.drawerLayout.openDrawer(android.view.Gravity.START, false);
        StartTest.pump();
        // Starts an animated close, which leaves the drawer partly open.
        dashboard.drawerLayout.closeDrawer(android.view.Gravity.START, true);
        // Moves the clock on 60 ms, part of the way through the close.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(60));
        // One computeScroll moves the animation forward to the new time.
        dashboard.drawerLayout.computeScroll(); // the frame the host draws
        // A point 20 px to the right of the drawer's edge, halfway down the carousel.
        int x = drawer.getRight() + 20, y = carousel.getTop() + carousel.getHeight() / 2;
        // The drawer must still count as open, and the point must lie inside the carousel that is
        // showing.
        assertTrue(dashboard.drawerLayout.isDrawerOpen(android.view.Gravity.START) && carousel.isShown() && x < carousel.getWidth());
        // A single ACTION_DOWN at that point.
        android.view.MotionEvent tap = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        // The drawer layout must take the tap itself instead of letting it through to the carousel
        // underneath.
        assertTrue(dashboard.drawerLayout.onInterceptTouchEvent(tap));
    }

    /** Job 20: the side menu's credit score entry shows the score and its reasons without an error; after an opt-out the score is no longer given. */
    @Test
    public void job20_ficoScreen() throws Exception {
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        // Opens the credit score screen through the springboard.
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_fico);
        // Waits for the score text 742.
        assertTrue(BankTestSupport.waitFor(() -> host.findViewById(R.id.fico_text1) != null && "742".contentEquals(((TextView) host.findViewById(R.id.fico_text1)).getText())));
        // The server sends two reasons for the score.
        assertEquals(2, ((android.view.ViewGroup) host.findViewById(R.id.fico_factors_list_ll)).getChildCount());
        // No error dialog was shown during loading.
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("errorDialogFragment"));
        ok(new FicoScoreOptOutRequest().call());
        // After the opt-out, a new score request comes back as not successful.
        assertFalse(new FicoScoreRequest().call().isSuccess());
    }

    /** Job 20: a PDF link on the score's education page, with no app on the phone to open it, is ignored. */
    @Test
    public void job20_educationPagePdfLinkWithoutViewer() throws Exception {
        com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity host = Robolectric.buildActivity(com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_fico);
        assertTrue(BankTestSupport.waitFor(() -> host.findViewById(R.id.fico_text1) != null && "742".contentEquals(((TextView) host.findViewById(R.id.fico_text1)).getText())));
        // The first education link opens a web page activity.
        host.findViewById(R.id.fico_education_1_textView).performClick();
        com.dortevik.app.web.WebViewActivity page = (com.dortevik.app.web.WebViewActivity) StartTest.open(org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
        // After this, starting an activity that no app handles throws ActivityNotFoundException
        // instead of being recorded.
        org.robolectric.Shadows.shadowOf(App.instance).checkActivities(true); // no app on the phone opens the link
        // The test passes only if handling the PDF link throws nothing. The return value is not
        // checked.
        org.robolectric.Shadows.shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://fi.example/docs/score-guide.pdf");
    }

    /** A remote image that fails to load (a broken address) is asked for once, not again and again. */
    @Test
    public void brokenRemoteImageNotReloaded() throws Exception {
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        // Port 0 lets the system choose a free local port.
        com.sun.net.httpserver.HttpServer images = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Counts every request and answers 404 with no body.
        images.createContext("/", x -> { asked.incrementAndGet(); x.sendResponseHeaders(404, -1); x.close(); });
        images.start();
        // The image key now points at the failing address.
        ResourceProvider.instance.samiResources.uris.put("broken_img", android.net.Uri.parse("http://127.0.0.1:" + images.getAddress().getPort() + "/broken.png"));
        android.widget.ImageView image = new android.widget.ImageView(App.instance);
        // Gives the view a fixed size of 40 by 40.
        image.setLayoutParams(new android.view.ViewGroup.LayoutParams(40, 40));
        new app.ui.image.DrawableLoader().loadImage(image, "broken_img");
        // The first request has to arrive.
        assertTrue(BankTestSupport.waitFor(() -> asked.get() > 0));
        // A second request must never arrive, so this wait runs until waitFor's limit before the
        // test continues.
        assertFalse(BankTestSupport.waitFor(() -> asked.get() > 1));
        images.stop(0);
    }
}
