/*
 * Holds app-wide settings and session state in public fields. Several identifiers are filled
 * lazily on first read, from the default shared preferences, string resources or Settings.Secure,
 * and then cached for the life of the instance. Each lazy getter needs
 * SessionConfig.getInstance().getContext() to return a usable Context the first time its field is
 * null. The error maps are read by ResponseBundleMapper. updateSession swaps the current Prompt
 * and starts or resets the DormantMonitor's timers to match it.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.payments.model.prompt.Prompt;
import app.payments.model.prompt.state.DisabledPrompt;
import app.payments.model.prompt.state.PendingPrompt;
import app.res.SessionConfig;
import app.session.DormantMonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppConfig
{
    /**
     * Keys for errorMessages and errorCodes; ResponseBundleMapper reads only GENERAL_1.
     */
    public enum ErrorType {

        /**
         * GENERAL_1 used to report a general error message
         */

        GENERAL_1,

        GENERAL_2
    }
    /**
     * When GENERAL_1 has no entry, ResponseBundleMapper falls back to the literal "An Error Has
     * Occurred".
     */
    public final Map<ErrorType, String> errorMessages = new HashMap<>();
    /**
     * The GENERAL_1 value is passed as a resource id to ResourceProvider.getString; a missing
     * entry is treated as -1, and -1 skips the resource lookup entirely.
     */
    public final Map<ErrorType, Integer> errorCodes = new HashMap<>();

    /**
     * When true, AppGlobals.buildCommonParams adds is_wearable=true; when false the key is left
     * out rather than sent as false.
     */
    public boolean wearable = false;

    public String org;

    public String version;
    public String appExternalId;
    /**
     * Left null until AppGlobals.buildCommonParams fills it once from the app_build string
     * resource.
     */
    public String build;

    public String cmsRoute;

    public String imagePrefix;

    public String contentPrefix;

    public String deviceExternalId;

    public String osVersion;

    public String androidId;

    public boolean enabled = true;

    public String serviceVersion;

    public String hrtServiceVersion;

    public String versionString;

    /**
     * Cache for getDeviceId; read this field directly only after getDeviceId has run, or it may
     * still be null.
     */
    public String deviceId;

    public String segment;

    public String baseUrl;

    /**
     * Replaced by updateSession; AppGlobals.buildRequestParams sends its text as the session
     * parameter, so it must be set before any request is built.
     */
    public Prompt session;

    public boolean ready;

    /**
     * Helper to return the device id and create one if it does not exist
     *
     * @return the device id
     */
    public String getDeviceId()
    {
        // Only the first call touches preferences; later calls return the cached value even if the
        // stored preference changes.
        if (this.deviceId == null)
        {
            final Context context = SessionConfig.getInstance().getContext();
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            final String deviceIdKey = context.getString(AppStringIds.preference_key_did);
            // Only a missing key produces a new id, so the random UUID is generated once and
            // reused after restarts until preferences are cleared.
            if (prefs.contains(deviceIdKey))
            {
                this.deviceId = prefs.getString(deviceIdKey, null);
            }
            else
            {
                this.deviceId = UUID.randomUUID().toString();
                // apply writes in the background, but the field is already set, so this instance
                // returns the new id at once.
                prefs.edit().putString(deviceIdKey, deviceId).apply();
            }
        }
        return this.deviceId;
    }

    /**
     * Helper to return the app segment and create one if it does not exist
     *
     * @return the app segment
     */
    public String getSegment()
    {
        // Same lazy pattern as getDeviceId, but a missing key is filled from the default_segment
        // string resource instead of a random value.
        if (this.segment == null)
        {
            final Context context = SessionConfig.getInstance().getContext();
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            final String segmentKey = context.getString(AppStringIds.preference_key_segment);
            if (prefs.contains(segmentKey))
            {
                this.segment = prefs.getString(segmentKey, null);
            }
            else
            {
                this.segment = context.getString(AppStringIds.default_segment);
                prefs.edit().putString(segmentKey, segment).apply();
            }
        }
        return this.segment;
    }

    /**
     * Overwrites the cached segment and persists it under the caller's key, returning this for
     * chaining; a later process reads it back through getSegment only if key equals the
     * preference_key_segment string.
     */
    public final AppConfig saveSegment(final String segment, final SharedPreferences preferences, final String key)
    {
        this.segment = segment;
        preferences.edit().putString(key, this.segment).apply();
        return this;
    }

    /**
     * returns Android ID of the current device
     *
     * @return the Android ID
     */
    @SuppressLint("HardwareIds")
    public String getAndroidId()
    {
        // The cache check is on null, so a null result from Settings.Secure is looked up again on
        // the next call.
        if ((this.androidId == null))
        {
            this.androidId = Settings.Secure.getString(SessionConfig.getInstance()
                                                                    .getContext()
                                                                    .getContentResolver(),
                                                                           Settings.Secure.ANDROID_ID);
        }
        return this.androidId;
    }

    /**
     * read and return the service version for the HRT service
     *
     * @return the HRT service version
     */
    public String getServiceVersion()
    {
        // Fills hrtServiceVersion, not serviceVersion; AppGlobals fills serviceVersion separately
        // from a different resource.
        if ((this.hrtServiceVersion == null))
        {
            this.hrtServiceVersion = SessionConfig.getInstance()
                                                  .getContext()
                                                  .getResources()
                                                  .getString(AppStringIds.hrt_serviceversion_id);
        }
        return this.hrtServiceVersion;
    }

    /**
     * returns the OS version
     *
     * @return the OS version
     */
    public String getOsVersion()
    {
        // No lazy fill: returns null until osVersion has been assigned.
        return this.osVersion;
    }

    /**
     * Updates the current session
     *
     * @param updated updated Prompt
     */
    public AppConfig updateSession(Prompt updated, DormantMonitor dispatcher)
    {
        // The session is stored before the timers are touched, so code run by startTimers or
        // resetTimers sees the new prompt.
        session = updated;
        // process any active timers
        if (session instanceof DisabledPrompt || session instanceof PendingPrompt)
        {
            // A DisabledPrompt or PendingPrompt turns monitoring on and starts the timers on the
            // calling thread, even if monitoring was already on.
            dispatcher.monitoring = true;
            dispatcher.startTimers();
        }

        // reset timers
        else if (dispatcher.monitoring)
        {
            // Any other prompt resets only when monitoring was on, and the reset is posted to the
            // dispatcher's handler rather than run here. Example: PendingPrompt then
            // ResetSessionState posts one reset; a second ResetSessionState finds monitoring false
            // and posts nothing.
            dispatcher.monitoring = false;
            dispatcher.handler.post(dispatcher::resetTimers);
        }
        return this;
    }
}
