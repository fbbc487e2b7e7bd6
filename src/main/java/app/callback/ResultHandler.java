package app.callback;

import rx.functions.Action3;

/**
 * Receives a dialog result together with the host it belongs to; the dialog's arguments are
 * not passed on.
 */
public interface ResultHandler<E, H> extends Action3<E, H, Object> {

    void onResult(Object result, Object target);

    @Override
    default void call(E result, H target, Object arguments) {
        onResult(result, target);
    }
}
