/*
 * Rx mapper from a ShortcutLabel to its title, the key name that fromName and the usage JSON use.
 */
package app.branding;

import app.shortcuts.ShortcutLabel;

import rx.functions.Func1;

public class ScreenNameExtractor implements Func1<ShortcutLabel, Object> {

    public ScreenNameExtractor(StartScreenManager manager) {
    }

    @Override
    public Object call(ShortcutLabel label) {
        return label.title;
    }
}
