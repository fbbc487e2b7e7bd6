/*
 * Starts the activity registered for a custom alert-dialog action and passes the event text as the
 * "eventText" extra.
 */
package com.talratia.otrf.device;

import android.content.Context;
import android.content.Intent;

public final class AlertDialogLauncher {
    public static void showAlert(Context context, String eventText) {
        Intent intent = new Intent("com.talratia.mobile.CUSTOM_ALERT_DIALOG");
        // NEW_TASK lets a Context that is not an Activity start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("eventText", eventText);
        context.startActivity(intent);
    }
}
