package com.norbefen.gnrapp;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shaped as a GCM RECEIVE broadcast; the same intent also feeds the listener service below.
     */
    private final Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "42")
            .putExtra("title", "GNR").putExtra("text", "News").putExtra("intent", "news").putExtra("_lid", "7");

    private void assertNotified() {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("GNR", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The message's extras reach the page as JSON in the json extra of the tap intent.
        assertTrue(open.getStringExtra("json").contains("\"_lid\":\"7\""));
    }

    @Test
    public void aBroadcastMessageIsNotified() {
        app.sendBroadcast(message);
        // Delivers the broadcast to GcmBroadcastReceiver; the service it starts is only recorded,
        // so it is built and run by hand.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        assertNotified();
    }

    @Test
    public void aDeletedMessagesEventIsNotifiedToo() {
        // A deleted_messages event carries no title or text, yet still posts notification 0.
        Robolectric.buildIntentService(GcmIntentService.class, new Intent().putExtra("message_type", "deleted_messages")).create().handleIntent();
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0));
    }

    @Test
    public void aListenerMessageIsNotified() {
        // Goes through GcmListenerService.onStartCommand, which passes the data to
        // onMessageReceived.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        assertNotified();
    }

    @Test
    public void registrationStoresTheToken() {
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        // Passes for any stored token other than the default.
        assertNotEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("token", ""));
    }
}
