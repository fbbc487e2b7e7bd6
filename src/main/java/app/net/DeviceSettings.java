/*
 * Holds the device and session settings read from a JSON object. The constructor requires
 * devicecount and pinsessionenabledfordevice and throws JSONException if either is missing. It
 * then reads the optional fields through readOptionalFields, which can be called again later to
 * refresh them on the same object.
 */
package app.net;

import app.res.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceSettings {

    /**
     * Final, so only the constructor can set them; readOptionalFields never changes them.
     */
    public final int deviceCount;
    public final boolean pinSessionEnabledForDevice;

    public boolean pinSessionEnabledForUser;
    public boolean smartTextSessionEnabled;
    public boolean fingerprintSessionEnabled;
    
    public int unreadMessages = 0;
    public int getUnreadMessages() {
        return unreadMessages;
    }

    public String dorvoNorPhone1;
    public String dorvoNorPhone2;

    public String lastLoginDate;

    /** The auto-login token of the last session answer, stored when the user chooses auto login. */
    public String autoLoginToken;

    public DeviceSettings(JSONObject json) throws JSONException {

        deviceCount = json.getInt("devicecount");
        pinSessionEnabledForDevice = json.getBoolean("pinsessionenabledfordevice");

        readOptionalFields(json);
    }

    /**
     * isNull is true for a missing key as well, so an absent or null flag keeps that boolean's
     * previous value. unreadMessages, unlike them, resets to 0 whenever the key is absent.
     */
    public void readOptionalFields(JSONObject json) throws JSONException {
        if (!json.isNull("pinsessionenabledforuser"))
            pinSessionEnabledForUser = json.getBoolean("pinsessionenabledforuser");
        if (!json.isNull("smarttextsessionenabled"))
            smartTextSessionEnabled = json.getBoolean("smarttextsessionenabled");
        if (!json.isNull("fingerprintsessionenabled"))
            fingerprintSessionEnabled = json.getBoolean("fingerprintsessionenabled");

        // optInt returns 0 for a missing or non-numeric value, so the count is never left stale.
        unreadMessages = json.optInt("unreadmessages");

        dorvoNorPhone1 = Analytics.optStringOrNull(json, "dorvonor_phone1");
        dorvoNorPhone2 = Analytics.optStringOrNull(json, "dorvonor_phone2");

        lastLoginDate = Analytics.optStringOrNull(json, "lastlogindate4display");
    }
}
