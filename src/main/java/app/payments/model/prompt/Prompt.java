/*
 * Abstract text prompt that starts undismissed; dismiss sets the flag and drops the text to null,
 * and each subclass defines isValid.
 */
package app.payments.model.prompt;

import java.io.Serializable;

public abstract class Prompt implements Serializable {

    public String text;
    public boolean dismissed;

    public Prompt(String p_text){
        this.text = p_text;
        this.dismissed = false;
    }

    public void dismiss(){
        this.dismissed = true;
        this.text = null;
    }

    public boolean isDismissed(){
       return dismissed;
    }

    public abstract boolean isValid();


}
