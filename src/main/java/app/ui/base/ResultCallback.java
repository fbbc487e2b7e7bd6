package app.ui.base;

import app.shortcuts.SamiData;

/**
 * Single-method callback that delivers a SamiData result.
 */
public interface ResultCallback {
    void onResult(SamiData result);
}
