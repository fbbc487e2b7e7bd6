/*
 * Relays each item from an observed dialog stream into resultSubject as an AuthChallenge, so
 * subscribers of that subject receive the dialog's results.
 */
package app.hrt.flow;

import app.weldazo.model.AuthChallenge;

import rx.functions.Action1;

public final class AuthResultForwarder implements Action1 {
    private final rx.subjects.PublishSubject resultSubject;

    @Override
    public final void call(Object object) {
        AuthChallenge authChallenge = (AuthChallenge) object;
        rx.subjects.PublishSubject subject = this.resultSubject;
        subject.onNext(authChallenge);
    }

    public AuthResultForwarder(rx.subjects.PublishSubject subject) {
        this.resultSubject = subject;
    }
}
