/*
 * Refreshes the home-screen balance widgets and, when allowed, the device's dynamic app shortcuts
 * after an account list response arrives. onResult looks up every widget placed from
 * BalanceWidgetProvider. On success it publishes shortcuts, stores the sync time and redraws the
 * widgets. On failure it only clears their loading state. onComplete also clears the loading
 * state.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.balance.BalanceWidgetProvider;

import api.response.BaseResponse;
import api.response.ListResponse;
import app.net.Callback;
import app.res.ShortcutPublisher;
import app.shortcuts.ShortcutItem;
import app.ui.base.AppShortcuts;
import text.format.DateFormats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Call back to update the balance widget with the latest response data.
 */
public class BalanceWidgetUpdater implements Callback<BaseResponse> {

    @Override
    public void onResult(BaseResponse response) {
        // The cast throws ClassCastException for any response that is not a ListResponse, before
        // any widget is touched.
        BaseResponse accountResponse = (ListResponse) response;

        Context appContext = App.instance.getApplicationContext();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);

        ComponentName componentName = new ComponentName(appContext, BalanceWidgetProvider.class);
        // This can be an empty array when no widget is placed; the provider calls still receive
        // it.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);

        if (accountResponse.isSuccess()) {

            final String pref_key = appContext.getResources().getString(R.string.preference_key_app_shortcut_sync);
            // Shortcut publishing stays off unless the user preference is stored as true.
            boolean allow_device_sync = PreferenceManager.getDefaultSharedPreferences(appContext)
                    .getBoolean(pref_key, false);

            ArrayList accounts = new ArrayList<>(App.instance.getListener().getCurrentItems());
            // Dynamic shortcuts need API 25 (N_MR1) or higher, and both this check and the
            // preference must pass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && allow_device_sync) {
                List<ShortcutItem> shortcutItems = ShortcutItem
                        .buildShortcuts(AppShortcuts.SHORTCUTS, accounts);
                if (shortcutItems.size() > 0) {
                    // publish dynamic shortcuts
                    ShortcutPublisher.publishDynamicShortcuts(App.instance.getApplicationContext(), shortcutItems);
                }
            }

            // The same formatted text is stored as the last sync time and drawn into the widgets,
            // so both show the same value.
            Date today = Calendar.getInstance().getTime();
            String today_text = DateFormats.shortTimeFormat.format(today);

            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(
                    appContext.getResources().getString(R.string.preference_key_last_device_sync),
                    today_text).apply();

            BalanceWidgetProvider.updateWidgetViews(appContext, appWidgetManager, widgetIds, today_text);

        } else {
            // A failed response keeps the stored sync time and the widget views as they were, and
            // only ends the loading indicator.
            BalanceWidgetProvider.setLoadingState(appContext, appWidgetManager, widgetIds, false);
        }

    }

    @Override
    public void onComplete() {
        Context appContext = App.instance.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        ComponentName componentName = new ComponentName(appContext, BalanceWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
        // This resets the loading state on completion, which also covers the success branch;
        // onResult clears it only on failure.
        BalanceWidgetProvider.setLoadingState(appContext, appWidgetManager, widgetIds, false);
    }
}
