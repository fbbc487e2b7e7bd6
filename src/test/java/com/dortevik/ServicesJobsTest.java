/*
 * Robolectric tests that drive the card, deposit, check, alert, text-banking, location, store,
 * contact and loyalty screens against the bank server, then read the server's state back through
 * direct request calls to confirm what each screen saved. Before every test, signIn() routes,
 * opens a session and loads the accounts, so most tests start signed in. Small helpers fetch fresh
 * server data (cards(), legacyCard(), alertContacts(), alerts(), textBanking()), walk view trees
 * (rowWithText, edits, names, row) and open the activity a screen started last (next).
 * Asynchronous work is awaited with BankTestSupport.waitFor polls, and several tests put server
 * state back at their end so later tests see the same starting point.
 */
package com.dortevik;

import static com.dortevik.BankTestSupport.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;


import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.pioneer.R;
import app.telvilia.TelviLiaInfoFragment;
import app.api.request.CheckStatusRequest;
import app.json.parsers.ResponseParser;
import org.json.JSONObject;
import java.io.ByteArrayOutputStream;
import app.account.model.Account;
import app.alerts.Alert;
import app.alerts.AlertChannel;
import app.alerts.AlertRecipient;
import app.api.request.RemoteDepositRequest;
import app.cards.controls2.CardAmountControl;
import app.cards.controls2.CardBooleanControl;
import app.cards.controls2.CardBooleanAmountControl;
import app.cards.controls2.CardControl;
import app.payments.model.transaction.Transaction;
import app.res.Analytics;
import app.payments.model.offer.Catalog;
import app.payments.model.offer.ContactMedia;
import app.payments.model.offer.LocationList;
import app.payments.model.offer.Section;
import e.g.f.l.language.LanguageSelection;
import api.response.BaseResponse;
import api.response.ListResponse;
import api.response.ValueResponse;
import app.alias.ResourceProvider;
import app.api.request.CreateSessionTask;
import app.api.request.FetchRouteInfoTask;
import app.payments.model.prompt.ImageBundle;
import app.account.offer.Offer;
import app.account.reward.Reward;
import app.account.reward.RewardCatalog;
import app.api.request.AccountsRequest;
import app.api.request.AlertsContactInfoRequest;
import app.api.request.AlertsRequest;
import app.api.request.BankCardsRequest;
import app.api.request.CardEnableRequest;
import app.api.request.CardListRequest;
import app.api.request.CardUpdateRequest;
import app.api.request.CustomAccountsRequest;
import app.api.request.DorvoNorSettingsRequest;
import app.api.request.FavoriteLocationRequest;
import app.api.request.GetContactMedias;
import app.api.request.MarketingConfigRequest;
import app.api.request.LoyaltyDataRequest;
import app.api.request.LoyaltyLoginTask;
import app.api.request.LoyaltyRewardsRequest;
import app.api.request.NearbyLocationsRequest;
import app.api.request.RdcsListRequest;
import app.api.request.RedeemRewardTask;
import app.api.request.StoreLocator;
import app.alerts.AlertType;
import app.cards.controls2.CardInfo;
import app.core.AppGlobals;
import app.locator.Branch;
import app.payments.model.mailbox.MailboxList;
import app.cards.list.CardViewHolder;
import app.ui.imageinput.ImageInputFragment;
import com.dortevik.app.deposits.activity.ConfirmDepositActivity;
import com.dortevik.app.deposits.activity.CreateDepositActivity;
import java.util.Arrays;
import app.deposit.capture.CaptureIntentFactory;
import com.dortevik.app.check.CameraPreview;
import com.dortevik.app.vertifi.activity.VertifiCameraActivity;
import com.dortevik.app.vertifi.activity.VertifiCameraInstructionActivity;
import com.dortevik.app.vertifi.view.VertifiCameraOverlay;
import android.content.DialogInterface;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import java.util.ArrayList;
import app.api.request.ToggleCardCategoryFilterRequest;
import app.cards.controls.CardControlsActivity;
import app.dialog.AlertDialogFragment;
import app.payments.model.mailbox.Label;
import app.payments.model.mailbox.Mailbox;
import com.dortevik.app.cards_legacy.activity.LegacyCardsMerchantControlsActivity;
import com.dortevik.app.cards_legacy.activity.LegacyCardsTransactionControlsActivity;
import com.dortevik.app.cards_legacy.activity.LegacyCardsSpendingLimitActivity;

