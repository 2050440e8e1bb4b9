/*
 * Checks how the two remote JSON files are obtained: the settings and the push-app list each come
 * from a copy saved in the app's files dir while it is under a day old, and otherwise are
 * downloaded and written over that copy. saved() plants a file with a chosen age by backdating its
 * modification time, read() returns a saved file's text, and server.requests shows whether a
 * download was made. Empty or malformed settings leave PushAppApplication.sRemoteSettings as the
 * same object, and a failed list download is reported to the caller's Handler without touching the
 * saved copy.
 */
package com.dratavik.remote;

import static com.dratavik.Loopback.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dratavik.Loopback;
import com.dratavik.apppush.PushAppProxy;
import com.dratavik.ma_explore.MainActivity;
import com.dratavik.ma_explore.PushAppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** settings.json and pushapp.json: fetched and saved, or read from a saved copy under a day old. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    static final String SETTINGS = "http://203.0.113.10/settings.json";
    static final String APPS = "http://203.0.113.10/pushapp.json";
    Loopback server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void serve() throws Exception {
        server = new Loopback();
    }

    @After
    public void stop() {
        server.close();
    }

    File saved(String name, String text, long age) throws Exception {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes());
        // The age is the backdated modification time; for example 25 * 3600 * 1000 ms plants a
        // copy 25 hours old.
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()));
    }

    @Test
    public void settingsAreFetchedAndSavedOrReadFromAYoungCopy() throws Exception {
        String json = "[{\"admob_percent\":30,\"always_show_bar_ad\":true}]";
        server.page(SETTINGS, json);
        // A 25-hour-old copy is past a day, so it is replaced by the download; the one-hour-old
        // copy below is read and no request is made.
        saved("settings.json", "[{\"admob_percent\":55}]", 25 * 3600 * 1000L);
        RemoteSettingsFetcher.FeatchJsonAsync(context);
        waitFor(() -> PushAppApplication.sRemoteSettings.admob_percent == 30);
        assertTrue(PushAppApplication.sRemoteSettings.always_show_bar_ad);
        assertEquals(json, read("settings.json"));

        saved("settings.json", "[{\"admob_percent\":55}]", 3600 * 1000L);
        server.requests.clear();
        RemoteSettingsFetcher.FeatchJsonAsync(context);
        waitFor(() -> PushAppApplication.sRemoteSettings.admob_percent == 55);
        assertFalse(server.requests.contains(SETTINGS));
    }

    @Test
    public void emptyOrBadSettingsKeepTheSettingsThereAre() throws Exception {
        RemoteSettings before = PushAppApplication.sRemoteSettings;
        for (String text : new String[] { "", "{not json" }) {
            // Age 0 makes the copy young enough to be read without a download; since nothing
            // changes, the test sleeps a fixed 300 ms instead of polling.
            saved("settings.json", text, 0);
            RemoteSettingsFetcher.FeatchJsonAsync(context);
            Thread.sleep(300);
            assertSame(before, PushAppApplication.sRemoteSettings);
        }
    }

    @Test
    public void pushAppListIsFetchedAndSavedOrReadFromAYoungCopy() throws Exception {
        String json = "[{\"packet\":\"com.example.one\",\"bonus\":50},{\"packet\":\"com.example.two\"}]";
        server.page(APPS, json);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getAppPushMain().GetMyfirstAppInList() != null);
        assertEquals("com.example.one", activity.getAppPushMain().GetMyfirstAppInList().packet);
        assertEquals(json, read("pushapp.json"));
        activity.finish();

        // A one-hour-old saved list is used by the next launch instead of a download.
        saved("pushapp.json", "[{\"packet\":\"com.example.saved\"}]", 3600 * 1000L);
        server.requests.clear();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> second.getAppPushMain().GetMyfirstAppInList() != null);
        assertEquals("com.example.saved", second.getAppPushMain().GetMyfirstAppInList().packet);
        assertFalse(server.requests.contains(APPS));
    }

    @Test
    public void aFailedListDownloadSendsTheErrorAndKeepsTheSavedList() throws Exception {
        // Two days old, so a download is tried; no page is registered, so it fails.
        saved("pushapp.json", "[{\"packet\":\"com.example.saved\"}]", 2 * 24 * 3600 * 1000L);
        List<Integer> received = new ArrayList<>();
        // The no-argument Handler is bound to the test thread's looper, the main looper here,
        // which the polling loop idles.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        new PushAppProxy().downloadPushAppListAsyc(activity, APPS, handler);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !received.isEmpty();
        });
        // Only the error message arrives, and the saved copy is left as it was.
        assertEquals(List.of(PushAppProxy.PUSHAPP_LIST_ERROR), received);
        assertEquals("[{\"packet\":\"com.example.saved\"}]", read("pushapp.json"));
    }
}
