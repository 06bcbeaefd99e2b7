package com.norbefen.gnrapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.norbefen.NorbefenJS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchLoadsThePageRegistersTheBridgeAndShowsTheSplash() throws Exception {
        AppHost host = new AppHost();
        assertEquals("https://localhost/index.html", host.webView.getOriginalUrl());
        // no Play services here: their install dialog, and no registration
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(host.app).getNextStartedService());
        NorbefenJS bridge = (NorbefenJS) host.bridge();
        // Without a json extra in the launch intent the page gets an empty string, not null.
        assertEquals("", bridge.getIntent());
        // The splash dialog stays up until the page removes it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        bridge.removeSplashScreen();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void getIntentGivesTheJsonOfTheTappedNotification() throws Exception {
        Intent launch = new Intent().putExtra("json", "{\"title\":\"GNR\"}");
        assertEquals("{\"title\":\"GNR\"}", ((NorbefenJS) new AppHost(launch).bridge()).getIntent());
    }

    @Test
    public void aNotificationTappedWhileRunningReachesThePage() throws Exception {
        AppHost host = new AppHost();
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        // A notification at id 0, which opening a message must clear (checked at the end).
        notifications.notify(0, new Notification());
        host.activity.newIntent(new Intent().setData(Uri.parse("norbefen://newMessage/?json=" + Uri.encode("{\"text\":\"5%\"}"))));
        host.activity.newIntent(new Intent().setData(Uri.parse("norbefen://newMessage/?json=nope")));
        // run(0) makes one pass, picking up the scripts both intents loaded.
        host.run(0, null);
        assertEquals(Arrays.asList("fireNorbefenGCM({\"text\":\"5\\u0025\"})", "fireNorbefenGCM(null)"), host.js);
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void theBridgeDialsMailsAndReadsTheNumber() throws Exception {
        AppHost host = new AppHost();
        NorbefenJS bridge = (NorbefenJS) host.bridge();
        bridge.callNumber("555");
        Intent dial = shadowOf(host.activity.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555", dial.getDataString());
        bridge.sendEmail("radio@gnr.test", "Hola");
        // sendEmail starts a chooser; the mailto intent is its EXTRA_INTENT.
        Intent email = shadowOf(host.activity.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getScheme());
        assertEquals("radio@gnr.test", email.getData().getSchemeSpecificPart());
        assertEquals("Hola", email.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setLine1Number("600111222");
        assertEquals("600111222", bridge.getNumber());
    }
}
