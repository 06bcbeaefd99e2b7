package com.norbefen.gnrapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives GCM messages through Play Services. It posts the same notification as GcmIntentService,
 * except for the small icon.
 */
public class MyGcmListenerService extends GcmListenerService {
    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "alert";
    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // "message" is only logged. The notification is built from "title" and "text".
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        try {
            sendNotification(prepareGCM(data));
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked, so no notification is posted.
            throw new RuntimeException(e);
        }
    }

    /**
     * Title and text default to "". A missing "intent" or "_lid" is dropped, because put removes
     * keys whose value is null.
     */
    private JSONObject prepareGCM(Bundle extras) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", extras.getString("title", ""));
        json.put("text", extras.getString("text", ""));
        json.put("intent", extras.getString("intent"));
        json.put("_lid", extras.getString("_lid"));
        return json;
    }

    // Put the message into a notification and post it.
    private void sendNotification(JSONObject json) {
        try {
            Log.v("NORBEFEN-GCM", "Haciendo notificacion");

            Intent backgroundIntent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            createNotificationChannel();

            Bundle extras = new Bundle();
            extras.putString("json", json.toString());

            // The JSON is carried both as an extra and URL-encoded in the data URI.
            // MainActivity.onNewIntent reads it from the URI.
            Uri uri = Uri.parse("norbefen://newMessage/?json=" + Uri.encode(json.toString()));
            Intent launchIntent = new Intent(this, MainActivity.class);
            launchIntent.putExtras(extras);
            launchIntent.setData(uri);

            String msg = json.getString("text");

            // Each message has its own data URI, so each gets a distinct one-shot PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(json.getString("title"))
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                            .setContentText(msg)
                            .setChannelId(CHANNEL_ID)
                            .setColor(Color.argb(255, 219, 130, 41))
                            .setContentIntent(contentIntent);

            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            // Id 0 is shared with GcmIntentService, so the newest message replaces the one shown.
            mNotificationManager.notify(0, mBuilder.build());

        }catch(JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same "alert" channel as GcmIntentService. Re-creating it only updates its name and
     * description.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

    }
}
