package app.branding;

import app.shortcuts.ShortcutLabel;

import h.o.o;

/**
 * Returns the label's active flag, exactly as ScreenEnabledExtractor does.
 */
public class ScreenEnabledFlagExtractor implements o<ShortcutLabel, Boolean> {

    public ScreenEnabledFlagExtractor(StartScreenManager manager){}

    @Override
    public Boolean a(ShortcutLabel label) {
        return label.active;
    }
}
