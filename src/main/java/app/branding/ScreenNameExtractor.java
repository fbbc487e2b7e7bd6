package app.branding;

import app.shortcuts.ShortcutLabel;

import h.o.o;

/**
 * Returns the label's title, the same key fromName and buildUsageJson use.
 */
public class ScreenNameExtractor implements o<ShortcutLabel, Object> {

    public ScreenNameExtractor(StartScreenManager manager) {
    }

    @Override
    public Object a(ShortcutLabel label) {
        return label.title;
    }
}
