/*
 * Opens the marketing messages screen for one alert placement, building the launch intent from the
 * shared app configuration held by ResourceProvider.
 */
package app.ui.base;

import android.content.Context;
import android.content.Intent;

import com.dortevik.app.marketingmessage.MarketingMessagesActivity;

import app.alias.AppConfig;
import app.alias.ResourceProvider;
import app.payments.model.alerts.Alert;

/**
 * Message launcher for marketing messages exclusively
 */
public class MarketingMessageLauncher implements MessageLauncher {

    public final Context context;

    public MarketingMessageLauncher(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when no configuration is loaded, or when createIntent returns null for the
     * placement; otherwise the intent is started from the stored context.
     */
    public void launchMessage(Alert.Placement placement) {
        AppConfig appConfig = ResourceProvider.instance.samiResources;

        if (appConfig == null) {
            return;
        }

        Intent launchIntent = MarketingMessagesActivity.createIntent(appConfig, placement, true);

        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }
}
