package app.hrt.flow;

import app.weldazo.model.AuthChallenge;

import h.o.b_2;

public final class AuthResultForwarder implements b_2 {
    private final h.v.c_2 resultSubject;

    @Override
    public final void a(Object object) {
        // Any object that is not an AuthChallenge fails here with a ClassCastException before it
        // reaches the subject.
        AuthChallenge authChallenge = (AuthChallenge) object;
        h.v.c_2 subject = this.resultSubject;
        subject.b.b(authChallenge);
    }

    public AuthResultForwarder(h.v.c_2 subject) {
        this.resultSubject = subject;
    }
}
