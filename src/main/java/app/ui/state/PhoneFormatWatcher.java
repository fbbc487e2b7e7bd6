/*
 * Caps phone input at ten digits, lets Android's formatting watcher format it, enables the
 * checkbox only while text remains, and unchecks the checkbox after any edit.
 */
package app.ui.state;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.widget.CheckBox;

import app.dorvonor.dialog.DorvoNorDialogFragment;

public class PhoneFormatWatcher extends PhoneNumberFormattingTextWatcher {

    public final DorvoNorDialogFragment presenter;
    public final CheckBox checkBox;
    public final int mode;

    public PhoneFormatWatcher(DorvoNorDialogFragment presenter, CheckBox checkBox, int mode) {
        super();
        this.presenter = presenter;
        this.checkBox = checkBox;
        this.mode = mode;
    }

    @Override
    public synchronized void afterTextChanged(Editable editable) {

        // Strip any non numeric character
        String phone = editable.toString().replaceAll("\\D+", "");
        // If phone is over 10 digits then remove last number entered
        if (phone.length() > 10) {
            // Only the final character is removed; the delete changes the text again, so the
            // watchers run once more on the shorter text.
            editable.delete(editable.length() - 1, editable.length());
        }

        super.afterTextChanged(editable);

        if (editable.length() > 0) {
            checkBox.setEnabled(true);
        }
        else{
            checkBox.setEnabled(false);
        }

        if (checkBox.isChecked()) {
            // change state of checkbox without firing events
            checkBox.setOnCheckedChangeListener(null);
            // With no listener attached, this change notifies nobody; the presenter's bind call
            // for mode 1 or 2 attaches a listener again, and any other mode leaves none.
            checkBox.setChecked(false);

            // bind current checkbox (1 = primary, 2 = secondary)
            if (mode == 1) {
                presenter.bindPrimaryCheckBox();
            } else if (mode == 2) {
                presenter.bindSecondaryCheckBox();
            }

        }
    }

}
