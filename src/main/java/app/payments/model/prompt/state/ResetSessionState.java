package app.payments.model.prompt.state;

import app.payments.model.prompt.Prompt;

/**
 * The state before any session exists and after a reset: no session id.
 */
public class ResetSessionState extends Prompt {

    public ResetSessionState() {
        super(null);
        // No session is held, so there is none to send or to delete again.
        this.dismissed = true;
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
