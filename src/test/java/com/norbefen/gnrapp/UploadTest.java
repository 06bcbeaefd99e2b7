package com.norbefen.gnrapp;

import android.net.Uri;
import android.util.Base64;

import com.norbefen.NorbefenJS;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final MockWebServer server = new MockWebServer();
    private final AppHost host = new AppHost();
    private final NorbefenJS bridge = (NorbefenJS) host.bridge();

    // Uploads a file to upload_url, where the server gives this answer; says whether the page was told `end`
    private boolean upload(MockResponse answer, File file, String end) throws Exception {
        server.enqueue(answer);
        // The server takes the port of upload_url, so the app's own request reaches it.
        server.start(Uri.parse(host.app.getString(R.string.upload_url)).getPort());
        String id = bridge.uploadFile(file.getPath(), "token-1", "audio/mpeg");
        // run compares whole scripts, so end must complete the script exactly, closing parenthesis
        // included.
        return host.run(10000, "uploadEvent('" + id + "', " + end);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void aFileIsUploadedWithItsHeaders() throws Exception {
        File file = File.createTempFile("programa", ".mp3");
        Files.write(file.toPath(), "audio".getBytes());
        assertTrue(upload(new MockResponse(), file, "'complete', false)"));
        RecordedRequest request = server.takeRequest();
        assertEquals("audio", request.getBody().readUtf8());
        // The header holds the file name as UTF-8 in Base64 without line breaks.
        assertEquals(file.getName(), new String(Base64.decode(request.getHeader("file-name"), Base64.NO_WRAP), "UTF-8"));
        assertEquals("audio/mpeg", request.getHeader("file-type"));
        assertEquals("token-1", request.getHeader("X-Nuntium-Token"));
        // Expected to carry the random ANDROID_ID that AppHost sets.
        assertNotNull(request.getHeader("X-Device-UUID"));
    }

    @Test
    public void anErrorAnswerIsAnError() throws Exception {
        File file = File.createTempFile("programa", ".mp3");
        assertTrue(upload(new MockResponse().setResponseCode(500), file, "'error', true)"));
    }
}
