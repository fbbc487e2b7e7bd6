/*
 * Serializable mailbox label with a name, a color string and a selection flag that setSelected
 * overwrites.
 */
package app.payments.model.mailbox;

import java.io.Serializable;

public class Label implements Serializable
    {

       public String name;
       public boolean selected;
       public String color;

        public void setSelected(boolean p_selected){
            selected = p_selected;}

    }
