/*
 * Turns a stream of cards the user chose to toggle into server requests that flip each card's
 * enabled state, and emits the matching card paired with the server's message. Each request runs
 * on the io scheduler, while cardService is told on the main thread when it starts and when it
 * ends. Failed responses go to errorAction as a ServiceException and emit nothing. Successful ones
 * are matched by card type against the latest list from cardsObservable, and results arrive on the
 * main thread.
 */
package app.cards;

import android.util.Pair;

import app.api.request.CardEnableRequest;
import app.errors.ServiceException;
import app.res.Analytics;
import app.res.PairFactory;
import app.sami.task.BundleResultListener;
import app.sami.task.RequestCallbacks;
import api.response.ValueResponse;
import e.g.f.l.ids.Identifier;

import rx.Observable;
import rx.functions.Action1;

import java.util.List;

/**
 * Transforms a bank card received from an event into an {@link Pair} containing the card
 * event response. A card event error is send to the provided action.
 */
public class CardToggleTransformer implements Observable.Transformer {
    /**
     * Also cast to RequestCallbacks when a request starts, so the object passed in must implement
     * both types.
     */
    public final BundleResultListener cardService;
    public final Observable<List<BankCard>> cardsObservable;
    public final Action1<? super ServiceException> errorAction;

    public CardToggleTransformer(
            BundleResultListener cardService,
            Observable<List<BankCard>> cardsObservable,
            Action1<? super ServiceException> errAction
    ) {
        this.cardService = cardService;
        this.cardsObservable = cardsObservable;
        this.errorAction = errAction;
    }

    @Override
    public Object call(Object observable) {

        // The request asks for the opposite of the card's current value, e.g. an enabled card
        // yields a request with false.
        return ((Observable<BankCard>) observable).observeOn(rx.schedulers.Schedulers.computation())
                .map(card -> new CardEnableRequest(card.type, !card.enabled))
                .flatMap(request -> {

                    Analytics.getReporter().logLevel(1894);

                    // The inner subscribeOn(io) is closest to the source, so the callable runs on
                    // io, while the outer subscribeOn(main) makes doOnSubscribe report the start
                    // on the main thread.
                    return Observable.fromCallable((java.util.concurrent.Callable<ValueResponse<Identifier>>) request)
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .doOnSubscribe(() -> {
                                ((RequestCallbacks) cardService).onRequestStarted(
                                        request.requestCode,
                                        request.timeout
                                );
                            })
                            .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .doAfterTerminate((rx.functions.Action0) cardService::onComplete);
                })
                .observeOn(rx.schedulers.Schedulers.computation())
                .flatMap(data -> {
                    // Ensure the card event was sent successfully.
                    if (!data.isSuccess()) {

                        // The failure is reported through errorAction and the response is dropped,
                        // so the outer stream keeps running for later toggles.
                        errorAction.call(new ServiceException(data.code, data.getMessage()));
                        return Observable.empty();
                    }
                    // Create the data pair and return the observable sequence.
                    Pair pair = Pair.create(data.value, data.getMessage());
                    // The pair holds the card type from the response and the server message. The
                    // next withLatestFrom drops it if cardsObservable has not emitted yet, and the
                    // step after emits nothing when no card in the list has that type.
                    return Observable.just(pair);
                })
                .withLatestFrom(cardsObservable, new PairFactory())
                .flatMap(data -> {
                    // Find the card in the list of data with the card type.
                    return Observable.from((Iterable<BankCard>) ((Pair) data).second)
                            .takeFirst(bankCard -> bankCard.type.equals(((Pair) ((Pair) data).first).first))
                            .map(bankCard -> Pair.create(bankCard, ((Pair) ((Pair) data).first).second));
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
