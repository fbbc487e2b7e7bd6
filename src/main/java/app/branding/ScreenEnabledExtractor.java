package app.branding;

import app.shortcuts.ShortcutLabel;

import h.o.o;

/**
 * Returns the label's active flag, the same check defaultScreen applies.
 */
public class ScreenEnabledExtractor implements o<ShortcutLabel, Boolean> {

    public ScreenEnabledExtractor(StartScreenManager manager) {
    }

    @Override
    public Boolean a(ShortcutLabel label) {
        return label.active;
    }
}
