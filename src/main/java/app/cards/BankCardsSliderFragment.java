/*
 * Shows the user's cards as a horizontally paging carousel above a vertical list of the current
 * card's controls, with a footer link below. cardSubject holds the current card: each value it
 * emits replaces the controls list, and a tap on a control reads its latest value to open the
 * control group details for that card. The subject is created in onCreate and completed in
 * onDestroy, and bindContent subscribes to it in between. Cards tapped in the carousel are pushed
 * into the relay given to createAdapter, and scaleCardAnimated scales a view out and back.
 */
package app.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.app.cards.BankCardControlGroupDetailsUi;
import com.dortevik.app.web.WebViewActivity;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.list.BindableListAdapter;
import app.ui.list.LastItemSpacingDecoration;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

/**
 * Displays an interactive card interface.
 */
public final class BankCardsSliderFragment
        extends BaseCardListFragment {

    /**
     * Replays the most recent card to each new subscriber, which lets a control tap pick up the
     * card already selected.
     */
    public BehaviorSubject<BankCard> cardSubject;

    public BankCardsSliderFragment() {
        super(R.layout.bank_cards_slider_display_ui);
    }

    /**
     * The returned adapter pushes each tapped card into cardRelay.
     */
    @Override
    public BindableListAdapter<BankCard, ?> createAdapter(
            Subject<BankCard, BankCard> cardRelay) {
        return new CardSliderAdapter(cardRelay);
    }

    /**
     * Static bridge to scaleCardAnimated on the given fragment; fragment must not be null.
     */
    public static void animateCardScale(
            BankCardsSliderFragment fragment,
            View view,
            float xScale,
            float yScale,
            int scaleAnimDurationInMs) {
        fragment.scaleCardAnimated(view, xScale, yScale, scaleAnimDurationInMs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate and completed in onDestroy, so the subscriptions made in bindContent
        // end when the fragment is destroyed.
        cardSubject = BehaviorSubject.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A first() from a control tap that is still waiting because no card was ever emitted ends
        // here with an error, which goes to the error dialog callback.
        cardSubject.onCompleted();
    }

    @Override
    public void bindContent(View view, Bundle savedInstanceState) {
        // Bind Card Selector
        final RecyclerView cardSelector = view.findViewById(R.id.cardSelector);
        // Horizontal rv
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                cardSelector.getContext(),
                LinearLayoutManager.HORIZONTAL,
                false
        );
        cardSelector.setLayoutManager(layoutManager);
        cardSelector.setAdapter(adapter.get());
        cardSelector.setHasFixedSize(true);
        // PagerSnapHelper makes the horizontal list settle with one card centered after each
        // fling, like a pager.
        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(cardSelector);
        cardSelector.addItemDecoration(new CardItemDecoration(this));
        // The listener gets the same snap helper and layout manager that drive snapping in this
        // list.
        cardSelector.addOnScrollListener(
                new CardsScrollListener(this, snapHelper, layoutManager)
        );

        // Bind Control Display
        final RecyclerView cardControlsDisplay = view.findViewById(R.id.cardControlsDisplay);
        // Each tap subscribes anew: first() returns the current card at once because the subject
        // replays its latest value, and waits if no card has been emitted yet.
        final View.OnClickListener cardCtrlListener = clicked -> {
            // Get the currently selected card.
            Observable<BankCard> selectedCard = cardSubject.first();

            rx.functions.Action1<BankCard> selectedCardCb = bankCard -> {

                // provide positionInList for current slider list
                int position = cardControlsDisplay.getChildAdapterPosition(clicked);
                Intent intent = BankCardControlGroupDetailsUi.createIntent(bankCard.type, position);
                startActivity(intent);

            };
            // Read when the tap happens, so the dialog uses the fragment manager current at that
            // time.
            FragmentManager fragManager = getFragmentManager();
            rx.functions.Action1<Throwable> errCb = throwable -> Analytics.showErrorDialog(
                    fragManager, true, throwable
            );

            selectedCard.subscribe(selectedCardCb, errCb);
        };

        final BankCardControlAdapter controlAdapter = new BankCardControlAdapter(cardCtrlListener);
        cardControlsDisplay.setLayoutManager(
                new LinearLayoutManager(
                        cardControlsDisplay.getContext(),
                        LinearLayoutManager.VERTICAL,
                        false
                )
        );
        cardControlsDisplay.setAdapter(controlAdapter);
        cardControlsDisplay.setHasFixedSize(true);
        FragmentActivity context = getActivity();
        cardControlsDisplay.addItemDecoration(
                new LastItemSpacingDecoration(context, OrientationHelper.VERTICAL)
        );
        ResourceProvider r = ResourceProvider.instance;

        int instructionColor = r.getColor(R.string.alias_cards_userinstructionscolor_txt);

        // bindToLifecycle ends this subscription at the matching lifecycle event, so card changes
        // stop reaching the adapter after that point.
        cardSubject
                .compose(bindToLifecycle())
                .subscribe(bankCard -> {
                    Analytics.getReporter().logLevel(1918);
                    // The whole controls list is replaced on every emission, even when the same
                    // card is emitted again.
                    controlAdapter.setItems(bankCard.controls);
                });

        final TextView footerMessage = view.findViewById(R.id.footerMessage);
        footerMessage.setTextColor(instructionColor);
        footerMessage.setText(r.getText(R.string.alias_cards_footer_message_txt));
        footerMessage.setOnClickListener(footer -> {
            Analytics.getReporter().logLevel(1279);
            // The target URL and screen title are looked up on each tap, not when the footer is
            // bound.
            String targetUrl = r.getRichText(R.string.alias_cards_footer_link_target_url);

            Intent intent = WebViewActivity.createIntent(
                    targetUrl,
                    null,
                    r.getText(R.string.alias_cards_info_screen_title_txt)
            );
            startActivity(intent);
        });
    }

    /**
     * Scales the view to x and y, then back to 1.0 over the same duration, so one call takes twice
     * scaleAnimDurationInMs. E.g. x = y = 0.9 with 150 ms shrinks the view to 90% and restores it
     * in 300 ms total.
     */
    public final void scaleCardAnimated(
            View view,
            float x,
            float y,
            int scaleAnimDurationInMs
    ) {
        view.animate()
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .scaleY(y)
                .scaleX(x)
                .setDuration(scaleAnimDurationInMs)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // view.animate() returns the same animator, so the listener is cleared
                        // here; otherwise this end callback would run again when the return
                        // animation finishes.
                        view.animate()
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .scaleY(1.0f)
                                .scaleX(1.0f)
                                .setDuration(scaleAnimDurationInMs)
                                .setListener(null);
                    }
                });
    }

}
