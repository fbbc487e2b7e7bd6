/*
 * Prompt that is valid until dismissed, after which isValid returns false.
 */
package app.payments.model.prompt.state;

import app.payments.model.prompt.Prompt;

public class PendingPrompt extends Prompt {

    public PendingPrompt(String p_text){
        super(p_text);
    }

    @Override
    public boolean isValid() {
        return !this.dismissed;
    }
}
