/*
 * Shows one control group of a bank card: a card header, help text and a list of controls.
 * loadSelectedCard picks the card id and group index from the saved state or the launching intent,
 * and looks the card up in CardRepository by blocking. Toggle and amount edits from the adapter
 * become CardUpdateRequests. onResponse, under request code 2, finds the matching control, which
 * may be top-level or nested in a CardDetailsState, and applies or reverts the change. The
 * card-menu toggles go through a confirmation dialog and CardToggleTransformer, and flip the
 * card's enabled flag on success. onSaveInstanceState stores the id and index so the same group is
 * restored.
 */
package com.dortevik.app.cards;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtils;
import app.ui.base.BaseActivity;
import app.cards.BankCard;
import app.cards.CardBalanceControl;
import app.core.cards.controls.CardControlAdapter;
import app.cards.CardDetailsState;
import app.cards.CardListData;
import app.cards.CardRepository;
import app.cards.CardResult;
import app.cards.CardStatus;
import app.cards.CardToggleTransformer;
import app.cards.TitledCardControl;
import app.cards.ToObservableFunc;
import app.cards.ToggleConfirmDialogHolder;
import e.g.f.l.ids.Identifier;
import api.response.BaseResponse;
import app.alias.ResourceProvider;
import app.sami.task.ResultDispatcher;
import app.sami.task.SamiCall;
import app.api.request.CardUpdateRequest;
import app.dialog.ActivityDialogController;
import app.dialog.ResultDialog;
import app.res.Analytics;
import app.ui.list.BindableListAdapter;
import app.ui.list.LastItemSpacingDecoration;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * User interface used to show a control entry's details and support configuration menu options.
 */
public class BankCardControlGroupDetailsUi extends BaseActivity implements CardControlAdapter.AmountListener {

    /**
     * Holds the list of controls; onResponse searches its items to apply the server's reply.
     */
    public CardControlAdapter adapter;
    public BankCardListItemView.CardViewBinder cardHeader;
    public TextView helpMessageView;

    /**
     * The whole card, not just one group; each request uses its type as the card id, and
     * updateDetails indexes its controls.
     */
    public BankCard controlGroup;
    /**
     * Index into controlGroup.controls; it is -1 when the intent lacks the extra, which would make
     * controls.get throw in updateDetails.
     */
    public int selectedGroupIndex;

