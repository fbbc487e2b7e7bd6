/*
 * Watches the payee name input of a NorvoZoCreatePayee screen and, on the first change while the
 * account number field has focus, clears the account number and its confirmation field.
 */
package app.norvozo.watcher;

import android.text.Editable;
import android.text.TextWatcher;

import com.dortevik.app.norvozo.activity.NorvoZoCreatePayee;

public class PayeeNameWatcher implements TextWatcher {

    public final NorvoZoCreatePayee activity;

    public PayeeNameWatcher(NorvoZoCreatePayee activity) {
        this.activity = activity;
    }

    public boolean editing = false;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only the first change is handled
        if (editing) {
            return;
        }
        // The flag is set before the focus check, so if the account number field lacks focus on
        // that first change, this watcher never clears the fields.
        editing = true;

        if (activity.accountNumberField.getView().hasFocus()) {
            activity.accountNumberField.setText("");
            activity.confirmAccountNumberField.setText("");
        }
    }
}
