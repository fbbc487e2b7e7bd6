/*
 * Callback that receives an int key and value after each change.
 */
package app.cache.counter;

public interface OnValueChangeListener {
    void onValueChanged(int key, int value);
}
