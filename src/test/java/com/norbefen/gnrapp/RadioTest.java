package com.norbefen.gnrapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.norbefen.NorbefenJS;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final AppHost host = new AppHost();
    private final NorbefenJS bridge = (NorbefenJS) host.bridge();

    // A live stream: MPEG audio frames, slowly
    private void play() throws Exception {
        Buffer mp3 = new Buffer();
        for (int i = 0; i < 40; i++) {
            // 40 frames × (4 + 413) bytes = 16,680 bytes; at 2048 bytes a second the body lasts
            // about 8 s, so the stream is still open for the steps after play().
            mp3.write(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64}).write(new byte[413]);
        }
        server.enqueue(new MockResponse().setBody(mp3).throttleBody(2048, 1, TimeUnit.SECONDS));
        bridge.playStream(server.url("/live").toString());
        assertTrue(host.run(10000, "streamEvent(1)"));
        // The first script the page got must be streamEvent(3), ahead of streamEvent(1).
        assertEquals("streamEvent(3)", host.js.get(0));
    }

    private Notification notification() {
        return shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void aStreamPlaysWithItsNotificationUntilTheAppIsDestroyed() throws Exception {
        play();
        assertEquals("Pause", notification().actions[0].title);
        bridge.updateNotification("GNR", "En directo", "Noticias");
        assertEquals("En directo", notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Noticias", notification().extras.getString(Notification.EXTRA_BIG_TEXT));
        host.activity.destroy();
        // Destroying the activity must stop RadioService and remove its notification.
        assertEquals(RadioService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        assertNull(notification());
    }

    @Test
    public void theNotificationsButtonPausesTheStream() throws Exception {
        play();
        // Sent as the notification's button would send it, without fromUI.
        host.start(new Intent(host.app, RadioService.class).setAction("action_pause"));
        assertTrue(host.run(5000, "streamEvent(0)"));
        assertEquals("Play", notification().actions[0].title);
    }

    @Test
    public void stopBeforeAnyStreamIsStopped() throws Exception {
        bridge.stopStream();
        // run(0) makes one pass: the stop must reach the page even though no stream has played.
        assertTrue(host.run(0, "streamEvent(0)"));
    }

    @Test
    public void aStreamThatIsNotMp3IsAnError() throws Exception {
        // Fails the MP3 sniff, so the player reports an error.
        server.enqueue(new MockResponse().setBody("<html>"));
        bridge.playStream(server.url("/live").toString());
        assertTrue(host.run(10000, "streamEvent(4)"));
    }
}
