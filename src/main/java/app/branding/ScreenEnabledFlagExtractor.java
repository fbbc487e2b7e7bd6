/*
 * Rx mapper from a ShortcutLabel to its active flag, the flag that decides whether defaultScreen
 * may pick that screen.
 */
package app.branding;

import app.shortcuts.ShortcutLabel;

import rx.functions.Func1;

public class ScreenEnabledFlagExtractor implements Func1<ShortcutLabel, Boolean> {

    public ScreenEnabledFlagExtractor(StartScreenManager manager){}

    @Override
    public Boolean call(ShortcutLabel label) {
        return label.active;
    }
}