/** The card, deposit, check, alert, text-banking, location, contact and loyalty jobs (50-69). */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    /** Routes as SplashScreen does (the routing request alone sets no service URIs), signs in, loads the accounts. */
    @Before
    public void signIn() throws Exception {
        // Runs before every @Test, so tests share one signed-in starting state; tests that need
        // the server started differently (legacy cards, an unregistered loyalty customer) route
        // again themselves after this.
        BankTestSupport.route();
        // The session is opened with the shared test user and password; the trailing four
        // arguments are left null.
        ok(new CreateSessionTask(BankTestSupport.USER, BankTestSupport.PASSWORD, null, null, null, null).call());
        // Loads the accounts once per test, ahead of any screen the test opens.
        ok(new AccountsRequest().call());
    }


    /**
     * Full number of the debit card, sent to the category filter requests; its last four digits,
     * 1111, are what the legacy list shows as "Debit Card x1111".
     */
    static final String DEBIT_CARD = "4111111111111111";

    /**
     * The cast is unchecked because call() is declared with a general response type; the request
     * for the card list answers with a ListResponse of CardInfo.
     */
    @SuppressWarnings("unchecked")
    private static List<CardInfo> cards() throws Exception {
        // Each call sends a new CardListRequest, so the result reflects what the server holds
        // right now; this is why the waits below poll it over and over rather than reading it
        // once.
        ListResponse<CardInfo> response = (ListResponse<CardInfo>) new CardListRequest().call();
        ok(response);
        return response.items;
    }

    /** The amount limit, inside the limit switch. */
    private static CardControl<CardAmountControl> limit(CardInfo card) {
        // Group 2 holds a switch that wraps an amount; .control is the amount inside it. For
        // example, after the details screen saves 750, limit(card).value.amount compares equal to
        // 750.
        return ((CardBooleanAmountControl) control(card, 2).value).control;
    }

    /** The one control in a card's grid group. */
    private static CardControl<?> control(CardInfo card, int group) {
        // The group's value is a CardGroupControl whose first control is taken; an empty group
        // would throw IndexOutOfBoundsException here.
        return ((app.cards.controls2.CardGroupControl) card.controls.get(group).value).controls.get(0);
    }

    /** Job 50: the slider shows each card's picture from the card-image service; a card turned off in the slider shows as off in the list too, whose menu then offers to turn it on. */
    @Test
    public void cardsTurnOffInSliderShowsInList() throws Exception {
        app.cards.CardRepository.instance = null; // no cards loaded yet, as after sign-in
        // The FragmentToLaunch extra tells AuxiliaryBaseActivity which fragment to host; the same
        // extra opens the alerts, personalize, offers and rewards screens further down.
        Intent open = new Intent(App.instance, AuxiliaryBaseActivity.class).putExtra("FragmentToLaunch", app.cards.CardsFragment.TAG);
        AuxiliaryBaseActivity activity = Robolectric.buildActivity(AuxiliaryBaseActivity.class, open).setup().get();
        RecyclerView slider = activity.findViewById(R.id.cardSelector);
        RecyclerView list = activity.findViewById(R.id.cards_recycler_view);
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid out that
        // row, so the wait also needs the slider's first holder, not only two items in each
        // adapter.
        assertTrue(BankTestSupport.waitFor(() -> slider.getAdapter().getItemCount() == 2 && list.getAdapter().getItemCount() == 2
            && slider.findViewHolderForAdapterPosition(0) != null));
        // The card is read from the slider's holder once; its frontImage changes in place when the
        // picture arrives, so the next wait polls that same object.
        app.cards.BankCard first = ((app.cards.CardSliderAdapter.CardSliderViewHolder) slider.findViewHolderForAdapterPosition(0)).card;
        assertTrue(BankTestSupport.waitFor(() -> first.frontImage instanceof android.graphics.drawable.BitmapDrawable)); // not the placeholder
        // No dialog fragment may exist before the tap, so the ResultDialog the wait finds
        // afterwards can only have come from the tap; a stray one fails with its arguments as the
        // message.
        for (Fragment screen : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment part : screen.getChildFragmentManager().getFragments()) {
                assertFalse(String.valueOf(part.getArguments()), part instanceof DialogFragment);
            }
        }
        // Tapping the slider's card picture asks, through a confirmation dialog, to turn the card
        // off.
        slider.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardImage).performClick();
        // One-element array so the lambda below can store the dialog it finds, since a lambda may
        // only capture effectively final locals.
        app.dialog.ResultDialog[] confirm = {null};
        assertTrue(BankTestSupport.waitFor(() -> {
            for (Fragment screen : activity.getSupportFragmentManager().getFragments()) {
                for (Fragment part : screen.getChildFragmentManager().getFragments()) {
                    // Keeps the last ResultDialog seen among all child fragments and holds the
                    // earlier value when a pass finds none.
                    confirm[0] = part instanceof app.dialog.ResultDialog ? (app.dialog.ResultDialog) part : confirm[0];
                }
            }
            // getDialog() stays null until the fragment has built its dialog, so both conditions
            // are needed before its button can be clicked.
            return confirm[0] != null && confirm[0].getDialog() != null;
        }));
        ((AlertDialog) confirm[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the server, not the screen: the first card must come back disabled. The checked
        // exception from cards() is rethrown as AssertionError because the supplier cannot throw
        // it.
        assertTrue(BankTestSupport.waitFor(() -> {
            try {
                return !cards().get(0).enabled;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        // Then the list's own adapter must show the same card as off, which is what lets the
        // list's menu offer to turn it on.
        assertTrue(BankTestSupport.waitFor(() -> !((app.cards.BankCard) ((app.cards.BankCardListAdapter) list.getAdapter()).getItem(0)).enabled));
        // Turns the card back on, so tests run after this one read an enabled first card from
        // cards().
        ok(new CardEnableRequest(cards().get(0).id, true).call());
    }

    /** Job 51: turning a control group's switch off keeps it off and its amount can no longer be edited. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h900dp") // a phone's height: the card's picture stands above the controls
    public void cardControlGroupSwitchAndAmount() throws Exception {
        // Read before any change; its id and its group 2 control id are used at the end to switch
        // the group back on.
        CardInfo card = cards().get(0);
        // Group 2, the same group limit() and control(card, 2) read, so the screen's one row is
        // the limit switch with its amount.
        Intent open = com.dortevik.app.cards.BankCardControlGroupDetailsUi.createIntent(card.id, 2);
        android.app.Activity details = Robolectric.buildActivity(com.dortevik.app.cards.BankCardControlGroupDetailsUi.class, open).setup().get();
        RecyclerView controls = details.findViewById(R.id.cardControlDetailsList);
        // One control in the group, plus the help message shown above the list.
        assertEquals(1, controls.getAdapter().getItemCount());
        assertEquals(android.view.View.VISIBLE, details.findViewById(R.id.helpMessageDisplay).getVisibility());
        app.core.cards.controls.CardControlAdapter.ControlViewHolder row =
            (app.core.cards.controls.CardControlAdapter.ControlViewHolder) controls.findViewHolderForAdapterPosition(0);
        // Precondition: the switch starts on and the amount can be edited; a server left with the
        // switch off fails here.
        assertTrue(row.toggle.isChecked() && row.amount.isEnabled());
        // Typing the amount and sending IME_ACTION_DONE submits it the way the keyboard's done key
        // would.
        row.amount.setText("750");
        row.amount.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // waitForTexts collects the screen's texts containing the fragment; the message formats
        // the amount with cents, so 750 shows as $750.00.
        assertTrue(StartTest.waitForTexts(details, "The limit is now").contains("The limit is now $750.00."));
        // compareTo, not equals, because BigDecimal.equals also compares scale: 750 and 750.00 are
        // not equal, yet compareTo gives 0.
        assertEquals(0, new BigDecimal("750").compareTo(limit(cards().get(0)).value.amount));
        // Lets the adapter settle after the save; the holder is then fetched again because the one
        // read earlier may have been replaced when the row was bound to the saved amount.
        BankTestSupport.waitFor(() -> controls.findViewHolderForAdapterPosition(0) != null && !controls.hasPendingAdapterUpdates());
        row = (app.core.cards.controls.CardControlAdapter.ControlViewHolder) controls.findViewHolderForAdapterPosition(0); // bound again to the saved amount
        // Clicking the switch turns the group off, which the server must then show.
        row.toggle.performClick();
        // cardsQuietly() is used because cards() throws a checked exception the supplier cannot
        // declare.
        assertTrue(BankTestSupport.waitFor(() -> !((CardBooleanAmountControl) control(cardsQuietly(), 2).value).value));
        // The row is looked up on every poll, since rebinding can hand position 0 to a different
        // holder; off means unchecked and not editable.
        assertTrue(BankTestSupport.waitFor(() -> { // the row, bound again to the switched-off control
            app.core.cards.controls.CardControlAdapter.ControlViewHolder bound = (app.core.cards.controls.CardControlAdapter.ControlViewHolder) controls.findViewHolderForAdapterPosition(0);
            return bound != null && !bound.toggle.isChecked() && !bound.amount.isEnabled();
        }));
        // Switches group 2 back on with the ids read at the start, leaving the card as the test
        // found it.
        ok(new CardUpdateRequest(card.id, control(card, 2).id, true).call());
    }

    /**
     * cards().get(0) for use inside lambdas: any exception becomes an AssertionError, so a failed
     * request fails the test instead of being swallowed by the wait.
     */
    private static CardInfo cardsQuietly() {
        try {
            return cards().get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the cards screen from the dashboard's menu, with the legacy flag the CMS sends when the stand-in has it on. */
    private static app.cards.legacy.CardsFragment legacyCardsScreen() throws Exception {
        // The property is set only around this routing and cleared right after, so later routing
        // in the same JVM gets the server's default answers again.
        System.setProperty("bankserver.legacycards", "true"); // as the stand-in is started for the legacy screens (README)
        BankTestSupport.route();
        System.clearProperty("bankserver.legacycards");
        Intent open = new Intent(App.instance, com.dortevik.app.dashboard.DashboardActivity.class).putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
        com.dortevik.app.dashboard.DashboardActivity activity = Robolectric.buildActivity(com.dortevik.app.dashboard.DashboardActivity.class, open).setup().get();
        // The click handler is called directly with the Cards button id, as the side menu does,
        // instead of tapping a view.
        new app.ui.base.SpringboardClickHandler(activity).handleButtonClick(R.id.btn_cards); // the side menu's Cards
        // Waits until the fragment manager holds the legacy screen under its tag.
        AccountsJobsTest.until(() -> activity.getSupportFragmentManager().findFragmentByTag(app.cards.legacy.CardsFragment.TAG) != null);
        // ResourceProvider.instance is static and outlives this test, so the flag is dropped once
        // the legacy screen is open, keeping later screens on the newer card UI.
        ResourceProvider.instance.samiResources.booleans.remove("cards_should_use_legacy_ui");
        // Returns the first fragment of the legacy type; reaching the throw below means the click
        // opened something else.
        for (Fragment screen : activity.getSupportFragmentManager().getFragments()) {
            if (screen instanceof app.cards.legacy.CardsFragment) {
                return (app.cards.legacy.CardsFragment) screen;
            }
        }
        throw new AssertionError("the legacy cards screen was not opened");
    }

    /** The first row of the legacy card list once it shows the cached cards, or null. */
    private static CardViewHolder firstCardRow(app.cards.legacy.CardsFragment screen) {
        // A row counts only when it is bound to the very object first in the app's cached card
        // list and its options grid has children.
        CardViewHolder row = (CardViewHolder) screen.recyclerView.findViewHolderForAdapterPosition(0);
        MailboxList cards = App.instance.getListener().cards.value;
        // The identity check (==) matters: a reload builds new Mailbox objects, so a row still
        // bound to the old list yields null and the waits keep polling until the list is redrawn.
        return row != null && row.card == cards.mailboxes.get(0) && row.optionsGrid.getChildCount() > 0 ? row : null;
    }

    /**
     * Flips the debit card's ATM limit, foreign transactions and hidden state twice, once from the
     * first load and once from a reloaded list, so the second round brings each state back to
     * where it began; it then checks two toggles sent back to back.
     */
    @Test
    public void legacyCardsListAndToggles() throws Exception {
        // Opens the legacy cards screen through the dashboard, with the legacy flag on for this
        // routing only.
        app.cards.legacy.CardsFragment screen = legacyCardsScreen();
        // Turns the debit card's ATM limit and the card itself over, then back again from the reloaded list.
        MailboxList[] shown = {null};
        // Two rounds: each flips the ATM limit and the hidden state once, so after round 1 both
        // equal their values before round 0; foreign is flipped in each round as well.
        for (int round = 0; round < 2; round++) {
            // The identity check against shown[0] makes round 1 wait for a newer list than the one
            // round 0 used, not just for any list that is no longer stale.
            assertTrue(BankTestSupport.waitFor(() -> App.instance.getListener().cards.value != shown[0] && !App.instance.getListener().cards.stale
                && firstCardRow(screen) != null));
            shown[0] = App.instance.getListener().cards.value;
            // Two cards in the legacy list, the debit card first.
            assertEquals(2, screen.recyclerView.getAdapter().getItemCount());
            CardViewHolder row = firstCardRow(screen);
            assertEquals("Debit Card x1111", row.numberView.getText().toString());
            Mailbox card = row.card;
            // State before the tap; the asserts compare against its opposite.
            boolean atm = card.tagsByName.get("dailyAtmLimitToggle").selected;
            // performItemClick on the grid's child 0 reaches the grid's item listener, which opens
            // featureDialog for the option at position 0, here the ATM limit.
            row.optionsGrid.performItemClick(row.optionsGrid.getChildAt(0), 0, -1); // a tap on the option reaches the grid
            ((AlertDialog) screen.featureDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits for the cached card's tag to flip, the row to be redrawn, and the call manager
            // to have no requests in flight, so the texts read next come from a settled screen.
            assertTrue(AccountsJobsTest.until(() -> card.tagsByName.get("dailyAtmLimitToggle").selected != atm && firstCardRow(screen) != null && screen.getCallManager().inFlightIds.isEmpty()));
            String texts = String.join(" ", StartTest.texts(screen.getActivity().getWindow().getDecorView(), new ArrayList<>()));
            // The confirmation text must be on screen and the literal text message_text must not
            // appear anywhere in the window.
            assertTrue(texts, texts.contains("The higher ATM limit is") && !texts.contains("message_text"));
            // Foreign is turned over too; the row, redrawn again, offers the ATM limit the state it does not have now
            boolean foreign = card.tagsByName.get("foreignTransactionsToggle").selected;
            // The row is fetched again because the earlier one may have been rebound; child 2 is
            // the foreign transactions option.
            firstCardRow(screen).optionsGrid.performItemClick(firstCardRow(screen).optionsGrid.getChildAt(2), 2, -1);
            ((AlertDialog) screen.featureDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AccountsJobsTest.until(() -> card.tagsByName.get("foreignTransactionsToggle").selected != foreign && firstCardRow(screen) != null));
            firstCardRow(screen).optionsGrid.performItemClick(firstCardRow(screen).optionsGrid.getChildAt(0), 0, -1);
            // The dialog's positive button names the action still possible: if the ATM limit was
            // on before the first tap, it is off now, so the button reads "Turn on".
            assertEquals(atm ? "Turn on" : "Turn off", ((AlertDialog) screen.featureDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            // Dismissed without confirming, so the ATM limit keeps its flipped state.
            screen.featureDialog.dismiss();

            // Reads the card's hidden field before the card picture is tapped; its dialog's
            // positive button flips it.
            boolean on = card.hidden;
            firstCardRow(screen).cardImage.performClick();
            ((AlertDialog) screen.cardDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(BankTestSupport.waitFor(() -> card.hidden != on));
            // A fresh BankCardsRequest, so the two flips are checked on the server rather than on
            // the cached card.
            Mailbox saved = legacyCard();
            assertEquals(!atm, saved.tagsByName.get("dailyAtmLimitToggle").selected);
            assertEquals(!on, saved.hidden);
            // Reload only after round 0; pulling the list down starts a new load, and round 1 then
            // waits for that newer list.
            if (round == 0) {
                screen.reloadCards(); // as pulling the list down does
            }
        }
        // foreign asked for while the ATM limit's request is out is not sent (same request code): the answer turns the ATM limit alone
        Mailbox card = firstCardRow(screen).card;
        // Both states are read from the first row's card before the two requests go out.
        boolean atm = card.tagsByName.get("dailyAtmLimitToggle").selected, foreign = card.tagsByName.get("foreignTransactionsToggle").selected;
        // Two toggle requests are sent without waiting between them; afterwards only the ATM limit
        // has changed and foreign keeps its value.
        screen.requestToggle(card, app.request.LegacyLimitRequest.LimitType.ATM_LIMIT, 1897);
        screen.requestToggle(card, app.request.LegacyLimitRequest.LimitType.FOREIGN_TRANSACTIONS, 1895);
        // Waits until the call manager has nothing in flight, so both requests have finished or
        // been dropped before the states are read.
        assertTrue(AccountsJobsTest.until(() -> screen.getCallManager().inFlightIds.isEmpty()));
        assertEquals(!atm, card.tagsByName.get("dailyAtmLimitToggle").selected);
        assertEquals(foreign, card.tagsByName.get("foreignTransactionsToggle").selected);
    }

    /**
     * Saves a spending limit from the legacy limit screen and checks it through the newer card
     * request; then an amount over the card's maximum is refused when saved from the prompt back
     * shows.
     */
    @Test
    public void legacyCardSpendingLimit() throws Exception {
        // The screen takes the card as the Mailbox the legacy list passes along, under the
        // BANK_CARD extra.
        Intent open = new Intent(App.instance, LegacyCardsSpendingLimitActivity.class).putExtra("com.dortevik.extra.BANK_CARD", legacyCard());
        LegacyCardsSpendingLimitActivity screen = Robolectric.buildActivity(LegacyCardsSpendingLimitActivity.class, open).setup().get();
        screen.amountInput.setText("650");
        screen.saveButton.performClick();
        // The screen finishes only after the save is answered, so waiting for isFinishing also
        // waits for the request.
        assertTrue(BankTestSupport.waitFor(screen::isFinishing));
        // 1 is Activity.RESULT_FIRST_USER.
        assertEquals(1, Shadows.shadowOf(screen).getResultCode());
        // The saved 650 is read through CardListRequest and limit(), so both card requests must
        // agree on the limit.
        assertEquals(0, new BigDecimal("650").compareTo(limit(cards().get(0)).value.amount));

        // an amount above the card's maximum, saved from the prompt that back shows, is refused as the save button refuses it
        Mailbox card = legacyCard();
        LegacyCardsSpendingLimitActivity over = Robolectric.buildActivity(LegacyCardsSpendingLimitActivity.class,
            new Intent(App.instance, LegacyCardsSpendingLimitActivity.class).putExtra("com.dortevik.extra.BANK_CARD", card)).setup().get();
        // card.description is treated as the maximum: for a description of 1000 the field gets
        // 1025, 25 above it.
        over.amountInput.setText(new BigDecimal(card.description).add(new BigDecimal("25")).toPlainString());
        // Back with an unsaved edit shows the save-or-discard prompt fragment under its tag,
        // awaited next.
        over.onBackPressed();
        assertTrue(BankTestSupport.waitFor(() -> over.getSupportFragmentManager().findFragmentByTag("com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT") != null));
        ((AlertDialog) ((DialogFragment) over.getSupportFragmentManager().findFragmentByTag("com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT")).getDialog())
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the prompt's button before the field and the finishing state are
        // read.
        StartTest.pump();
        // Saving from the prompt must set the same field error the save button would, keep the
        // screen open, and leave the server's limit at 650.
        assertNotNull(over.amountInput.getError());
        assertFalse(over.isFinishing());
        assertEquals(0, new BigDecimal("650").compareTo(limit(cards().get(0)).value.amount));
    }

    /** The debit card as the legacy card list hands it to its control screens. */
    private static Mailbox legacyCard() throws Exception {
        // The card list comes back as a serializable MailboxList in the response bundle; the debit
        // card is its first entry.
        BaseResponse list = ok(new BankCardsRequest().call());
        return ((MailboxList) list.getBundle().getSerializable("com.dortevik.intent.extra.LIST_BANKCARDS")).mailboxes.get(0);
    }

    /** Opens a category control screen with the extras CardsFragment hands on. */
    private static CardControlsActivity categoryScreen(Class<? extends CardControlsActivity> screen, Mailbox card, List<Label> types) {
        // The list is cast to ArrayList because putExtra needs a Serializable list; a list of
        // another kind would throw ClassCastException here.
        Intent open = new Intent(App.instance, screen).putExtra("com.dortevik.extra.BANK_CARD", card)
            .putExtra("com.dortevik.extra.ALLOWED_TYPES", (ArrayList<Label>) types);
        // Robolectric builds and runs the screen through setup() with these extras, as if the card
        // list had started it.
        return Robolectric.buildActivity(screen, open).setup().get();
    }

    /**
     * Turns a merchant category over on the merchant screen and turns the transaction category
     * filter off through the disable prompt, checking both on the server.
     */
    @Test
    public void legacyCardCategoryControls() throws Exception {
        // Turns both filters on first, so both screens start from the same server state whatever
        // earlier tests left.
        for (String filter : new String[] {"filterMerchantTypes", "filterTransactionTypes"}) {
            ok(new ToggleCardCategoryFilterRequest(DEBIT_CARD, filter, true).call());
        }
        Mailbox card = legacyCard();
        // First merchant category's state before the tap; the server must show the opposite
        // afterwards.
        boolean allowed = card.inboxItems.get(0).selected;
        CardControlsActivity merchants = categoryScreen(LegacyCardsMerchantControlsActivity.class, card, card.inboxItems);
        ((ViewGroup) merchants.gridLayout.getChildAt(0)).getChildAt(0).performClick();
        merchants.saveButton.performClick();
        assertTrue(BankTestSupport.waitFor(merchants::isFinishing));
        // Saving finishes with Activity.RESULT_FIRST_USER (1).
        assertEquals(1, Shadows.shadowOf(merchants).getResultCode());
        assertEquals(!allowed, legacyCard().inboxItems.get(0).selected);

        // The transaction screen gets the card's archivedItems as its allowed types.
        CardControlsActivity types = categoryScreen(LegacyCardsTransactionControlsActivity.class, card, card.archivedItems);
        // The disable button shows a prompt fragment under its tag; confirming it turns the whole
        // filter off.
        types.findViewById(R.id.disableControlsButtonGroup).performClick();
        assertTrue(BankTestSupport.waitFor(() -> types.getSupportFragmentManager().findFragmentByTag("com.dortevik.DIALOG_FRAGMENT_DISABLE_PROMPT") != null));
        AlertDialogFragment prompt = (AlertDialogFragment) types.getSupportFragmentManager().findFragmentByTag("com.dortevik.DIALOG_FRAGMENT_DISABLE_PROMPT");
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(BankTestSupport.waitFor(types::isFinishing));
        // The disable path finishes with 2, RESULT_FIRST_USER + 1, not the 1 a plain save gives.
        assertEquals(2, Shadows.shadowOf(types).getResultCode());
        assertFalse(legacyCard().tagsByName.get("filterTransactionTypes").selected);
    }

    /** A check picture as the capture screens store it. */
    private static String checkImage() {
        // A 60 by 30 ARGB bitmap compressed to JPEG at quality 90; only its bytes are kept.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Analytics.saveImage returns a String, which deposit() stores in the Transaction's
        // fields.
        return Analytics.saveImage(jpeg.toByteArray());
    }

    /** Deposits a check the way ConfirmDepositActivity hands it on, into the first account offered. */
    @SuppressWarnings("unchecked")
    private static BaseResponse deposit(String amount) throws Exception {
        // The deposit accounts come from CustomAccountsRequest; the first one offered receives the
        // check.
        ListResponse<Account> accounts = ok((ListResponse<Account>) new CustomAccountsRequest().call());
        Transaction deposit = new Transaction();
        deposit.account = accounts.items.get(0);
        deposit.amount = new BigDecimal(amount);
        // Each field gets its own saved picture, so the two references differ.
        deposit.status = checkImage();
        deposit.reference = checkImage();
        // The request's response is returned for the caller to check.
        return new RemoteDepositRequest(deposit).call();
    }

    /** Job 54: the deposits screen (btn_deposits) lists a new deposit; its row opens the deposit's review. */
    @Test
    public void depositHistory() throws Exception {
        // Deposits $41.25 straight through the request; the screen opened next must then list it.
        ok(deposit("41.25"));
        // After a deposit the listener's all-items data is marked stale, so screens reading it
        // load it again.
        assertTrue(App.instance.getListener().getAllItems().stale);
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_deposits);
        // rowWithText matches the whole text, so the row shows exactly "$41.25", with the dollar
        // sign and cents.
        assertTrue(BankTestSupport.waitFor(() -> rowWithText(host.getWindow().getDecorView(), "$41.25") != null));
        rowWithText(host.getWindow().getDecorView(), "$41.25").performClick();
        // next() pops the intent the host started last and builds that activity from it.
        android.app.Activity review = next(host, com.dortevik.app.deposits.activity.ReviewDepositActivity.class);
        assertTrue(StartTest.waitForTexts(review, "$41.25").contains("$41.25"));
    }

    /**
     * Goes through both deposit capture paths: the first camera screen refuses an empty shadow
     * picture, then the device camera path captures both sides and submits a $60.00 deposit;
     * finally the is_misnap_enabled flag is checked to yield a capture intent that resolves.
     */
    @Test
    public void mobileCheckDepositScreens() throws Exception {
        // Camera permission plus one camera registered as id 0, so the capture screens can open a
        // camera under Robolectric.
        Shadows.shadowOf(App.instance).grantPermissions(android.Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        CreateDepositActivity vertifiForm = Robolectric.buildActivity(CreateDepositActivity.class, new Intent(App.instance, CreateDepositActivity.class)).setup().get();
        // the custom deposit accounts, not yet loaded when the form opens, are listed once they come
        assertTrue(BankTestSupport.waitFor(() -> vertifiForm.accountSpinner.spinner.getCount() > 1));
        // the CMS's Vertifi camera: instructions, then the picture; the shadow camera's picture is empty, so it is
        // refused with the retake message (the capture ends there)
        vertifiForm.frontImageField.clickableView.performClick();
        // The form starts the camera screen for a result; the intent is taken from the form's
        // shadow and the screen built from it.
        VertifiCameraActivity vertifi = Robolectric.buildActivity(VertifiCameraActivity.class, Shadows.shadowOf(vertifiForm).getNextStartedActivityForResult().intent).setup().get();
        Intent instructions = Shadows.shadowOf(vertifi).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(VertifiCameraInstructionActivity.class, instructions).setup().get().findViewById(R.id.buttonContinue).performClick();
        // Robolectric does not carry results between activities built separately, so the
        // instructions' result is handed to the camera screen by hand.
        vertifi.onActivityResult(1200, android.app.Activity.RESULT_FIRST_USER, null);
        // The shadow surface never reports creation on its own; calling surfaceCreated starts the
        // preview that builds the overlay.
        Shadows.shadowOf(vertifi.cameraPreview).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(vertifi.cameraPreview.getHolder());
        assertTrue(BankTestSupport.waitFor(() -> vertifi.cameraOverlay != null));
        assertEquals("Front of check", vertifi.titleLabel.getText().toString());
        // Advances the main looper by five seconds so delayed steps posted by the camera screen
        // run.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // auto mode: preview frames (NV21 gray plane) of a light check on a dark table lock the overlay, whose
        // countdown focuses and takes the picture
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // i % 640 is the column and i / 640 the row: columns 81 to 559 and rows 101 to 379 get
        // 220, everything else 30; the byte cast keeps the same bits, so 220 is stored as -36.
        for (int i = 0; i < 640 * 480; i++) {
            frame[i] = (byte) (i % 640 > 80 && i % 640 < 560 && i / 640 > 100 && i / 640 < 380 ? 220 : 30);
        }
        // The camera the preview opened, whose shadow accepts simulated frames and focus results.
        android.hardware.Camera lens = vertifi.cameraPreview.camera;
        android.graphics.Canvas screen = new android.graphics.Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Each poll feeds the frame and draws the overlay onto an off-screen canvas, repeating
        // until the countdown has asked the camera to focus.
        assertTrue(BankTestSupport.waitFor(() -> {
            Shadows.shadowOf(lens).invokePreviewCallback(frame);
            vertifi.cameraOverlay.draw(screen);
            return Shadows.shadowOf(lens).hasRequestedAutoFocus();
        }));
        // A successful focus lets the screen take its picture; the empty shadow picture is then
        // refused with the retake message.
        Shadows.shadowOf(lens).invokeAutoFocusCallback(true, lens);
        assertTrue(BankTestSupport.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && StartTest.texts(
            org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).toString().contains("Please take a new photo.")));
        // the device camera path (MiSnap is tried below)
        ResourceProvider.instance.samiResources.booleans.put("is_vertifi_enabled", false);
        ResourceProvider.instance.samiResources.booleans.put("is_misnap_enabled", false);
        CreateDepositActivity form = Robolectric.buildActivity(CreateDepositActivity.class, new Intent(App.instance, CreateDepositActivity.class)).setup().get();
        assertTrue(BankTestSupport.waitFor(() -> form.accountSpinner.spinner.getCount() > 1));
        // Picks the second spinner entry; the submitted deposit must land in account 1000123456.
        form.accountSpinner.spinner.setSelection(1);
        form.amountField.amountField.setText("60.00");
        for (ImageInputFragment<String> side : Arrays.asList(form.frontImageField, form.backImageField)) {
            // A height above 0 shows the row has been laid out with a size on the form.
            assertTrue(side.clickableView.getHeight() > 0); // the row a user taps
            side.clickableView.performClick();
            // The capture intent is kept, because receiveResult below must be given the same
            // intent the form started.
            Intent capture = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
            CameraPreview camera = Robolectric.buildActivity(CameraPreview.class, capture).setup().get();
            camera.findViewById(R.id.btn_capture).performClick();
            // The accept button is enabled only once the picture is taken.
            assertTrue(BankTestSupport.waitFor(() -> camera.findViewById(R.id.btn_accept).isEnabled()));
            camera.findViewById(R.id.btn_accept).performClick();
            // Hands the camera screen's result and data back to the form, as Robolectric does not
            // do this between activities built separately.
            Shadows.shadowOf(form).receiveResult(capture, Shadows.shadowOf(camera).getResultCode(), Shadows.shadowOf(camera).getResultIntent());
        }
        // The done button starts ConfirmDepositActivity with a plain start, so
        // getNextStartedActivity finds it.
        form.getDoneButton().performClick();
        ConfirmDepositActivity confirm = Robolectric.buildActivity(ConfirmDepositActivity.class, Shadows.shadowOf(form).getNextStartedActivity()).setup().get();
        confirm.findViewById(R.id.btn_submit).performClick();
        assertTrue(BankTestSupport.waitFor(confirm::isFinishing));
        // A submitted deposit finishes the confirm screen with RESULT_FIRST_USER.
        assertEquals(1, Shadows.shadowOf(confirm).getResultCode());
        // The double cast passes through ListResponse<?> because the request's declared response
        // type cannot be cast straight to a list of transactions.
        ListResponse<Transaction> deposits = ok((ListResponse<Transaction>) (ListResponse<?>) new RdcsListRequest().call());
        // The new deposit must come first in the list, and compareTo accepts 60 against 60.00.
        assertEquals(0, new BigDecimal("60").compareTo(deposits.items.get(0).amount));
        assertEquals("1000123456", deposits.items.get(0).account.getAccountNumber());
        ResourceProvider.instance.samiResources.booleans.put("is_misnap_enabled", true);
        // Builds the back-side capture intent with the flag on; it must resolve to an activity in
        // the app's manifest.
        Intent camera = new CaptureIntentFactory().createCaptureIntent(ResourceProvider.instance).call(CaptureIntentFactory.CaptureSide.BACK);
        assertNotNull(App.instance.getPackageManager().resolveActivity(camera, 0));
    }

    /**
     * Taps reorder, confirms, and waits for the "Ordered" message.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = ManagedDialogs.class)
    public void reorderChecks() throws Exception {
        // With the ManagedDialogs shadow, showDialog goes through onCreateDialog(int, Bundle) and
        // onPrepareDialog and shows the result, so the confirmation this screen builds there
        // becomes the latest dialog.
        com.dortevik.app.check.CheckReorderActivity screen = Robolectric.buildActivity(com.dortevik.app.check.CheckReorderActivity.class).setup().get();
        assertTrue(BankTestSupport.waitFor(() -> screen.findViewById(R.id.btn_reorder) != null));
        screen.findViewById(R.id.btn_reorder).performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(StartTest.waitForTexts(screen, "Ordered").contains("Ordered"));
    }

    /**
     * Depth-first walk adding every EditText in child order to found, which it returns; a view
     * that is an EditText is added before its own children are visited.
     */
    private static List<android.widget.EditText> edits(android.view.View view, List<android.widget.EditText> found) {
        if (view instanceof android.widget.EditText) {
            found.add((android.widget.EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            edits(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Job 57: check status and check withdrawal answer with the bank's form; the withdrawal form, its account picked from a list, mails a check. */
    @Test
    public void checkStatusAndWithdrawalForms() throws Exception {
        // Check status is asked for directly; its message must parse as a form whose first
        // question id is check_number.
        BaseResponse status = new CheckStatusRequest().call();
        // The response code must be 203.
        assertEquals(203, status.code);
        assertEquals("check_number", ResponseParser.parseEForm(new JSONObject(status.getMessage())).questions.get(0).id);
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_checkwithdrawal);
        DialogFragment[] form = {null};
        // The form is looked up under the tag eform_dialog in the child manager of the host's call
        // manager, and only counts once its dialog exists and no request is in flight.
        assertTrue(BankTestSupport.waitFor(() -> (form[0] = (DialogFragment) host.getCallManager().getChildFragmentManager().findFragmentByTag("eform_dialog")) != null
            && form[0].getDialog() != null && host.getCallManager().inFlightIds.isEmpty()));
        List<android.widget.EditText> answers = edits(form[0].getDialog().getWindow().getDecorView(), new ArrayList<>());
        // Balance before the withdrawal; the wait at the end expects it 125.00 lower.
        BigDecimal before = AccountsJobsTest.account("1000123456").getAvailableBalance();
        // The form has two text fields, filled in order below with the amount and the memo.
        assertEquals(2, answers.size());
        // The first child fragment of the form is the spinner question that picks the account.
        android.widget.Spinner from = ((app.eform.question.SpinnerQuestionFragment) form[0].getChildFragmentManager().getFragments().get(0)).spinner;
        from.setSelection(1);
        assertEquals("Everyday Checking x3456", from.getSelectedItem());
        answers.get(0).setText("125.00");
        answers.get(1).setText("Rent");
        form[0].getDialog().findViewById(R.id.b_submit).performClick();
        assertTrue(String.join(" ", StartTest.waitForTexts(host, "official check")).contains("An official check for $125.00 will be mailed."));
        // BigDecimal.equals also compares scale, so for a balance of 1000.00 the poll needs
        // exactly 875.00 back from the server.
        assertTrue(BankTestSupport.waitFor(() -> before.subtract(new BigDecimal("125.00")).equals(AccountsJobsTest.account("1000123456").getAvailableBalance())));
    }

    /** The alerts screen (Alerts in the auxiliary menu), once its delivery buttons are shown. */
    private static AuxiliaryBaseActivity alertsScreen() throws Exception {
        // Opens the alerts screen hosted by AuxiliaryBaseActivity.
        Intent open = new Intent(App.instance, AuxiliaryBaseActivity.class).putExtra("FragmentToLaunch", app.alerts.ui.AlertsFragment.TAG);
        AuxiliaryBaseActivity screen = Robolectric.buildActivity(AuxiliaryBaseActivity.class, open).setup().get();
        android.view.ViewGroup options = screen.findViewById(R.id.alerts_delivery_options);
        // Waits for all seven delivery views; the tests click them by index.
        assertTrue(BankTestSupport.waitFor(() -> options.getChildCount() == 7));
        return screen;
    }

    /** Opens the screen the caller started last. */
    private static <T extends android.app.Activity> T next(android.app.Activity caller, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns from the caller's queue, so
        // repeated calls walk through the activities started in order.
        return Robolectric.buildActivity(screen, Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static AlertRecipient alertContacts() throws Exception {
        // The contact settings come back in the response bundle as an AlertRecipient.
        return (AlertRecipient) ok(new AlertsContactInfoRequest().call()).getBundle().getSerializable("com.dortevik.intent.extra.alerts.DELIVERY_CONFIGURATION");
    }

    /** Job 58: the e-mail button's form refuses an empty address and saves two; the text button's form confirms a second number;
     *  push turned off and its confirmation dismissed with back stays on. */
    @Test
    public void alertDeliverySettings() throws Exception {
        AuxiliaryBaseActivity screen = alertsScreen();
        android.view.ViewGroup options = screen.findViewById(R.id.alerts_delivery_options);
        // Child 1 of the delivery options opens the e-mail settings.
        options.getChildAt(1).performClick();
        com.dortevik.app.alerts.activity.ConfigureEmailActivity email = next(screen, com.dortevik.app.alerts.activity.ConfigureEmailActivity.class);
        com.google.android.material.textfield.TextInputLayout primary = email.findViewById(R.id.configure_delivery_options_input_label);
        primary.getEditText().setText("");
        email.findViewById(R.id.save_button).performClick();
        // An empty primary address is refused with an error on its field.
        assertNotNull(primary.getError());
        primary.getEditText().setText("ann@example.org");
        ((com.google.android.material.textfield.TextInputLayout) email.findViewById(R.id.configure_delivery_options_input_label_optional)).getEditText().setText("bob@example.net");
        email.findViewById(R.id.save_button).performClick();
        assertTrue(BankTestSupport.waitFor(email::isFinishing));
        assertEquals("ann@example.org", alertContacts().primaryAddress);
        assertEquals("bob@example.net", alertContacts().fallbackAddress);

        // Child 3 opens the text message settings.
        options.getChildAt(3).performClick();
        com.dortevik.app.alerts.activity.ConfigureSmsActivity sms = next(screen, com.dortevik.app.alerts.activity.ConfigureSmsActivity.class);
        assertEquals(android.view.View.VISIBLE, sms.primaryOverlay.getVisibility()); // the confirmed first number is edited through its overlay
        // Typing the second number and then checking its switch activates it; the wait polls the
        // screen's flag.
        sms.secondaryInput.setText("5555550177");
        sms.secondaryToggle.setChecked(true);
        assertTrue(BankTestSupport.waitFor(() -> sms.secondaryActivated));
        // \D strips everything but digits, so a formatted number such as (555) 555-0177 compares
        // as 5555550177.
        assertEquals("5555550177", alertContacts().displayText.replaceAll("\\D", ""));

        // push: turning the switch off and dismissing its confirmation with back leaves push on and the switch on
        for (int i = 0; i < options.getChildCount(); i++)
            options.getChildAt(i).performClick();
        // Every option view is clicked above, so several intents are queued; the drain keeps the
        // last one for the push screen rather than relying on the push option's position.
        Intent open = null;
        // Each loop pass pops one intent until the queue is empty; any intent naming
        // ConfigurePushActivity replaces open.
        for (Intent started; (started = Shadows.shadowOf(screen).getNextStartedActivity()) != null; )
            if (com.dortevik.app.alerts.activity.ConfigurePushActivity.class.getName().equals(started.getComponent().getClassName()))
                open = started;
        com.dortevik.app.alerts.activity.ConfigurePushActivity push = Robolectric.buildActivity(com.dortevik.app.alerts.activity.ConfigurePushActivity.class, open).setup().get();
        // The switch must start on; turning it off shows a confirmation dialog.
        android.widget.Switch toggle = push.findViewById(R.id.pushToggleSwitch);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // cancel() on the dialog is what back does; the pump then runs the cancel handling.
        confirm.cancel();
        StartTest.pump();
        // Cancelling keeps push on: the switch is checked again and pushAlertOff stays false.
        assertTrue(toggle.isChecked());
        assertFalse(push.pushAlertOff);
    }

    @SuppressWarnings("unchecked")
    private static List<Alert> alerts() throws Exception {
        // The account alerts of account 1000123456, read straight from the server's bundle.
        return (List<Alert>) ok(new AlertsRequest(AlertType.ACCOUNT, "1000123456").call()).getBundle().getSerializable("com.dortevik.intent.extra.ALERTS");
    }

    /** Job 59: Alerts → Accounts → the first account lists its alerts; e-mail is switched on, and a tap sets the amount (an empty one is refused);
     *  Alerts → Cards → Debit Card → Purchases offers push. */
    @Test
    public void alertGroupsSwitchAndAmount() throws Exception {
        AuxiliaryBaseActivity screen = alertsScreen();
        android.widget.ListView types = screen.findViewById(R.id.alerts_configure_alerts_list);
        // Finds the position holding AlertType.ACCOUNT instead of assuming its index;
        // performItemClick accepts a null view because only the position is used.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (types.getAdapter().getItem(i) == AlertType.ACCOUNT) {
                types.performItemClick(null, i, i);
            }
        }
        android.app.Activity groups = next(screen, com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity.class);
        ((android.widget.ListView) groups.findViewById(R.id.alerts_common_list)).performItemClick(null, 0, 0);
        com.dortevik.app.alerts.activity.AlertsDisplayActivity list = next(groups, com.dortevik.app.alerts.activity.AlertsDisplayActivity.class);
        android.widget.ListView rows = list.findViewById(R.id.alerts_common_list);
        // The account's group lists two alerts.
        assertTrue(BankTestSupport.waitFor(() -> rows.getAdapter().getCount() == 2));
        // E-mail state before the tap; getView builds a fresh row not attached to the list, whose
        // alert_method1 view flips the e-mail channel.
        boolean email = alerts().get(0).isEnabled(AlertChannel.EMAIL);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.alert_method1).performClick();
        // The adapter's copy must flip e-mail and keep archived false.
        assertTrue(BankTestSupport.waitFor(() -> list.alertAdapter.alerts.get(0).isEnabled(AlertChannel.EMAIL) != email && !list.alertAdapter.alerts.get(0).archived));
        // A tap on the row itself opens the amount dialog fragment, awaited by its tag.
        rows.performItemClick(row, 0, 0);
        BankTestSupport.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag(app.alerts.dialog.AlertAmountDialog.TAG) != null);
        app.alerts.dialog.AlertAmountDialog amount = (app.alerts.dialog.AlertAmountDialog) list.getSupportFragmentManager().findFragmentByTag(app.alerts.dialog.AlertAmountDialog.TAG);
        // writeBundle throws when an argument cannot be written to a Parcel, so this fails the
        // test for arguments that could not be saved.
        android.os.Parcel.obtain().writeBundle(amount.getArguments()); // the host parcels them when the app goes to the background
        // An empty amount is refused with a field error, and then 80 is saved.
        amount.amountField.setText("");
        amount.getView().findViewById(R.id.btn_save).performClick();
        assertNotNull(amount.amountField.getError());
        amount.amountField.setText("80");
        amount.getView().findViewById(R.id.btn_save).performClick();
        assertTrue(BankTestSupport.waitFor(() -> !list.alertAdapter.alerts.get(0).archived));
        Alert saved = alerts().get(0);
        assertEquals(!email, saved.isEnabled(AlertChannel.EMAIL));
        // Both the channel and the threshold are read back from the server; compareTo accepts 80
        // against 80.00.
        assertEquals(0, new BigDecimal("80").compareTo(saved.thresholdAmount));

        // Cards → Debit Card → Purchases: the card's sub-group screen offers push as the account alerts do
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (types.getAdapter().getItem(i) == AlertType.CARD) {
                types.performItemClick(null, i, i);
            }
        }
        android.app.Activity cards = next(screen, com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity.class);
        android.widget.ListView cardGroups = cards.findViewById(R.id.alerts_common_list);
        assertTrue(BankTestSupport.waitFor(() -> cardGroups.getAdapter() != null));
        cardGroups.performItemClick(null, 0, 0);
        // Three group screens deep: card groups, then the debit card's groups, then Purchases,
        // each started by the one before.
        android.app.Activity debitCard = next(cards, com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity.class);
        android.widget.ListView purchases = debitCard.findViewById(R.id.alerts_common_list);
        assertTrue(BankTestSupport.waitFor(() -> purchases.getAdapter() != null));
        purchases.performItemClick(null, 0, 0);
        android.widget.ListView cardRows = next(debitCard, com.dortevik.app.alerts.activity.AlertsDisplayActivity.class).findViewById(R.id.alerts_common_list);
        // alert_method3 visible in the first card alert's row shows that push is offered.
        assertEquals(android.view.View.VISIBLE, cardRows.getAdapter().getView(0, null, cardRows).findViewById(R.id.alert_method3).getVisibility());
    }

    private static LanguageSelection textBanking() {
        try {
            // The text-banking settings come back in the bundle as a LanguageSelection.
            return (LanguageSelection) ok(new DorvoNorSettingsRequest().call()).getBundle().getSerializable("com.dortevik.intent.extra.TEXT_BANKING_BUNDLE");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Job 60: Personalize → Text banking: a typed number is switched on; the from account must differ from the primary one to be saved. */
    @Test
    public void textBankingSettings() throws Exception {
        Intent open = new Intent(App.instance, AuxiliaryBaseActivity.class).putExtra("FragmentToLaunch", app.personalize.PersonalizeFragment.TAG);
        AuxiliaryBaseActivity screen = Robolectric.buildActivity(AuxiliaryBaseActivity.class, open).setup().get();
        app.personalize.PersonalizeFragment settings = (app.personalize.PersonalizeFragment) screen.getSupportFragmentManager().findFragmentByTag(app.personalize.PersonalizeFragment.TAG);
        // Finds the text-banking preference by its key string and clicks it, which shows the
        // settings dialog.
        settings.findPreference(screen.getString(R.string.preference_key_dorvonor)).performClick();
        app.dorvonor.dialog.DorvoNorDialogFragment[] dialog = {null};
        // Waits until the dialog fragment exists and its dorvoNorState has been loaded, before its
        // fields are edited.
        assertTrue(BankTestSupport.waitFor(() -> (dialog[0] = (app.dorvonor.dialog.DorvoNorDialogFragment) screen.getSupportFragmentManager()
            .findFragmentByTag(app.dorvonor.dialog.DorvoNorDialogFragment.TAG)) != null && dialog[0].dorvoNorState != null));
        dialog[0].primaryNumberField.setText("5555550199");
        dialog[0].primaryCheckBox.setChecked(true);
        // Checking the box after typing the number saves it; the server must then report
        // isDefault.
        assertTrue(BankTestSupport.waitFor(() -> textBanking().isDefault));
        assertEquals("5555550199", textBanking().languageCode.replaceAll("\\D", ""));
        List<Account> accounts = dialog[0].primaryAccountSpinner.getItems();
        // The same account in both spinners: save refuses it and clears the from spinner to null.
        dialog[0].primaryAccountSpinner.setValue(accounts.get(1));
        dialog[0].fromAccountSpinner.setValue(accounts.get(1));
        android.view.View save = rowWithText(dialog[0].getView(), ResourceProvider.instance.getText(R.string.alias_dorvonor_save_button_label_txt));
        save.performClick();
        assertNull(dialog[0].fromAccountSpinner.getValue());
        // A different from account lets save go through, and the dialog fragment is removed once
        // the save succeeds.
        dialog[0].fromAccountSpinner.setValue(accounts.get(0));
        save.performClick();
        assertTrue(BankTestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(app.dorvonor.dialog.DorvoNorDialogFragment.TAG) == null));
        // The server keeps the primary account's number in getDisplayName() and the from account's
        // in getLocaleTag().
        assertEquals(accounts.get(1).getAccountNumber(), textBanking().getDisplayName());
        assertEquals(accounts.get(0).getAccountNumber(), textBanking().getLocaleTag());
    }

    /** Job 61: btn_locations (location allowed) finds the device and lists the places near it; the ATMs tab filters them; a row
     *  opens its details with directions from the device; the details' star makes it a favorite, listed first and alone under
     *  Favorites, where the row's menu offers to remove it; the star again removes it. */
    @Test
    public void locationsAndFavorites() throws Exception {
        // openLocations returns once the three places near the device fix are listed.
        com.dortevik.app.location.activity.LocationsActivity screen = openLocations();
        com.dortevik.app.location.fragment.LocationListFragment list = (com.dortevik.app.location.fragment.LocationListFragment)
            screen.getSupportFragmentManager().findFragmentById(R.id.list_container);
        com.google.android.material.tabs.TabLayout tabs = ((com.dortevik.app.location.fragment.LocationTopBarFragment)
            screen.getSupportFragmentManager().findFragmentById(R.id.tob_bar)).tabLayout;
        // Tab 0 lists only the two places that offer ATMs; tab 2 lists all three again.
        tabs.getTabAt(0).select();
        assertTrue(BankTestSupport.waitFor(() -> names(list).equals("Airport ATM, West Side Branch")));
        tabs.getTabAt(2).select();
        assertTrue(BankTestSupport.waitFor(() -> names(list).equals("Main Street Branch, Airport ATM, West Side Branch")));
        // row() lays the list out by hand so the first row has a holder to click.
        row(list, 0).performClick();
        com.dortevik.app.location.fragment.LocationDetailFragment details = (com.dortevik.app.location.fragment.LocationDetailFragment)
            screen.getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        // The details sheet reaches the collapsed state once the place is shown.
        assertTrue(BankTestSupport.waitFor(() -> details.bottomSheet.getState() == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED));
        details.getView().findViewById(R.id.driving_directions_btn).performClick();
        // Directions start at the device fix: 39.80 prints as 39.8 because Java's double
        // formatting drops trailing zeros.
        assertEquals("http://maps.google.com/maps?saddr=39.8,-89.64&daddr=39.799,-89.644", Shadows.shadowOf(screen).getNextStartedActivity().getDataString());
        details.getView().findViewById(R.id.favorite_btn).performClick();
        // The star marks Main Street Branch as featured, names() adds a * to it, and it moves to
        // the top of the list.
        assertTrue(BankTestSupport.waitFor(() -> names(list).equals("Main Street Branch*, West Side Branch, Airport ATM")));
        screen.navBarFragment.setSelectedItem(R.id.action_favorites);
        // Favorites lists the favorite alone.
        assertEquals("Main Street Branch*", names(list));
        row(list, 0).findViewById(R.id.options_button).performClick();
        // A favorite's menu offers removal as its first item.
        assertEquals("Remove from favorites", org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
        details.getView().findViewById(R.id.favorite_btn).performClick();
        // The list stays on Favorites, so removing the only favorite leaves it empty.
        assertTrue(BankTestSupport.waitFor(() -> names(list).isEmpty()));
    }


    /** Job 63: the contact list (btn_contact) dials, writes an e-mail and opens the link. */
    @Test
    public void contactUs() throws Exception {
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        // The contact button opens ContactUsFragment in the host.
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_contact);
        assertTrue(BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(app.contactus.ContactUsFragment.TAG) != null));
        app.contactus.ContactUsFragment contact = (app.contactus.ContactUsFragment) host.getSupportFragmentManager().findFragmentByTag(app.contactus.ContactUsFragment.TAG);
        assertTrue(BankTestSupport.waitFor(() -> contact.contactList != null && contact.contactList.getAdapter() != null));
        // Three contact ways: phone, e-mail and a web link, in that order.
        assertEquals(3, contact.contactList.getAdapter().getCount());
        List<Intent> started = new ArrayList<>();
        // Each tap starts one activity; the intents are popped right away so they stay in tap
        // order.
        for (int i = 0; i < 3; i++) {
            contact.contactList.performItemClick(null, i, i);
            started.add(Shadows.shadowOf(host).getNextStartedActivity());
        }
        assertEquals(Intent.ACTION_DIAL, started.get(0).getAction());
        assertEquals("tel:555-555-0100", started.get(0).getDataString());
        // The e-mail intent travels inside EXTRA_INTENT of the second start, the way a chooser
        // intent carries its target.
        Intent mail = started.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("help@demo-bank.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(Intent.ACTION_VIEW, started.get(2).getAction());
        // Only the end of the link is checked, so the server's host does not matter.
        assertTrue(started.get(2).getDataString().endsWith("/web/contact"));
    }

    /**
     * Signs in to the loyalty program; the member must be registered and the app's points balance
     * must match the member's points.
     */
    @Test
    public void loyaltyLogin() throws Exception {
        BaseResponse status = ok(new LoyaltyLoginTask().call());
        app.account.Account member = (app.account.Account) status.getBundle().getSerializable("com.dortevik.intent.extra.BUZZ_POINTS_LOGIN_STATUS");
        assertTrue(member.registered);
        assertEquals(member.points, App.instance.getListener().pointsBalance);
        assertTrue(member.points > 0);
    }

    /** Job 65: a customer not yet in the program (the stand-in started so) signs in from the launcher; the rewards button shows the sign-up form, which refuses a short SSN and signs up. */
    @Test
    public void loyaltySignUp() throws Exception {
        System.setProperty("bankserver.loyaltyunregistered", "true");
        // Port 0 lets the new server take any free port; the property is set only while it starts,
        // and the app is then pointed at its routing address.
        bankserver.BankServer unregistered = bankserver.BankServer.start(0);
        System.clearProperty("bankserver.loyaltyunregistered");
        System.setProperty("dortevik.route.url", unregistered.routeUrl());
        try {
            // Launches the app the way the launcher does, then follows it to the springboard and
            // the login screen.
            StartTest.open(App.instance.getPackageManager().getLaunchIntentForPackage(App.instance.getPackageName()));
            android.app.Activity springboard = StartTest.follow(App.instance, com.dortevik.app.login.springboard.SpringboardActivity.class);
            Intent loginIntent = StartTest.nextStarted(App.instance);
            com.dortevik.app.login.login.LoginActivity login = (com.dortevik.app.login.login.LoginActivity) StartTest.open(loginIntent);
            StartTest.submit(login, BankTestSupport.USER, BankTestSupport.PASSWORD);
            LoginJobsTest.finishLogin(login);
            assertTrue(login.isFinishing());
            // Passes the login screen's result back to the springboard by hand, which then opens
            // the dashboard.
            Shadows.shadowOf(springboard).receiveResult(loginIntent, Shadows.shadowOf(login).getResultCode(), Shadows.shadowOf(login).getResultIntent());
            com.dortevik.app.dashboard.DashboardActivity dashboard = (com.dortevik.app.dashboard.DashboardActivity)
                StartTest.follow(App.instance, com.dortevik.app.dashboard.DashboardActivity.class);
            assertTrue(BankTestSupport.waitFor(() -> "200".equals(app.account.Account.getInstance().token))); // the program status after sign-in
            new app.ui.base.SpringboardClickHandler(dashboard).handleButtonClick(R.id.btn_buzz_points_rewards);
            app.telvilia.TelviLiaSignUpFragment[] form = {null};
            // Waits for the sign-up fragment under its tag and for its first-name field to hold
            // text before the SSN is edited.
            assertTrue(BankTestSupport.waitFor(() -> (form[0] = (app.telvilia.TelviLiaSignUpFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag(app.telvilia.TelviLiaSignUpFragment.CLASS_NAME)) != null && form[0].firstNameEdit.length() > 0));
            // A two-digit SSN is refused with a field error; the four digits 6789 are accepted.
            form[0].ssnEdit.setText("12");
            form[0].submitButton.performClick();
            assertNotNull(form[0].ssnEdit.getError());
            form[0].ssnEdit.setText("6789");
            form[0].termsCheckBox.setChecked(true);
            form[0].submitButton.performClick();
            // Registration is confirmed by asking the server again until the status reports
            // registered.
            assertTrue(BankTestSupport.waitFor(() -> {
                try {
                    return ((app.account.Account) new LoyaltyLoginTask().call().getBundle().getSerializable("com.dortevik.intent.extra.BUZZ_POINTS_LOGIN_STATUS")).registered;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }));
        } finally {
            // Runs even when an assertion fails, so the second server is always stopped.
            unregistered.stop();
        }
    }

    private static Location here() {
        // The same fix is used for device positions and for reward searches near the device.
        Location location = new Location("test");
        location.setLatitude(39.7817);
        location.setLongitude(-89.6501);
        return location;
    }

    /** The device at here(), as the host reports it with location allowed. */
    private static void deviceHere() {
        // Grants fine location, enables the network provider and feeds it a copy of here() stamped
        // with the current time.
        Shadows.shadowOf(App.instance).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) App.instance.getSystemService(android.content.Context.LOCATION_SERVICE);
        Shadows.shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(here());
        fix.setProvider(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(locations).simulateLocation(fix);
    }

    /** Waits for a screen that asks for the device's position; a location task left running by an earlier screen holds the queue up to 30 s. */
    private static boolean waitForFix(java.util.function.BooleanSupplier shown) throws InterruptedException {
        // Up to four rounds, each sending the fix again and waiting the full waitFor time.
        for (int i = 0; i < 4; i++) {
            deviceHere();
            if (BankTestSupport.waitFor(shown)) {
                return true;
            }
        }
        return false;
    }

    private static boolean savedOffer(String id) {
        try {
            // Loyalty data is refreshed first, so the listener's myOffers reflects the server.
            ok(new LoyaltyDataRequest().call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        boolean saved = false;
        for (Offer mine : App.instance.getListener().myOffers.value) {
            // ORs over every saved offer; an empty list gives false.
            saved |= mine.id.equals(id);
        }
        return saved;
    }

    /** Job 66: the offers screen lists the offers near the device; an offer's detail saves it to my offers, and its send button takes it off again. */
    @Test
    public void loyaltyOffersSave() throws Exception {
        // The fix is sent before the screen opens as well as during the wait.
        deviceHere();
        Intent open = new Intent(App.instance, AuxiliaryBaseActivity.class).putExtra("FragmentToLaunch", app.telvilia.offers.TelviLiaOffersFragment.TAG);
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class, open).setup().get();
        app.telvilia.offers.TelviLiaOffersFragment[] offers = {null};
        assertTrue(waitForFix(() -> {
            offers[0] = (app.telvilia.offers.TelviLiaOffersFragment) host.getSupportFragmentManager().findFragmentByTag(app.telvilia.offers.TelviLiaOffersFragment.TAG);
            return offers[0] != null && offers[0].allOffers != null;
        }));
        app.telvilia.offers.list.OffersPagerAdapter pages = (app.telvilia.offers.list.OffersPagerAdapter) offers[0].viewPager.getAdapter();
        // getView(0) builds the first offer row; clicking it opens the detail dialog and sets
        // activeOffer.
        pages.allOffersAdapter.getView(0, null, pages.allOffersList).performClick();
        assertTrue(BankTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("buzz_points_offers_detail_dialog") != null));
        DialogFragment detail = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("buzz_points_offers_detail_dialog");
        String id = offers[0].activeOffer.id;
        detail.getDialog().findViewById(R.id.button_offer_save).performClick();
        // The save button adds the offer to my offers, so that page holds exactly one.
        assertTrue(BankTestSupport.waitFor(() -> pages.myOffers.size() == 1));
        assertTrue(savedOffer(id));
        // The send button in the same dialog removes it again, locally and on the server.
        detail.getDialog().findViewById(R.id.button_offer_send).performClick();
        assertTrue(BankTestSupport.waitFor(() -> pages.myOffers.isEmpty()));
        assertFalse(savedOffer(id));
    }

    private static Reward localReward() throws Exception {
        // Rewards near here() of the merchant kind; the first one is redeemed in loyaltyActivity.
        BaseResponse rewards = ok(new LoyaltyRewardsRequest(here(), "merchant").call());
        return ((RewardCatalog) rewards.getBundle().getSerializable("com.dortevik.intent.extra.BUZZ_POINTS_ALL_REWARDS_BUNDLE")).merchant.get(0);
    }

    /** The clickable row that shows this text. */
    private static android.view.View rowWithText(android.view.View view, String text) {
        // Only a TextView that is shown and whose whole text equals the argument matches; from
        // there the walk climbs parents to the first clickable one.
        if (view instanceof android.widget.TextView && view.isShown() && ((android.widget.TextView) view).getText().toString().equals(text)) {
            while (!view.isClickable()) {
                view = (android.view.View) view.getParent();
            }
            return view;
        }
        // Children are searched depth-first in order, so the first match in layout order wins;
        // null means none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.view.View row = rowWithText(((ViewGroup) view).getChildAt(i), text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** Clicks the reward row showing this title and answers the detail dialog's purchase button; the confirmation, if offered. */
    private static AlertDialog purchase(AuxiliaryBaseActivity activity, String title) throws Exception {
        // Clears the remembered dialogs so getLatestDialog only reports one opened by this
        // purchase; otherwise an earlier dialog would make an offer without confirmation look like
        // one with it.
        org.robolectric.shadows.ShadowAlertDialog.reset();
        rowWithText(activity.getWindow().getDecorView(), title).performClick();
        assertTrue(BankTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("buzz_points_reward_detail_dialog") != null));
        DialogFragment detail = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("buzz_points_reward_detail_dialog");
        // Waits for the detail dialog to be built before its purchase button is looked up.
        BankTestSupport.waitFor(() -> detail.getDialog() != null);
        detail.getDialog().findViewById(R.id.button_reward_purchase).performClick();
        android.app.Dialog latest = org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        // null when the purchase opened no AlertDialog at all.
        return latest instanceof AlertDialog ? (AlertDialog) latest : null;
    }

    /** Job 67: all rewards (near the device's position), redeem one; one costing more than the points left offers no confirmation. */
    @Test
    public void loyaltyRewardsRedeem() throws Exception {
        // The loyalty sign-in sets the points balance read below.
        ok(new LoyaltyLoginTask().call());
        deviceHere();
        Intent open = new Intent(App.instance, AuxiliaryBaseActivity.class).putExtra("FragmentToLaunch", app.telvilia.rewards.RewardsFragment.TAG);
        AuxiliaryBaseActivity activity = Robolectric.buildActivity(AuxiliaryBaseActivity.class, open).setup().get();
        activity.findViewById(R.id.all_rewards).performClick();
        assertTrue(BankTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(app.telvilia.rewards.AllRewardsFragment.TAG) != null));
        app.telvilia.rewards.AllRewardsFragment all = (app.telvilia.rewards.AllRewardsFragment)
            activity.getSupportFragmentManager().findFragmentByTag(app.telvilia.rewards.AllRewardsFragment.TAG);
        // The all-rewards screen loads only after a device fix, hence waitForFix.
        assertTrue(waitForFix(() -> all.allRewards != null)); // with the fix the all-rewards screen waits for
        // The dearest reward the balance buys (local $5 for 500 points, national $10 for 1000), then the other one.
        int before = App.instance.getListener().pointsBalance;
        // With 1200 points, dear is 1: the 1000-point reward is bought, 200 are left, and the
        // 500-point one is then too dear. With 700, dear is 0: 200 remain and the 1000-point one
        // is too dear.
        int dear = before >= 1000 ? 1 : 0;
        String[] titles = {"$5 at Corner Cafe", "$10 at Book Nook"};
        all.viewPager.setCurrentItem(dear);
        assertTrue(BankTestSupport.waitFor(() -> rowWithText(activity.getWindow().getDecorView(), titles[dear]) != null));
        purchase(activity, titles[dear]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Price is 500 times the page index plus 1: 500 for the page 0 reward, 1000 for page 1.
        int left = before - 500 * (dear + 1);
        assertTrue(BankTestSupport.waitFor(() -> App.instance.getListener().pointsBalance == left));
        // A fresh loyalty load must report the same balance the redeem set.
        ok(new LoyaltyDataRequest().call());
        assertEquals(left, App.instance.getListener().pointsBalance);
        all.viewPager.setCurrentItem(1 - dear);
        assertTrue(BankTestSupport.waitFor(() -> rowWithText(activity.getWindow().getDecorView(), titles[1 - dear]) != null));
        // The reward the remaining points cannot buy opens no confirmation.
        assertNull(purchase(activity, titles[1 - dear]));
    }

    /** Job 68: after a reward is redeemed, the points activity button shows it with its points. */
    @Test
    public void loyaltyActivity() throws Exception {
        // Redeems the first merchant reward near here() through the task directly, without a
        // screen.
        Reward reward = localReward();
        ok(new RedeemRewardTask(reward).call());
        com.dortevik.app.dashboard.DashboardActivity host = Robolectric.buildActivity(com.dortevik.app.dashboard.DashboardActivity.class).setup().get();
        // Waits until the account token reads "200" before the activity button is used.
        assertTrue(BankTestSupport.waitFor(() -> "200".equals(app.account.Account.getInstance().token)));
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_buzz_points_activity);
        String shown = String.join(" | ", StartTest.waitForTexts(host, reward.title));
        // Texts are joined with " | ", so a reward worth 500 points must show its title followed
        // by " | -500".
        assertTrue(shown, shown.contains(reward.title + " | -" + reward.pointsValue));
    }

    /**
     * Opens the loyalty info screen and checks that the terms button opens the configured terms
     * address.
     */
    @Test
    public void loyaltyInfoLinks() throws Exception {
        Intent open = new Intent(App.instance, AuxiliaryBaseActivity.class)
            .putExtra("FragmentToLaunch", TelviLiaInfoFragment.CLASS_NAME);
        AuxiliaryBaseActivity activity = Robolectric.buildActivity(AuxiliaryBaseActivity.class, open).setup().get();
        // Waits for the help button, a sign the info screen has been laid out.
        assertTrue(BankTestSupport.waitFor(() -> activity.findViewById(R.id.telvilia_help_button) != null));
        activity.findViewById(R.id.telvilia_terms_button).performClick();
        Intent link = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link must be the text configured for the terms address, unchanged.
        assertEquals(ResourceProvider.instance.getText(R.string.alias_buzz_points_terms_uri_txt), link.getDataString());
    }


    /** Job 62: btn_directory lists the store groups; a group lists its stores; a store opens its details: address, phone,
     *  services and its map, and directions from the device's last fix. */
    @Test
    public void storeDirectoryScreen() throws Exception {
        // Puts the map renderer in place before any screen with a map opens.
        PlayMapServices.install();
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_directory);
        com.dortevik.app.directory.DirectoryActivity screen = Robolectric.buildActivity(com.dortevik.app.directory.DirectoryActivity.class,
            Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(BankTestSupport.waitFor(() -> screen.listView.getAdapter() != null));
        // Two store groups, Branches first; tapping it starts the list of its stores.
        assertEquals(2, screen.listView.getAdapter().getCount());
        android.view.View group = screen.listView.getAdapter().getView(0, null, screen.listView);
        assertEquals("Branches", ((android.widget.TextView) group.findViewById(R.id.tv_label)).getText().toString());
        screen.listView.performItemClick(group, 0, 0);
        com.dortevik.app.directory.DirectoryListActivity stores = Robolectric.buildActivity(com.dortevik.app.directory.DirectoryListActivity.class,
            Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        android.widget.ListView list = stores.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // The second store's row; its city line is checked before it is opened.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("Springfield, IL 62704", ((android.widget.TextView) row.findViewById(R.id.city_state_zip)).getText().toString());
        // A GPS fix at 39.8, -89.64 is sent before the store opens, so its directions start from
        // there.
        Shadows.shadowOf(App.instance).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.8);
        fix.setLongitude(-89.64);
        Shadows.shadowOf((android.location.LocationManager) App.instance.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        list.performItemClick(row, 1, 1);
        com.dortevik.app.location.activity.StoreDetailActivity store = Robolectric.buildActivity(com.dortevik.app.location.activity.StoreDetailActivity.class,
            Shadows.shadowOf(stores).getNextStartedActivity()).setup().get();
        // All texts of the content view, in view order, must match exactly.
        assertEquals("[West Side Branch, 3000 Wabash Ave, Springfield, IL 62704, Phone numbers, Phone, 5555550201, Services, Type, Branch and ATM]",
            StartTest.texts(store.findViewById(android.R.id.content), new ArrayList<>()).toString());
        // The map view shows because the renderer was installed first.
        assertEquals(android.view.View.VISIBLE, store.findViewById(R.id.map).getVisibility());
        store.findViewById(R.id.btn_directions).performClick();
        // Only the start of the link is checked, up to the destination parameter.
        assertTrue(Shadows.shadowOf(store).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?saddr=39.8,-89.64&daddr="));
    }

    /** Jobs 61-63 before sign-in (springboard, launcher shortcuts): the places near the device load without a session and without
     *  favorites (the Favorites tab asks to log in, a row's menu offers none); stores and contact ways load too. */
    @Test
    public void locationsStoresAndContactBeforeSignIn() throws Exception {
        // AppGlobals.reset() comes first, so the rest of the test runs in the before-sign-in state
        // the doc comment describes.
        AppGlobals.reset();
        com.dortevik.app.location.activity.LocationsActivity screen = openLocations();
        screen.navBarFragment.setSelectedItem(R.id.action_favorites);
        // Choosing Favorites leaves the map item selected.
        assertEquals(R.id.action_map, screen.navBarFragment.getSelectedItem());
        row((com.dortevik.app.location.fragment.LocationListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.list_container), 0)
            .findViewById(R.id.options_button).performClick();
        // The row's menu starts with directions, with no favorite entry.
        assertEquals("Driving directions", org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
        // The store and contact lists must load in this state too.
        ok(new StoreLocator().call());
        ok(new GetContactMedias().call());
    }

    /** Opens btn_locations with location allowed and the map played, then hands the screen a device fix in Springfield; returns it
     *  once the three places near the fix are listed. */
    private static com.dortevik.app.location.activity.LocationsActivity openLocations() throws Exception {
        // Grants both location permissions, enables the network provider and installs the map
        // renderer before the screen opens.
        Shadows.shadowOf(App.instance).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager device = (android.location.LocationManager) App.instance.getSystemService(android.content.Context.LOCATION_SERVICE);
        Shadows.shadowOf(device).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        PlayMapServices.install();
        AuxiliaryBaseActivity host = Robolectric.buildActivity(AuxiliaryBaseActivity.class).setup().get();
        new app.ui.base.SpringboardClickHandler(host).handleButtonClick(R.id.btn_locations);
        com.dortevik.app.location.activity.LocationsActivity screen = Robolectric.buildActivity(com.dortevik.app.location.activity.LocationsActivity.class,
            Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        // The fix is sent after the screen opens, for the search the screen waits on.
        Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.80);
        fix.setLongitude(-89.64);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(device).simulateLocation(fix);
        com.dortevik.app.location.fragment.LocationListFragment list = (com.dortevik.app.location.fragment.LocationListFragment)
            screen.getSupportFragmentManager().findFragmentById(R.id.list_container);
        // The three places near the fix, nearest first.
        assertTrue(BankTestSupport.waitFor(() -> names(list).equals("Main Street Branch, Airport ATM, West Side Branch")));
        return screen;
    }

    /** The listed places' names, a favorite marked with a star. */
    private static String names(com.dortevik.app.location.fragment.LocationListFragment list) {
        List<String> names = new ArrayList<>();
        // The featured flag marks a favorite with a *; the names are joined with ", ".
        for (Branch place : list.adapter.items)
            names.add(place.name + (place.featured ? "*" : ""));
        return String.join(", ", names);
    }

    private static android.view.View row(com.dortevik.app.location.fragment.LocationListFragment list, int position) {
        // measure(0, 0) asks for the natural size and layout gives the list 1000 by 3000 pixels,
        // enough for the RecyclerView to create holders even when the test has no sized window.
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1000, 3000);
        // findViewHolderForAdapterPosition returns null for a position not laid out, and itemView
        // would then throw NullPointerException.
        return list.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }
}
