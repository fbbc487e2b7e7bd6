package app.users;

import java.io.Serializable;

/**
 * Code and label pair with no behaviour.
 */
public class Option implements Serializable {
    public String code;
    public String label;
}
