package com.norbefen.gnrapp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.norbefen.NorbefenJS;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {
    private static final String TAG = "MainActivity";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private NorbefenJS norbefenJS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadUrl(launchUrl);

        // Check device for Google Play Services.
        if (checkPlayServices()) {
            // Registration is started only when Play Services is available on the device.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        Bundle extras = getIntent().getExtras();

        // Set when the activity is launched to run in the background, so the task is moved behind
        // other apps.
        if(extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        // extras may be null, in which case the page's getIntent() returns "".
        this.norbefenJS = new NorbefenJS(this, this.cordovaInterface, this.appView, extras);
        ((android.webkit.WebView) appView.getEngine().getView()).addJavascriptInterface(this.norbefenJS, "NorbefenJS");

        if(extras != null) {
            Log.v("INTENT", extras.toString());

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.v(TAG, "New intent");
        Uri urlData = intent.getData();
        if(urlData != null) {
            String json = urlData.getQueryParameter("json");
            // Only hand well-formed JSON to the page; '%' is escaped since javascript: URLs get percent-decoded
            try {
                json = json == null ? null : new JSONObject(json).toString().replace("%", "\\u0025");
            } catch (JSONException e) {
                json = null;
            }
            sendBGjs("fireNorbefenGCM(" + json + ")");
            // Clears id 0, the id both GCM handlers post under.
            removeNotifications();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.norbefenJS.destroy();

    }

    private void removeNotifications() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }

    public void sendJS(String Script) {
        super.loadUrl("javascript:" + Script);
    }

    public void sendBGjs(final String JS) {
        this.appView.getView().post(new Runnable() {
            @Override
            public void run() {
                appView.loadUrl("javascript:"+JS);
            }
        });
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns false when Play Services is unavailable. A recoverable error shows a dialog, and
        // an unrecoverable one finishes the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
