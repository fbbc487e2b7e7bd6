/*
 * Answers a paired watch's "/login_token" message. If the phone holds an auto-login token, and
 * either the sending node is in the stored "recognized_wearables" set or a session other than the
 * reset or anonymous state is active, it replies on the same path with JSON holding the token and
 * two device ids. Otherwise it replies on "/handheld_login" with no payload and opens the splash
 * screen so the user can sign in on the phone. The sender's node id is kept in a static field so
 * saveRecognizedWearable can record it and then clear it.
 */
package com.dortevik.app.wear;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.dortevik.App;
import com.dortevik.app.login.splashscreen.SplashScreen;

import app.util.StringUtils;
import app.core.AppGlobals;
import app.res.AutoLoginPreferences;
import app.payments.model.prompt.state.AnonymousSessionStore;
import app.payments.model.prompt.state.ResetSessionState;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DortevikWearableService extends WearableListenerService {
    /**
     * Set on every "/login_token" message and cleared only by saveRecognizedWearable. Because it
     * is static, it outlives this service instance, so a later call to saveRecognizedWearable can
     * still record a node left here after the splash screen opened.
     */
    public static String pendingNodeId;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // Messages on any other path are ignored.
        if (messageEvent.getPath().equals("/login_token")) {
            pendingNodeId = messageEvent.getSourceNodeId();
            StringUtils.newBuilder("onMessageReceived: ").append(messageEvent.getSourceNodeId()).toString();
            AutoLoginPreferences autoLoginPreferences = new AutoLoginPreferences(this);
            // Without a stored token there is nothing to send, so control falls through to the
            // handheld login reply.
            if (autoLoginPreferences.getPreferences().contains("autologin_token")) {
                String sourceNodeId = messageEvent.getSourceNodeId();
                // Known wearables, or any wearable while a real session is active, get the token
                if (PreferenceManager.getDefaultSharedPreferences(App.instance.getApplicationContext()).getStringSet("recognized_wearables", new HashSet()).contains(sourceNodeId)
                        || (AppGlobals.config != null && AppGlobals.config.session != null
                        && !(AppGlobals.config.session instanceof ResetSessionState)
                        && !(AppGlobals.config.session instanceof AnonymousSessionStore))) {
                    // The requester is stored before replying, so later requests from it get the
                    // token even with no active session. For example, node A asks while a session
                    // is active and is stored; after logout, A asks again and still matches the
                    // recognized set.
                    saveRecognizedWearable();
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("UUID", autoLoginPreferences.getAutoLoginToken());
                        obj.put("did", AppGlobals.config.getDeviceId());
                        obj.put("olddid", AppGlobals.config.getAndroidId());
                        Wearable.getMessageClient(this).sendMessage(messageEvent.getSourceNodeId(), "/login_token", obj.toString().getBytes());
                        // Returning here skips the "/handheld_login" fallback below.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a JSON failure nothing is sent to the watch, and the fallback below
                        // is skipped too.
                        return;
                    }
                }
            }
            // Reached when no token is stored, or when the node is unknown and no real session is
            // active. Only the path carries meaning here.
            Wearable.getMessageClient(this).sendMessage(messageEvent.getSourceNodeId(), "/handheld_login", null);
            // FLAG_ACTIVITY_NEW_TASK is needed because a service, not an activity, starts this
            // screen.
            startActivity(new Intent(this, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void saveRecognizedWearable() {
        if (pendingNodeId == null) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.instance.getApplicationContext());
        // The set is copied before adding because Android forbids changing the set returned by
        // getStringSet in place. Adding an id that is already present leaves the set unchanged.
        Set<String> wearables = new HashSet<>(preferences.getStringSet("recognized_wearables", new HashSet()));
        wearables.add(pendingNodeId);
        preferences.edit().putStringSet("recognized_wearables", wearables).apply();
        // Clearing the field means a repeat call records nothing until a new "/login_token"
        // message sets it again.
        pendingNodeId = null;
    }
}
