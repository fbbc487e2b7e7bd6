/*
 * Shared base for the alert delivery setup screens. It colors text fields and their hints, sends
 * delivery method changes for a channel through the call manager, and reads the primary and
 * secondary delivery values passed in the launching intent. It also closes progress dialogs
 * whenever a request result comes back.
 */
package app.alerts.ui2;

import android.os.Bundle;

import com.google.android.material.textfield.TextInputEditText;

import app.alias.ResourceProvider;
import app.alerts.AlertChannel;
import app.api.request.AlertDeliveryMethodRequest;
import app.res.Analytics;
import app.ui.base.BaseActivity;

public abstract class AlertConfigBaseActivity extends BaseActivity {

    /**
     * One color code is used for the layout, the typed text and the hint, so all three always
     * match.
     */
    public void styleHint(ResourceProvider provider, TextInputEditText editText, String hint, int colorCode) {
        Analytics.findTextInputLayout(editText).setHint(hint);
        Analytics.setTextInputLayoutColors(Analytics.findTextInputLayout(editText), provider.getColor(colorCode).intValue(), true, 0, false);
        editText.setTextColor(provider.getColor(colorCode).intValue());
        editText.setHintTextColor(provider.getColor(colorCode).intValue());
    }

    public void updateDeliveryOption(AlertChannel channel, boolean enabled) {
        // Each call sends one request; the push toggle calls it only once the user's choice is
        // final.
        getCallManager().loadRequest(false, new AlertDeliveryMethodRequest(channel, enabled), false);
    }

    public String getPrimaryDeliveryValue()
    {
        // Returns null when the launching intent has no such extra.
        return getIntent().getStringExtra("com.dortevik.extra.DELIVERY_OPTION_PRIMARY_VALUE");
    }

    public String getSecondaryDeliveryValue()
    {
        return getIntent().getStringExtra("com.dortevik.extra.DELIVERY_OPTION_SECONDARY_VALUE");
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {
        super.onResult(requestCode, resultCode, bundle);
        // Runs after the superclass has handled the result, so a progress dialog shown while a
        // request was loading closes whatever the result code.
        dismissAllProgressDialogs();
    }

}
