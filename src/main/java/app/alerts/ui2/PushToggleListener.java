/*
 * Reacts to the push alert switch. When enabled is true, turning the switch on sends a push
 * delivery update at once. Turning it off first asks for confirmation and sends the off update
 * only if the user acknowledges. When enabled is false, turning the switch on requests
 * notification permission and sets the switch back to off. Each accepted change also updates
 * pushAlertOff and the activity's primary accessibility text.
 */
package app.alerts.ui2;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dortevik.app.alerts.activity.ConfigurePushActivity;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.alerts.AlertChannel;
import app.ui.base.PermissionType;

public class PushToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ConfigurePushActivity activity;
    /**
     * Set once in the constructor, so every callback on this instance takes the same branch.
     */
    public final boolean enabled;
    /**
     * The switch this listener watches, kept so an unconfirmed change can be undone.
     */
    public final Switch pushSwitch;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (this.enabled) {
            if (isChecked) {
                // pushAlertOff is set before the request is sent, so it reflects the choice while
                // the request is loading.
                this.activity.pushAlertOff = false;
                this.activity.updateDeliveryOption(AlertChannel.PUSH, true);
                this.activity.primaryAccessibilityText = ResourceProvider.instance.getText(R.string.alias_alerts_push_turned_on_accessibility_txt);
                return;
            }
            // Turning push off asks for confirmation; cancelling turns the switch back on
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
            builder.setCancelable(true);
            // Back or an outside tap counts as cancel and restores the switch, just like the
            // cancel button.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    PushToggleListener.this.pushSwitch.setChecked(true);
                }
            });
            String title = ResourceProvider.instance.getText(R.string.alias_alerts_push_turnoff_dialog_title_txt);
            builder.setTitle(title);
            String txt = ResourceProvider.instance.getText(R.string.alias_alerts_push_turnoff_dialog_description_txt);
            builder.setMessage(txt);
            builder.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only this button turns push off; the switch already shows off, so it is left
                    // as is.
                    PushToggleListener.this.activity.pushAlertOff = true;
                    PushToggleListener.this.activity.updateDeliveryOption(AlertChannel.PUSH, false);
                    PushToggleListener.this.activity.primaryAccessibilityText = ResourceProvider.instance.getText(R.string.alias_alerts_push_turned_off_accessibility_txt);

                }
            });
            builder.setNegativeButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttoncancel_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Setting the switch back to checked fires this listener again with isChecked true,
                    // which turns push on and sends the delivery update.
                    PushToggleListener.this.pushSwitch.setChecked(true);
                }
            });
            builder.create().show();
            return;
        }

        // Without notification access, ask for it and leave the switch off
        if (isChecked) {
            // The 0 is passed unchanged to checkAccess along with the notifications permission
            // type.
            this.activity.checkAccess(PermissionType.NOTIFICATIONS, 0);
            // Unchecking here fires this listener again with isChecked false, which does nothing in this
            // branch.
            this.pushSwitch.setChecked(false);
        }
    }

    public PushToggleListener(ConfigurePushActivity activity, boolean enabled, Switch pushSwitch) {
        this.activity = activity;
        this.enabled = enabled;
        this.pushSwitch = pushSwitch;
    }
}
