package app.core;

import app.payments.model.prompt.Prompt;
import app.payments.model.prompt.state.DisabledPrompt;
import app.payments.model.prompt.state.PendingPrompt;
import app.payments.model.prompt.state.ResetSessionState;
import app.request.BaseRequest;
import app.res.Analytics;
import app.res.SessionConfig;
import app.session.DormantMonitor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide static state. config and dispatcher must be set before reset, updateSession or
 * either build method runs, otherwise these throw NullPointerException.
 */
public class AppGlobals
{

  public static EventMarker hook;

  public static DormantMonitor dispatcher;

  public static AppConfig config;

  public static void reset()
  {
    // Listeners receive config.session after the update, which is the new ResetSessionState.
    config.updateSession(new ResetSessionState(), dispatcher);
    for (final Listener l : listeners)
    {
      l.onSessionUpdated(config.session);
    }
  }

  /**
   * Notifications iterate this list, so adding or removing a listener inside onSessionUpdated throws
   * ConcurrentModificationException.
   */
  public static List<AppGlobals.Listener> listeners = new LinkedList<>();

  /**
   * Build common application request parameters
   *
   * @return request parameter strings
   */
  public static Map<String, String> buildCommonParams()
  {
    // build parameters
    final Map<String, String> params = new HashMap<>(13);

    // Throws before any parameter is added when no version is set.
    String version = AppGlobals.config.version;
    if (version == null)
      throw new IllegalStateException("must set the app version number. see AppData#setAppVersionExternalId(String)");
    params.put("version", version);

    // Values already set on config take priority; resource values are loaded only when a field is
    // null and are then cached.
    if (config.build == null)
      config.build = SessionConfig.getInstance().getContext().getResources().getString(AppStringIds.app_build);
    params.put("build", AppGlobals.config.build);
    params.put("org", AppGlobals.config.org);
    if (config.appExternalId == null)
      config.appExternalId = SessionConfig.getInstance().getContext().getResources().getString(AppStringIds.app_external_id);
    params.put("appexternalid", config.appExternalId);
    version = AppGlobals.config.version;
    if (version == null)
      throw new IllegalStateException("must set the app version number. see AppData#setAppVersionExternalId(String)");
    params.put("appversionexternalid", version);

    // Used only when nothing else has set the field.
    if (config.deviceExternalId == null)
      config.deviceExternalId = "4";
    params.put("deviceexternalid", config.deviceExternalId);
    params.put("did", config.getDeviceId());
    if (config.serviceVersion == null)
      config.serviceVersion = SessionConfig.getInstance().getContext().getResources().getString(AppStringIds.service_version_id);
    params.put("serviceversion_id", config.serviceVersion);
    params.put("language_code", Analytics.getLanguagePreference());

    // These may be null; HashMap stores null values, so such keys are still present.
    params.put("cms_route", config.cmsRoute);
    params.put("content_prefix", config.contentPrefix);
    params.put("image_prefix", config.imagePrefix);

    // Present only when true; the key is left out entirely, never sent as "false".
    if (config.wearable)
      params.put("is_wearable", "true");

    return params;
  }

  public interface Listener
  {
    //region :: Functions

    /**
     * Triggered when the session has been updated
     *
     * @param state {@link app.payments.model.prompt.Prompt} the new session state
     */
    void onSessionUpdated(final Prompt state);

    //endregion

  }

  /**
   * Updates the session state with the given session id.
   *
   * @param session       session id
   * @param authenticated whether the session is authenticated
   */
  public static void updateSession(final String session, final boolean authenticated)
  {
    // Both states make AppConfig.updateSession start the timers.
    AppGlobals.config.updateSession(authenticated ? new PendingPrompt(session) :
                                      new DisabledPrompt(session), dispatcher);

    // notify listeners
    for (AppGlobals.Listener l : listeners)
    {
      l.onSessionUpdated(config.session);
    }
  }

  /**
   * Builds the standard request parameters needed in all requests
   *
   * @param request a {@link BaseRequest} object whose params are added
   */
  public static Map<String, String> buildRequestParams(final BaseRequest request)
  {
    final Map<String, String> params = buildCommonParams();

    // config.session must be non-null, or reading text throws NullPointerException.
    params.put("olddid", config.getAndroidId());
    params.put("osversion", config.osVersion);
    params.put("session", config.session.text);

    // Added last, so the request's own parameters override any common key with the same name.
    params.putAll(request.config.getParams());

    return params;
  }

}
