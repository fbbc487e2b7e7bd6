/*
 * Names three states a field can show: normal, focused and error.
 */
package app.ui.state;

public enum FieldState {
    NORMAL,
    FOCUSED,
    ERROR
}
