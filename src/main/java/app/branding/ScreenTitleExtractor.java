package app.branding;

import app.shortcuts.ShortcutLabel;

import h.o.o;

/**
 * Returns the label's text field, not its title.
 */
public class ScreenTitleExtractor implements o<ShortcutLabel, Object> {

    public ScreenTitleExtractor(StartScreenManager manager) {}

    @Override
    public Object a(ShortcutLabel label) {
        return label.text;
    }
}
