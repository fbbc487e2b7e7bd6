/*
 * Stores one scanner's result in the manager's shared results object under that scanner's name,
 * replacing any earlier result from it; a JSONException from put is dropped.
 */
package com.talratia.taz.scanner;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultCollector implements ResultCallback {
    public final Scanner scanner;
    public final ScanManager manager;

    public ResultCollector(ScanManager manager, Scanner scanner) {
        this.manager = manager;
        this.scanner = scanner;
    }

    @Override
    public final void onResult(JSONObject result) {
        try {
            this.manager.results.put(this.scanner.getName(), result);
        } catch (JSONException e) {
        }
    }
}
