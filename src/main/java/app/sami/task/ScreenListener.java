package app.sami.task;

/**
 * Interface used to bubble up calls from a {@link RequestFragment} to an invoking Activity or Fragment.
 */
public interface ScreenListener {

    /**
     * Emits 1 when a held request should be sent again.
     *
     * @return the observable of results
     */
    rx.Observable<Integer> observeRequestId();

    /**
     * Called before a request that needs a login waits on observeRequestId.
     */
    void onLoadStarted();

}
