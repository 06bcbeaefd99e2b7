package com.norbefen.gnrapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class RadioService extends Service {
    public static final String CHANNEL_ID = "radio";

    private final IBinder mBinder = new LocalBinder();
    /**
     * Starts as "action_play", so a notification drawn before any start shows the Pause button and
     * cannot be swiped away.
     */
    private String action = "action_play";
    private String title, text, bigText;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without an intent or action changes nothing and shows no notification.
        if (intent != null && intent.getAction() != null) {
            action = intent.getAction();
            // The notification's button: let NorbefenJS play or stop the stream
            if (!intent.getBooleanExtra("fromUI", false)) {
                sendBroadcast(new Intent(Intent.ACTION_MAIN).putExtra("RadioService", action));
            }
            showNotification();
        }
        // If the process is killed, the service is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    /**
     * The texts are kept for later redraws; the button still follows the last action received.
     */
    public void updateNotification(String title, String text, String bigText) {
        this.title = title;
        this.text = text;
        this.bigText = bigText;
        showNotification();
    }

    private void showNotification() {
        // The last action decides the button: after "action_play" it offers pause, and the
        // notification is ongoing only while playing.
        boolean playing = action.equals("action_play");
        Intent buttonIntent = new Intent(this, RadioService.class).setAction(playing ? "action_pause" : "action_play");
        PendingIntent button = PendingIntent.getService(this, 0, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; creating one that already exists only updates its
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(bigText))
                        .setChannelId(CHANNEL_ID)
                        .setOngoing(playing)
                        .setContentIntent(contentIntent)
                        .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                                playing ? "Pause" : "Play", button);

        // Id 0: each call replaces the previous radio notification.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
