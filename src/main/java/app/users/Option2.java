/*
 * Serializable option with an id, label, code, memo, sort order and default flag; only memo, code
 * and label have getters.
 */
package app.users;

import java.io.Serializable;

public class Option2 implements Serializable {

    public String optionId;
    public String label;
    public String code;
    public String memo;
    public int sortOrder;
    public boolean isDefault;



    public String getMemo() {
        return memo;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
