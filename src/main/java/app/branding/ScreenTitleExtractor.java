/*
 * Rx mapper that reads a ShortcutLabel's text field and returns it as a plain Object.
 */
package app.branding;

import app.shortcuts.ShortcutLabel;

import rx.functions.Func1;

public class ScreenTitleExtractor implements Func1<ShortcutLabel, Object> {

    public ScreenTitleExtractor(StartScreenManager manager) {}

    @Override
    public Object call(ShortcutLabel label) {
        return label.text;
    }
}
