package com.norbefen.gnrapp;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part, for the tests and the start: launches MainActivity, runs the services it starts,
 * and keeps what it sends to the page. As the start (see README), it stands in for the page: each
 * line `method arg ...` calls that method of the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, ServiceController<?>> services = new HashMap<>();
    final List<String> js = new ArrayList<>();
    /**
     * Built once and reused by start(), so the service the app binds and the one it starts are the
     * same object.
     */
    final ServiceController<RadioService> radio = Robolectric.buildService(RadioService.class);
    final ActivityController<MainActivity> activity;
    final WebView webView;
    private String lastUrl;

    public AppHost() {
        this(null);
    }

    /**
     * A null launch gives a plain launch with no extras or data.
     */
    AppHost(Intent launch) {
        // The device's id, which uploads carry
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        // A bind of RadioService is answered with its binder, as Android would
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), radio.get().onBind(null));
        // setup() takes the activity through create, start and resume before any test step runs.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup();
        webView = activity.get().findViewById(100);
    }

    Object bridge() {
        return shadowOf(webView).getJavascriptInterface("NorbefenJS");
    }

    @Test
    public void start() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            List<String> words = new ArrayList<>();
            // A double-quoted word may hold spaces and loses its quotes: `updateNotification GNR
            // "En directo" x` gives four words.
            for (Matcher word = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line); word.find(); ) {
                words.add(word.group(1) != null ? word.group(1) : word.group(2));
            }
            if (words.isEmpty()) {
                continue;
            }
            for (Method method : bridge().getClass().getMethods()) {
                // Every @JavascriptInterface method with this name and argument count is called,
                // with all arguments as strings; a non-String parameter makes invoke throw.
                if (method.isAnnotationPresent(JavascriptInterface.class) && method.getName().equals(words.get(0))
                        && method.getParameterCount() == words.size() - 1) {
                    System.out.println(method.getName() + " -> " + method.invoke(bridge(), words.subList(1, words.size()).toArray()));
                }
            }
            int seen = js.size();
            // until is null, which js never holds, so every line waits the full 3 s for what
            // follows.
            run(3000, null);
            for (String script : js.subList(seen, js.size())) {
                System.out.println("page <- " + script);
            }
        }
        activity.destroy();
    }

    /** Lets the app run for up to millis, or until it has sent `until` to the page; says whether it has. */
    boolean run(long millis, String until) throws Exception {
        long end = System.currentTimeMillis() + millis;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            // Looked at after each task, since only the last loaded URL is kept and the next load
            // would hide this one.
            while (!looper.isIdle()) {
                looper.runOneTask();
                sent();
            }
            // Robolectric only records started services; they are run here, and may start more on
            // the next pass.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                start(intent);
            }
            if (js.contains(until)) {
                return true;
            }
            // Gives threads off the looper, such as the player's loader or an upload, time to post
            // their results.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    // What the app sent to the page since the last look (each load makes a new string)
    private void sent() {
        String url = shadowOf(webView).getLastLoadedUrl();
        // Identity, not equals: the same script loaded twice still counts twice, while looking
        // again at the same load does not.
        if (url != lastUrl && url.startsWith("javascript:")) {
            js.add(url.substring("javascript:".length()));
        }
        lastUrl = url;
    }

    void start(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        ServiceController<?> service = services.get(name);
        if (service == null) {
            // Created once per class name and kept, so later starts reach the same instance, as on
            // Android.
            service = name.equals(RadioService.class.getName()) ? radio : Robolectric.buildService(Class.forName(name).asSubclass(Service.class));
            services.put(name, service.create());
        }
        // startId is always 1 here.
        service.withIntent(intent).startCommand(0, 1);
        sent();
    }
}
