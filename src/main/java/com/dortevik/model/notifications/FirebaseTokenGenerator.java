package com.dortevik.model.notifications;

import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.firebase.iid.InstanceIdResult;

/**
 * Fetches the FCM registration token and stores it in the default shared preferences.
 */
public class FirebaseTokenGenerator extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                saveToken(((InstanceIdResult) task.getResult()).getToken());
            } else {
                task.getException();
            }
        });
    }

    /** Stores a token handed over by the messaging service. */
    @Override
    public void onNewToken(String s) {
        saveToken(s);
    }

    /**
     * Both the startup fetch and the service callback write here, so the last token delivered
     * replaces the stored one; apply() writes asynchronously.
     */
    public final void saveToken(String s) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("FCMRegistrationToken", s).apply();
    }
}
