/*
 * Wraps one answer string in an immutable, serializable value, readable by field or getter.
 */
package app.weldazo.model;

import java.io.Serializable;

/**
 * Holds the user's answer.
 */

public class AnswerValue implements Serializable {

    public final String  value;

    public AnswerValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
