package app.cards;

import android.util.Pair;

import app.api.request.CardEnableRequest;
import app.errors.ServiceException;
import app.res.Analytics;
import app.res.PairFactory;
import app.sami.task.BundleResultListener;

import h.e_2;
import h.o.b_2;
import h.p.e.j;

import java.util.List;

/**
 * Transforms a bank card received from an event into an {@link Pair} containing the card
 * event response. A card event error is send to the provided action.
 */
public class CardToggleTransformer implements e_2.c_2 {
    public final BundleResultListener cardService;
    public final e_2<List<BankCard>> cardsObservable;
    public final b_2<? super ServiceException> errorAction;

    public CardToggleTransformer(
            BundleResultListener cardService,
            e_2<List<BankCard>> cardsObservable,
            b_2<? super ServiceException> errAction
    ) {
        this.cardService = cardService;
        this.cardsObservable = cardsObservable;
        this.errorAction = errAction;
    }

    /**
     * Steps: flip the card's enabled state into a request, send it, report failed responses to
     * errorAction, then pair each success with the matching card from the latest card list.
     */
    @Override
    public Object a(Object observable) {

        return ((e_2<BankCard>) observable).a(h.t.a_2.b())
                .i(card -> new CardEnableRequest(card.type, !card.enabled))
                .h(request -> {

                    Analytics.tracker().logEvent(1894);

                    return e_2.a(request)
                            .b(h.t.a_2.d())
                            .b(() -> {
                                cardService.request(
                                        request.arguments,
                                        request.callback
                                );
                            })
                            .b(h.m.c.a_2.a())
                            .a(h.m.c.a_2.a())
                            .a((h.o.a_2) cardService::onFinished);
                })
                .a(h.t.a_2.b())
                .h(data -> {
                    // Ensure the card event was sent successfully.
                    if (!data.isSuccess()) {

                        // Failed responses go to errorAction instead of producing a pair.
                        errorAction.a(new ServiceException(data.arguments, data.getResult()));
                        return h.p.a.c_2.b;
                    }
                    // Create the data pair and return the observable sequence.
                    Pair pair = Pair.create(data.cardEntry, data.getResult());
                    return new j<>(pair);
                })
                .a(cardsObservable, new PairFactory())
                .h(data -> {
                    // Find the card in the list of data with the card type.
                    return e_2.a((Iterable<BankCard>) data.second)
                            .k(bankCard -> bankCard.type.equals(((Pair) data.first).first))
                            .i(bankCard -> Pair.create(bankCard, ((Pair) data.first).second));
                })
                .a(h.m.c.a_2.a());
    }
}
