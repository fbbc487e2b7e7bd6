/*
 * Serializable holder for a single string tag value, built empty.
 */
package app.tokens;

import java.io.Serializable;

public class TagItem implements Serializable {

    public String value;

    public TagItem() {

    }
}
