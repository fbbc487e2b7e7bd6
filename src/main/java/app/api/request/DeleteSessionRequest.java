/*
 * Ends a session in two calls. First it records session info: the last selected start-screen
 * shortcut title, usage JSON and the analytics reporter's JSON. Then it sends deletesession for
 * the same id. If recording throws, deletesession is still attempted before the original throwable
 * is rethrown. After a normal record, the deletesession response replaces the recorded one, and
 * start-screen counts are reset when a manager exists.
 */
package app.api.request;

import java.io.IOException;
import java.util.Map;

import app.alias.AppConfig;
import app.alias.ResourceProvider;
import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.SessionInfoRequest;
import app.service.request.config.RequestConfig;
import app.shortcuts.ShortcutLabel;
import org.json.JSONException;
import app.branding.StartScreenManager;
import app.res.Analytics;

public class DeleteSessionRequest extends SamiCall<BaseResponse> {

    /**
     * Passed both to recordSessionInfo and as the session param of deletesession.
     */
    public final String sessionId;

    public DeleteSessionRequest(String sessionId) {
        super(99907);
        this.sessionId = sessionId;
    }

    @Override
    public BaseResponse perform(RequestConfig config) throws JSONException {
        ResourceProvider alias = ResourceProvider.instance;
        String shortcutTitle = null;
        StartScreenManager sm;
        // With no ResourceProvider instance there is no StartScreenManager, so no shortcut title
        // is sent and usage stats are empty.
        if (alias == null) {
            sm = null;
        } else {
            sm = StartScreenManager.getInstance();
        }
        ShortcutLabel lastUsedShortcut;
        if (sm == null) {
            lastUsedShortcut = null;
        } else {
            lastUsedShortcut = sm.getLastSelectedConfig();
        }
        SessionInfoRequest request = new SessionInfoRequest(config);
        String sessionId = this.sessionId;
        if (lastUsedShortcut != null) {
            shortcutTitle = lastUsedShortcut.title;
        }
        // An empty string, not null, is sent when there is no manager.
        String usageStats = sm == null ? "" : sm.buildUsageJson();
        String trackerId = Analytics.getReporter().toJson();
        BaseResponse res;
        try {
            res = request.recordSessionInfo(sessionId, shortcutTitle, usageStats, trackerId);
        } catch (Throwable ex) {
            try {
                // never taken; keeps the IOException handler valid
                if (false) {
                    throw (IOException) null;
                }
                // This delete runs inside the failure path; its response is discarded, and the
                // throwable from recordSessionInfo is rethrown afterwards.
                Map<String, String> params = AppGlobals.buildRequestParams(request);
                params.put("session", sessionId);
                new BaseResponse(ApiClient.sendJsonRequest("deletesession", params), false);
            } catch (IOException e) {
                String message = "swallowed exception - " + e;
            }
            throw ex;
        }

        try {
            // never taken; keeps the IOException handler valid
            if (false) {
                throw (IOException) null;
            }
            Map<String, String> params = AppGlobals.buildRequestParams(request);
            params.put("session", sessionId);
            // res becomes the deletesession response; if an IOException is caught, res keeps the
            // recordSessionInfo result.
            res = new BaseResponse(ApiClient.sendJsonRequest("deletesession", params), false);
        } catch (IOException e) {
            String message = "swallowed exception - " + e;
        }

        if (sm != null) {
            // Counts are reset only after both calls, and never when recordSessionInfo throws.
            sm.resetCounts();
        }

        return res;
    }
}
