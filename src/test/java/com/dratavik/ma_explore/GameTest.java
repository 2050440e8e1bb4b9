/*
 * Exercises MainActivity's entry points for the game under Robolectric: startup sign-in, banner
 * and self-promoted insert across two launches, leaderboard submits and loads, the daily login
 * reward taken from a network time, small utility calls, and NotifyMsgActivity's message dialog.
 * start() and idle() build an activity and drain the main looper, and field() reads private
 * MainActivity fields by reflection to check state that has no getter. Many results are read back
 * from log lines under tags such as StatService and Unity.
 */
package com.dratavik.ma_explore;

import static com.dratavik.Loopback.count;
import static com.dratavik.Loopback.logged;
import static com.dratavik.Loopback.sent;
import static com.dratavik.Loopback.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.dratavik.Loopback;
import com.dratavik.ma_explore.googlegames.Client;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/** Start main, small calls, the leaderboard, the login reward, the notification message. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The two time sources the login check asks, Google first and Baidu as the fallback, plus a
     * preview image for the insert.
     */
    static final String GOOGLE = "http://www.google.com", BAIDU = "http://www.baidu.com", IMAGE = "http://203.0.113.10/p.png";

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(MainActivity activity, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, so these tests
        // break loudly rather than silently.
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    @Test
    public void startMainSignsInShowsTheBannerAndTheInsertFromTheSecondRunOn() throws Exception {
        try (Loopback server = new Loopback()) {
            // A one-app list whose preview image lets the self-promoted insert be shown.
            server.page("http://203.0.113.10/pushapp.json", "[{\"packet\":\"com.example.one\",\"image_prev\":\"" + IMAGE + "\"}]");
            server.image(IMAGE);
            // The log is not cleared between launches, so the insert count is cumulative: 0 after
            // the first launch and 1 after the second, meaning the insert shows only from the
            // second run on.
            for (int run = 0; run < 2; run++) {
                ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
                MainActivity activity = controller.get();
                waitFor(() -> activity.getAppPushMain().GetMyfirstAppInList() != null);
                activity.unityStartMain();
                // Called twice in each run, yet the insert count rises by at most one per run.
                activity.unityStartMain();
                idle();
                assertTrue(((Client) field(activity, "mClient")).isSignedIn());
                assertTrue(logged("BarADAdmob", "AdView onAdLoaded"));
                assertEquals(run, count("StatService", "inter_ad_type: self"));
                // Tearing the activity fully down makes the next iteration a fresh launch.
                controller.pause().stop().destroy();
            }
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            // Each of the two launches sends the first-day login reward once.
            waitFor(() -> count("Unity", "LoginReward.notifyReward(1)") == 2);
        }
    }

    @Test
    public void ranksSignInFirstThenSubmitAndLoadBestFirst() throws Exception {
        MainActivity activity = start();
        activity.unityUpdateRank(5);
        // Showing ranks before sign-in loads no scores, and the score 5 sent beforehand is not
        // among the two loaded later.
        activity.unityShowRank();
        idle();
        assertNull(field(activity, "mLeaderboardScores"));
        activity.unityUpdateRank(700);
        activity.unityUpdateRank(900);
        activity.unityShowRank();
        idle();
        List<LeaderboardScore> scores = (List<LeaderboardScore>) field(activity, "mLeaderboardScores");
        assertEquals(2, scores.size());
        // Scores come back best first: 900 ahead of 700.
        assertEquals(900, scores.get(0).getRawScore());
        assertEquals(700, scores.get(1).getRawScore());
    }

    /** The reward that a login check at the time gives, or null. */
    static String reward(MainActivity activity, Loopback server, long time) throws Exception {
        // Sets the time the Loopback reports to the next network time fetch.
        server.time = time;
        ShadowLog.clear();
        activity.chkLoginReward();
        waitFor(() -> logged("StatService", "login_reward: NetTimeTask ok: http://www.google.com"));
        // After the fetch is logged, the sleep and idle let the posted Unity call go out; the
        // argument inside its parentheses is returned, so LoginReward.notifyReward(2) gives "2".
        Thread.sleep(300);
        idle();
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
        return sent.isEmpty() ? null : sent.get(0).msg.replaceAll(".*\\((.*)\\)", "$1");
    }

    @Test
    public void loginRewardCountsDailyRunsFromTheNetworkTime() throws Exception {
        MainActivity activity = start();
        try (Loopback server = new Loopback()) {
            server.page(GOOGLE, "");
            // Trace: t gives 1; half a day later nothing, as today's award is taken; 1.5 days
            // gives 2; 2.5 days gives 3, left unconfirmed; at 3.5 days the last recorded run is
            // two days back, so the count restarts at 1.
            long t = 1700000000000L, day = MainActivity.ONE_DAY_TIME_IN_MS;
            assertEquals("1", reward(activity, server, t));
            activity.UnityNotifyReceivedAward();
            assertNull(reward(activity, server, t + day / 2));
            assertEquals("2", reward(activity, server, t + day * 3 / 2));
            activity.UnityNotifyReceivedAward();
            assertEquals("3", reward(activity, server, t + day * 5 / 2));
            assertEquals("1", reward(activity, server, t + day * 7 / 2));
        }
    }

    @Test
    public void aFailedTimeFetchRetriesThroughBaiduAndRecordsNoAward() throws Exception {
        MainActivity activity = start();
        try (Loopback server = new Loopback()) {
            // No Google page is registered, so the fetch fails and is retried through Baidu; the
            // reward still goes out, but confirming it records no award time.
            activity.chkLoginReward();
            waitFor(() -> sent("LoginReward.notifyReward(1)"));
            activity.UnityNotifyReceivedAward();
            assertEquals(List.of(GOOGLE, BAIDU), server.requests);
            assertTrue(new LoginDbAdapter(activity).open().getAwardTimes().isEmpty());

            // Under simplified Chinese the check asks Baidu first.
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            server.requests.clear();
            activity.chkLoginReward();
            waitFor(() -> !server.requests.isEmpty());
            assertEquals(BAIDU, server.requests.get(0));
        } finally {
            // Restores the default locale so later tests still see en-US.
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void smallCalls() {
        MainActivity activity = start();
        activity.unityRateMe();
        idle();
        assertEquals("market://details?id=com.dratavik.mxd2", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.unityIsTwitterAvilable());
        // Twitter counts as available once its package is installed.
        Loopback.install("com.twitter.android");
        assertTrue(activity.unityIsTwitterAvilable());
        activity.unitytwitterFellowMe();
        Intent follow = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android.ProfileActivity", follow.getComponent().getClassName());
        assertEquals("example_dev", follow.getStringExtra("screen_name"));
        activity.unityShowToast("Level up");
        idle();
        assertEquals("Level up", ShadowToast.getTextOfLatestToast());
        activity.unityNotidyFeecbookShared();
        idle();
        assertTrue(logged("StatService", "share_me: facebook"));
        assertEquals("en-US", activity.getLocaleLanguage());
        assertEquals(1, activity.getVersionNumber());

        // With checkActivities on, starting an activity that nothing resolves throws, which drives
        // unityRateMe into its failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.unityRateMe();
        idle();
        assertEquals("Could not launch Play Store!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notifyMessageShowsTheMessageAndOpensItsLink() {
        Intent intent = new Intent().putExtra("msg", "New levels!").putExtra("http", "http://example.com/new");
        NotifyMsgActivity activity = Robolectric.buildActivity(NotifyMsgActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Dratavik", shadowOf(dialog).getTitle());
        assertEquals("New levels!", shadowOf(dialog).getMessage());
        // The negative button opens the message's link and finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("http://example.com/new", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
