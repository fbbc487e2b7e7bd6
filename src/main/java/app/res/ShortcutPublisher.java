/*
 * Replaces the app's launcher dynamic shortcuts with one shortcut per given item, each opening the
 * splash screen with an extra that names the target class. The manager and the list are static and
 * reused, so the list is cleared on every call and then handed whole to setDynamicShortcuts.
 */
package app.res;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

import androidx.annotation.NonNull;

import app.alias.ResourceProvider;
import app.shortcuts.ShortcutItem;

import com.dortevik.app.login.splashscreen.SplashScreen;

import java.util.ArrayList;
import java.util.List;

public class ShortcutPublisher {

    public static ShortcutManager shortcutManager;
    public static List <ShortcutInfo> shortcuts = new ArrayList<> ();

    public static void publishDynamicShortcuts (@NonNull final Context context, final List <ShortcutItem> shortcutItems) {

        //create shortcut manager
        if (shortcutManager == null) {
            // getSystemService(Class) and ShortcutManager need Android 7.1 or later; the manager
            // is then cached for later calls.
            shortcutManager = context.getSystemService (ShortcutManager.class);
        }

        //get handle to manager
        ShortcutManager manager = shortcutManager;

        //have nothing by default
        shortcuts.clear ();

        // Each shortcut id comes from the item's position, so two items with the same position
        // share an id, and each icon must be a BitmapDrawable or the cast throws.
        for (ShortcutItem shortcutItem : shortcutItems) {

            //get icon
            Drawable icon = ResourceProvider.instance.getDrawable (shortcutItem.iconResId);

            //create shortcut info
            final ShortcutInfo.Builder builder = new ShortcutInfo.Builder (context, String.valueOf (shortcutItem.position))
                    .setShortLabel (shortcutItem.getLabel ())
                    .setLongLabel (shortcutItem.getLabel ())
                    .setIcon (Icon.createWithBitmap (((BitmapDrawable) icon).getBitmap ()));

            String targetClass = shortcutItem.targetClass;
            boolean showBalance = shortcutItem.showBalance;
            // Visible items get the before-login dialog extra; hidden items get the after-login
            // fragment extra when showBalance is set, and the after-login activity extra
            // otherwise.
            boolean visible = shortcutItem.visible;
            //get extra
            String extra =
                    (showBalance && !visible ? "com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN" : (!showBalance && !visible ? "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN" : "com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN"));

            final Intent intent = new Intent (context, SplashScreen.class);
            intent.putExtra (extra, targetClass);
            // Shortcut intents need an action, or building the ShortcutInfo fails.
            intent.setAction (Intent.ACTION_VIEW);

            //create the shortcut info
            ShortcutInfo shortcut = builder
                    .setIntent (intent)
                    .build ();

            if (!shortcuts.contains (shortcut)) {
                shortcuts.add (shortcut);
            }
        }

        //publish them
        manager.setDynamicShortcuts (shortcuts);
    }
}
