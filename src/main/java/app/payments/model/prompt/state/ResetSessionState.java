package app.payments.model.prompt.state;

import app.payments.model.prompt.Prompt;

/**
 * The state before any session exists and after a reset: no session id.
 */
public class ResetSessionState extends Prompt {

    public ResetSessionState() {
        super(null);
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
