/*
 * Rx mapper that returns a ShortcutLabel's active flag, the value StartScreenManager checks before
 * accepting a screen.
 */
package app.branding;

import app.shortcuts.ShortcutLabel;

import rx.functions.Func1;

public class ScreenEnabledExtractor implements Func1<ShortcutLabel, Boolean> {

    public ScreenEnabledExtractor(StartScreenManager manager) {
    }

    @Override
    public Boolean call(ShortcutLabel label) {
        return label.active;
    }
}
