/*
 * Empty interface with no members; HrtDialogFragment implements it.
 */
package app.hrt.dialog;

public interface HrtDialogHost {
}
