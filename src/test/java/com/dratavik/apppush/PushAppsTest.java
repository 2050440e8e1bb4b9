/*
 * Drives the push-app features under Robolectric against a Loopback server that serves the list
 * JSON and one icon image. It covers the hot-apps dialog and its rows, the single hot app, the
 * install reward fired by PACKAGE_ADDED, the Insert preview dialog and the LruCache. serve() gives
 * each test a fresh server and stop() closes it, and start() blocks until the activity's
 * AppPushMain holds a first app. Work done off the main thread is awaited by polling with waitFor,
 * then the main looper is idled so posted UI work runs before the assertions.
 */
package com.dratavik.apppush;

import static com.dratavik.Loopback.count;
import static com.dratavik.Loopback.logged;
import static com.dratavik.Loopback.sent;
import static com.dratavik.Loopback.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dratavik.Loopback;
import com.dratavik.insert.Insert;
import com.dratavik.ma_explore.MainActivity;
import com.dratavik.ma_explore.PushAppApplication;
import com.dratavik.mxd2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Hot apps, one hot app, the install reward; and the Insert and LruCache they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PushAppsTest {
    static final String APPS = "http://203.0.113.10/pushapp.json";
    static final String ICON = "http://203.0.113.10/one.png";
    /**
     * An entry for this app's own package; the hot-apps test expects it to be left out, so three
     * served entries give a two-row list.
     */
    static final String ME = "{\"packet\":\"com.dratavik.mxd2\",\"name\":\"Me\"}";
    /**
     * The one fully filled entry: its bonus of 50 is the amount in the expected
     * tk2dCamera.androidInstallReward(50) call, and both its icon and preview point at the image
     * the server serves.
     */
    static final String ONE = "{\"packet\":\"com.example.one\",\"name\":\"One\",\"intro\":\"Fun\",\"rate\":4.5,"
            + "\"bonus\":50,\"icon\":\"" + ICON + "\",\"image_prev\":\"" + ICON + "\"}";
    Loopback server;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void serve() throws Exception {
        server = new Loopback();
        // Registering the icon lets both the list's icon download and the Insert preview download
        // succeed.
        server.image(ICON);
    }

    @After
    public void stop() {
        server.close();
    }

    ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() runs the activity through create, start and resume; the list is fetched in the
        // background, so the test polls until a first app has been parsed.
        waitFor(() -> controller.get().getAppPushMain().GetMyfirstAppInList() != null);
        return controller;
    }

    @Test
    public void hotAppsListsTheOtherAppsAndOpensTheStore() {
        server.page(APPS, "[" + ME + "," + ONE + ",{\"packet\":\"com.example.two\",\"name\":\"Two\"}]");
        MainActivity activity = start().get();
        activity.unityShowHotApps();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.market_list);
        // Two rows out of three served entries, because the own-package entry is dropped.
        assertEquals(2, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("One", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        assertEquals("Fun", ((TextView) row.findViewById(R.id.item_introduce)).getText().toString());
        assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.ratingBar1)).getRating(), 0f);
        // The row for Two, whose entry has no icon URL, shows the shared default bitmap.
        assertSame(PushAppListAdapter.getDefaultImage(), icon(list.getAdapter().getView(1, null, list)));
        // The icon reaches the memory cache and the image database, after which a fresh getView
        // for row 0 shows a bitmap other than the default.
        waitFor(() -> PushAppApplication.getImageCache().get(ICON) != null);
        assertNotNull(PushAppApplication.getImageDB().geImage(ICON));
        assertNotSame(PushAppListAdapter.getDefaultImage(), icon(list.getAdapter().getView(0, null, list)));

        // Clicking an app that is not installed opens the store page built from its package name.
        list.performItemClick(row, 0, 0);
        assertEquals("market://details?id=com.example.one", shadowOf(activity).getNextStartedActivity().getDataString());
        Loopback.install("com.example.two");
        // The listener is given position 1, so Two is chosen even though row 0's view is passed;
        // being installed, it starts nothing and toasts instead.
        list.performItemClick(row, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("The App has been installed.", ShadowToast.getTextOfLatestToast());
    }

    static Object icon(View row) {
        // Assumes the row's icon holds a BitmapDrawable, so the bitmap can be compared by identity
        // with the default image.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_icon)).getDrawable()).getBitmap();
    }

    @Test
    public void anEmptyListToastsAndIsFetchedAgainThenOneHotAppOpensTheStore() {
        // No list page is registered, so the download fails; each poll idles the looper for 100 ms
        // so the handler's error message is delivered and logged.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return logged("AppPushMain", "list error ");
        });
        // With no list at all, the single-hot-app call only toasts.
        activity.unityOnMyOneHotApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("List is empty", ShadowToast.getTextOfLatestToast());

        server.page(APPS, "[" + ME + "," + ONE + "]");
        // Showing hot apps while the list is still empty toasts a network hint and fetches the
        // list again, which the next lines wait for.
        activity.unityShowHotApps();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("List is empty! Is network available?", ShadowToast.getTextOfLatestToast());
        waitFor(() -> activity.getAppPushMain().GetMyfirstAppInList() != null);

        // ME is this app's own package, so the first app offered is com.example.one.
        activity.unityOnMyOneHotApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.one", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Robolectric files manifest receivers by action alone, so PACKAGE_ADDED with its data is handed over here. */
    void added(String packageName) {
        // The package name travels in the package: URI of the intent's data, which is what the
        // receiver is given here.
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installingAListedAppRewardsItOnceUntilTheGameConfirms() {
        server.page(APPS, "[" + ONE + "]");
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        String reward = "tk2dCamera.androidInstallReward(50)";
        // A package not in the pushed list yields no reward and is not marked as rewarded.
        added("com.example.other");
        assertFalse(sent(reward));
        assertFalse(activity.getAppPushMain().isAppBonused("com.example.other"));

        // The same package added twice still gives one Unity reward call and one stat event,
        // because the first add marks it as rewarded.
        for (int i = 0; i < 2; i++) {
            added("com.example.one");
        }
        assertTrue(activity.getAppPushMain().isAppBonused("com.example.one"));
        assertEquals(1, count("Unity", reward));
        assertEquals(1, count("StatService", "install_pkg_success: com.example.one"));

        // Clearing the log makes sent() see only what the resume below sends.
        ShadowLog.clear();
        // Until the game confirms, a pause and resume sends the reward again within the five idled
        // seconds.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(sent(reward));

        // After the game confirms the amount, a further resume no longer sends the reward.
        activity.unityNotifyReceivedInstallRewardSuccess("50");
        ShadowLog.clear();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(sent(reward));
    }

    @Test
    public void insertShowsThePreviewOpensTheStoreAndShowsNothingWithoutAnImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // missing.png is not registered, so the preview download fails; after the request is seen,
        // the 200 ms sleep gives the failure time to finish before the looper is idled and no
        // dialog is expected.
        Insert.startShowInsert(activity, "com.example.none", "http://203.0.113.10/missing.png");
        waitFor(() -> server.requests.contains("http://203.0.113.10/missing.png"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        Insert.startShowInsert(activity, "com.example.one", ICON);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.one", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lruCachePushesTheLeastRecentlyUsedToItsWeakSideWhichDropsToTheListener() {
        // With room for one, putting b makes a the least recently used; get("a") then makes a the
        // most recent, so when c arrives b is the one handed to the listener and get("b") gives
        // null.
        LruCache<String, Object> cache = new LruCache<>(1);
        List<Object> dropped = new ArrayList<>();
        cache.setWeakRemoveListener(dropped::add);
        Object a = new Object(), b = new Object(), c = new Object();
        cache.put("a", a);
        cache.put("b", b);
        assertSame(a, cache.get("a"));
        cache.put("c", c);
        assertEquals(List.of(b), dropped);
        assertNull(cache.get("b"));
        assertSame(c, cache.get("c"));
    }
}
