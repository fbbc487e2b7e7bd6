/*
 * Holds the email screen's two fields, their hint texts and the resource provider. On each click
 * it passes all of them, plus the clicked view, to the activity's saveEmails, which does the
 * saving.
 */
package app.alerts.ui2;

import android.view.View;
import android.widget.EditText;

import com.dortevik.app.alerts.activity.ConfigureEmailActivity;

import app.alias.ResourceProvider;

public final class EmailSaveClickListener implements View.OnClickListener {
    private final ConfigureEmailActivity activity;
    private final String addressHint;
    private final String nameHint;
    private final EditText address;
    private final EditText name;
    private final ResourceProvider settings;

    public EmailSaveClickListener(ConfigureEmailActivity activity, String addressHint, String nameHint, EditText address, EditText name, ResourceProvider settings) {
        this.activity = activity;
        this.addressHint = addressHint;
        this.nameHint = nameHint;
        this.address = address;
        this.name = name;
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        // Passes the fields themselves, not their text, so saveEmails reads whatever the fields
        // contain at click time.
        activity.saveEmails(addressHint, nameHint, address, name, settings, view);
    }
}
