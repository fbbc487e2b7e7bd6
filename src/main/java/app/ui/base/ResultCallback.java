package app.ui.base;

import app.shortcuts.Settings2;

/**
 * Single-method callback that delivers a Settings2 result.
 */
public interface ResultCallback {
    void onResult(Settings2 result);
}
