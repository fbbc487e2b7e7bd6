package app.payments.model.prompt.state;

import app.payments.model.prompt.Prompt;

/**
 * A session the server opened without a login; its id is sent like any other session id.
 */
public class AnonymousSessionStore extends Prompt {

    public AnonymousSessionStore(String sessionId) {
        super(sessionId);
    }

    @Override
    public boolean isValid() {
        return !this.dismissed;
    }
}
