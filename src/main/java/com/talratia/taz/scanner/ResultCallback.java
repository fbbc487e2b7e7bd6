/*
 * Receives one JSON result, from a scanner or from a finished scan.
 */
package com.talratia.taz.scanner;

import org.json.JSONObject;

public interface ResultCallback {
    void onResult(JSONObject result);
}
