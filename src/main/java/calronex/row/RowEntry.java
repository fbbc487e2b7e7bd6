/*
 * Holds a label, an int position and an untyped payload, each set once in the constructor.
 */
package calronex.row;

public class RowEntry {
    public final String label;
    public final int position;
    public final Object payload;

    public RowEntry(String label, int position, Object payload) {
        this.label = label;
        this.position = position;
        this.payload = payload;
    }
}
