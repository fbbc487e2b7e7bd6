package app.ui.base;

import app.shortcuts.ShortcutSettings;

/**
 * Single-method callback that delivers a ShortcutSettings result.
 */
public interface ResultCallback {
    void onResult(ShortcutSettings result);
}