    /**
     * Builds a parameterized intent used to display the details screen for a particular control
     * group of a given card.
     *
     * @param card  the card identifier
     * @param groupIndex the index number of the control group to show
     * @return an intent
     */
    public static Intent createIntent(Identifier card, int groupIndex) {
        // The cast selects the Parcelable putExtra overload; both keys must match those read in
        // loadSelectedCard and written in onSaveInstanceState.
        return new Intent(App.instance.getApplicationContext(), BankCardControlGroupDetailsUi.class)
                .putExtra("com.dortevik.intent.extra.BANK_CARD", (Parcelable) card)
                .putExtra("com.dortevik.intent.extra.SELECTED_GROUP_INDEX", groupIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadSelectedCard must run before any code that reads controlGroup, and updateDetails
        // runs last, once the views and adapter exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_cards_control_group_ui);

        // load the selected card + group
        loadSelectedCard(savedInstanceState, getIntent());

        adapter = new CardControlAdapter(ActivityDialogController.attach(this));

        // Each toggle emission is handled as a Pair of the requested Boolean and the
        // TitledCardControl it belongs to.
        adapter.toggleSubject
                .flatMap(ToObservableFunc.INSTANCE)
                .compose(bindToLifecycle())
                .subscribe(toggle -> {
                    		TitledCardControl<?> control = (TitledCardControl<?>) ((android.util.Pair<?, ?>) toggle).second;
                    		// The control's order value doubles as the analytics level logged for
                    		// it.
                    		Analytics.getReporter().logLevel(control.order);
                    		Identifier controlId = control.type;
                    		boolean enabled = (Boolean) ((android.util.Pair<?, ?>) toggle).first;
                    		// The request carries the card id, the control id and the requested
                    		// state, and onResponse later reads each one back.
                    		getCallManager().loadRequest(false, new CardUpdateRequest(controlGroup.type, controlId, Boolean.valueOf(enabled)), false);
                });

        ResourceProvider r = ResourceProvider.instance;
        Analytics.loadActivityBackground(this, R.string.alias_cards_background_img);

        ToggleConfirmDialogHolder dialogHolder = new ToggleConfirmDialogHolder(getSupportFragmentManager());
        ResultDialog dialog = dialogHolder.dialog;

        // card menu toggle events are passed to the dialog holder
        PublishSubject cardAction = PublishSubject.create();
        cardAction
                .compose(bindToLifecycle())
                .subscribe(dialogHolder.toggleAction);

        // Shared by the transformer and the final subscriber, so any failure in the chain shows
        // its message.
        rx.functions.Action1<Throwable> onError = e -> showErrorMessage(e.getMessage());
        dialog.observeButtons(this)
                .flatMap(result -> {
                    // Only the button with ordinal 0 goes ahead; any other button emits nothing,
                    // so no request is made.
                    if (result.ordinal() != 0) {
                        return Observable.empty();
                    }
                    BankCard toggle = (BankCard) dialog.getPayload();
                    return Observable.just(toggle);
                }).compose(new CardToggleTransformer(this, Observable.defer(() -> {
            List cards = Collections.singletonList(controlGroup);
            return Observable.just(cards);
        }), onError))
            .subscribe(statusAndMessage -> {
               BankCard card = (BankCard) ((android.util.Pair) statusAndMessage).first;
               // The local card's enabled flag is flipped only after the transformer emits, i.e.
               // once the change has gone through.
               card.enabled = !card.enabled;
               showMessageSnackbar((String) ((android.util.Pair) statusAndMessage).second);
           }, onError);

        // The supplier lets the menu read the current controlGroup at use time, not the one
        // present now.
        rx.functions.Func0 controlSupplier = () -> controlGroup;

        BankCardListItemView cardView = findViewById(R.id.cardDetails);

        // Get all the card header components
        cardHeader = new BankCardListItemView.CardViewBinder(cardView);
        BankCardListItemView.CardExtendedMenu cardMenu = new BankCardListItemView.CardExtendedMenu(cardAction, controlSupplier);
        cardHeader.applyTheme(r, cardMenu);

        // The local variable shadows the field until it is assigned at the end, after it has been
        // styled.
        TextView helpMessageView = findViewById(R.id.helpMessageDisplay);
        StringUtils.applyTextColor(r, R.string.alias_cards_text_color_txt, helpMessageView);
        this.helpMessageView = helpMessageView;

        RecyclerView controlList = findViewById(R.id.cardControlDetailsList);
        controlList.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        controlList.setLayoutManager(llm);
        // Fixed size is declared, so item changes do not resize the RecyclerView itself.
        controlList.setHasFixedSize(true);

        LastItemSpacingDecoration decoration = new LastItemSpacingDecoration(this, RecyclerView.VERTICAL);
        controlList.addItemDecoration(decoration);

        // The first render happens here, after the header, help view and adapter are ready.
        updateDetails();
    }

    @Override
    public void onAmountEdited(TitledCardControl<CardDetailsState> t, BigDecimal amount) {
        hideKeyboard();
        Analytics.getReporter().logLevel(t.order);
        // The id used is that of the control nested inside the CardDetailsState, not t's own type.
        Identifier controlId = t.control.cards.type;
        getCallManager().loadRequest(false, new CardUpdateRequest(controlGroup.type, controlId, amount), false);
    }


    @Override
    public void onResponse(SamiCall call, BaseResponse response) {
        // The shared dispatcher sees every response before the request-specific handling below.
        ResultDispatcher.dispatch(this, call, response);
        int code = response.code;
        Bundle payload = response.getBundle();

        switch (call.requestCode) {
            // Card control update task
            case 2:
                // Request code 2 is assumed to always belong to a CardUpdateRequest.
                CardUpdateRequest cardRequest = (CardUpdateRequest) call;

                String message = payload.getString(Intent.EXTRA_TEXT);
                BindableListAdapter listAdapter = adapter;
                Identifier controlId = cardRequest.controlId;

                // Find the control (or the control nested in it) the request was made for
                TitledCardControl<?> updated = null;
                // Checks each item, then the control nested in it; the first match wins. Example:
                // if item A has type X and nests a control of type Y, a request for Y returns that
                // nested control.
                Iterator iterator = listAdapter.items.iterator();
                while (iterator.hasNext()) {
                    TitledCardControl<?> candidate = (TitledCardControl<?>) iterator.next();
                    if (candidate.type.equals(controlId)) {
                        updated = candidate;
                        break;
                    }
                    CardResult nested = candidate.control;
                    if (nested instanceof CardDetailsState) {
                        candidate = ((CardDetailsState) nested).cards;
                        if (candidate.type.equals(controlId)) {
                            updated = candidate;
                            break;
                        }
                    }
                }

                // Only code 200 counts as success; every other code takes the failure path.
                boolean success = code == 200;
                if (success) {

                    // With no matching control, only the message is shown.
                    if (updated != null) {
                        CardResult control = updated.control;
                        Object toggle = cardRequest.value;

                        // On success, amount changes are stored as pendingAmount and toggles as
                        // the control's new state.
                        if (control instanceof CardBalanceControl && toggle instanceof BigDecimal) {
                            CardBalanceControl accountControl = (CardBalanceControl) control;
                            BigDecimal amount = (BigDecimal) toggle;

                            // A successful amount is stored as pending, not as the current amount.
                            accountControl.pendingAmount = amount;
                            adapter.notifyDataSetChanged();
                        } else if (control instanceof CardStatus && toggle instanceof Boolean) {
                            ((CardStatus) control).enabled = (Boolean) toggle;
                            adapter.notifyDataSetChanged();
                        } else if (control instanceof CardDetailsState && toggle instanceof Boolean) {
                            ((CardDetailsState) control).hasMore = (Boolean) toggle;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    showMessageSnackbar(message);
                } else {
                    // Failed toggles are reverted to the opposite of the requested state; failed
                    // amount edits change nothing locally.
                    if (updated != null) {
                        CardResult control = updated.control;
                        Object toggle = cardRequest.value;

                        if (control instanceof CardStatus && toggle instanceof Boolean) {
                            CardStatus toggleControl = (CardStatus) control;
                            boolean status = (Boolean) toggle;
                            // Example: a request to enable (true) fails, so enabled becomes false
                            // again.
                            toggleControl.enabled = !status;
                            adapter.notifyDataSetChanged();

                        } else if (control instanceof CardDetailsState && toggle instanceof Boolean) {
                            CardDetailsState toggleControl = (CardDetailsState) control;
                            boolean status = (Boolean) toggle;
                            toggleControl.hasMore = !status;
                            adapter.notifyDataSetChanged();

                        }
                    }
                    showErrorMessage(message);
                }
                break;
        }
    }


    // *** TEMPLATE METHODS *** //

    public final void updateDetails() {
        // The selected group's control must be a CardListData, which supplies both the help lines
        // and the list items below.
        TitledCardControl<?> t = controlGroup.controls.get(selectedGroupIndex);
        Analytics.setupActionBar(this, t.title, false);

        cardHeader.bind(controlGroup);

        TextView view = helpMessageView;
        // The card's expiration value is what fills the placeholders in the help text.
        String cardIdentifier = controlGroup.expiration;
        // Join the non-empty help lines, separated by blank lines
        CharSequence base = (CharSequence) Observable.from(((CardListData) t.control).names)
                .filter(s -> s != null && !TextUtils.isEmpty(s))
                .collect(() -> new StringBuilder(), (builder, s) -> {
                    builder.append(s);
                    builder.append("\n\n");
                })
                .map(BankCardControlGroupDetailsUi::trimTrailingSeparator)
                .toBlocking()
                .first();
        // replacePlaceholders runs only when there is text to process.
        CharSequence updated = base != null
                ? ResourceProvider.replacePlaceholders(base, cardIdentifier)
                : null;

        // Empty help text hides the view entirely rather than leaving a blank gap.
        if (updated == null || updated.length() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(updated);
        }

        // Replaces the adapter's items with this group's controls, which onResponse searches
        // later.
        adapter.setItems(((CardListData) t.control).cards);
    }

    /**
     * Removes the final two-character separator; an empty builder is left unchanged.
     */
    public static StringBuilder trimTrailingSeparator(StringBuilder b) {
        if (b.length() > 2) {
            b.setLength(b.length() - 2);
        }
        return b;
    }



    // *** LIFECYCLE METHODS *** //


    public final void loadSelectedCard(final Bundle savedInstance, final Intent intent) {
        // read the selected card and group from the saved state or the launching intent
        final int index;
        final Identifier cardIdentifier;
        // Saved state, when present, takes priority over the intent.
        if (savedInstance == null) {
            cardIdentifier = intent.getParcelableExtra("com.dortevik.intent.extra.BANK_CARD");
            index = intent.getIntExtra("com.dortevik.intent.extra.SELECTED_GROUP_INDEX", -1);
        } else {
            cardIdentifier = savedInstance.getParcelable("com.dortevik.intent.extra.BANK_CARD");
            // getInt falls back to 0 here, unlike the intent path, which falls back to -1.
            index = savedInstance.getInt("com.dortevik.intent.extra.SELECTED_GROUP_INDEX");
        }
        this.selectedGroupIndex = index;

        // This blocks on the repository; first() throws if no card matches the id.
        controlGroup = CardRepository.getInstance().loadCards()
                .flatMap(cards -> Observable.from(cards))
                .filter(card -> card.type.equals(cardIdentifier))
                .toBlocking()
                .first();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing null makes the new intent win over any saved state.
        loadSelectedCard(null, intent);
        updateDetails();

        // styling for activity fade transition
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Ensure that we restore the correct card + group on rotation
        savedInstanceState.putParcelable("com.dortevik.intent.extra.BANK_CARD", controlGroup.type);
        // Both values are written under the same keys that loadSelectedCard reads on recreation.
        savedInstanceState.putInt("com.dortevik.intent.extra.SELECTED_GROUP_INDEX", selectedGroupIndex);
    }
}
