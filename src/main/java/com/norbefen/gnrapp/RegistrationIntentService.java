package com.norbefen.gnrapp;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // register blocks on the network; onHandleIntent runs on the IntentService's worker
            // thread, one intent at a time.
            String token = GoogleCloudMessaging.getInstance(this).register(getString(R.string.gcm_defaultSenderId));
            Log.i(TAG, "GCM Registration Token: " + token);
            // NorbefenJS reads it on the next start
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("token", token).apply();
        } catch (IOException e) {
            // On failure nothing is stored, so any earlier token stays in place.
            Log.d(TAG, "Failed to get the GCM token", e);
        }
    }
}
