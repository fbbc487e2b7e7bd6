/*
 * Prompt that is never valid, whether dismissed or not, regardless of its text.
 */
package app.payments.model.prompt.state;

import app.payments.model.prompt.Prompt;

public class DisabledPrompt extends Prompt {

    public DisabledPrompt(String p_text){
        super(p_text);
    }

    @Override
    public boolean isValid(){
        return false;
    }
}
