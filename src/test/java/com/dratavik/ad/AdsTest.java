/*
 * Robolectric tests drive the ad layer through MainActivity, with each SDK's fill switch set per
 * test and turned back on after it. start builds and sets up an activity and then runs pending
 * main-looper work. idle30s moves the looper clock forward so delayed loads come due. Outcomes are
 * read from log lines, from messages sent to the game, and from the dialogs Robolectric records.
 */
package com.dratavik.ad;

import static com.dratavik.Loopback.count;
import static com.dratavik.Loopback.logged;
import static com.dratavik.Loopback.sent;
import static com.dratavik.Loopback.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.dratavik.Loopback;
import com.dratavik.ma_explore.MainActivity;
import com.dratavik.ma_explore.PushAppApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.unity3d.ads.android.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Interstitials, the banner, the back dialogs, free coins and the offer wall. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    static final String ADMOB_SHOWN = "interstitial shown: YOUR_ADMOB_INTERSTITIAL_ID";

    /**
     * Runs after every test, so a test that turned fill off cannot leave the next one without ads.
     */
    @After
    public void fill() {
        AdRequest.setFill(true);
        Chartboost.setFill(true);
        UnityAds.setFill(true);
    }

    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle30s() {
        // The main looper's clock moves 30 seconds ahead, running every delayed task due in that
        // span, such as the ad loads these tests wait for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void interstitialsFallBackToTheInsertThenShowTheReadyNetwork() throws Exception {
        try (Loopback server = new Loopback()) {
            // The push list names one app whose preview image is served, so the insert has
            // something to show while AdMob and Chartboost have no fill.
            server.page("http://203.0.113.10/pushapp.json",
                    "[{\"packet\":\"com.example.one\",\"image_prev\":\"http://203.0.113.10/p.png\"}]");
            server.image("http://203.0.113.10/p.png");
            AdRequest.setFill(false);
            Chartboost.setFill(false);
            ActivityController<MainActivity> controller = start();
            MainActivity activity = controller.get();
            // The insert can only be chosen once the push list has loaded its first app.
            waitFor(() -> activity.getAppPushMain().GetMyfirstAppInList() != null);
            activity.showInter();
            idle();
            assertTrue(logged("StatService", "inter_ad_type: self"));
            waitFor(() -> ShadowDialog.getLatestDialog() != null);

            // With fill back, 30 seconds lets AdMob load, so this showInter picks AdMob. Fill is
            // cut right after, so AdMob has no second ad to show.
            fill();
            idle30s();
            activity.showInter();
            AdRequest.setFill(false);
            idle();
            assertEquals(1, count("AdMob", ADMOB_SHOWN));
            // After a stop and a start, the next interstitial must come from Chartboost, and the
            // AdMob count must stay at one.
            controller.stop().start();
            idle();
            activity.showInter();
            idle();
            assertTrue(logged("Chartboost", "interstitial shown: Default"));
            assertEquals(1, count("AdMob", ADMOB_SHOWN));
        }
    }

    @Test
    public void admobPercentSplitsTheHundredSlots() {
        MainActivity activity = start().get();
        // For each percent, a fresh manager must hold exactly that many admob entries in hitsType,
        // for example 30 of them for 30.
        for (int percent : new int[] { 30, 70 }) {
            PushAppApplication.sRemoteSettings.admob_percent = percent;
            IInterstitialAdManager manager = new IInterstitialAdManager(activity);
            manager.hideInterstitialAd(activity);
            assertEquals(percent, Arrays.stream(manager.hitsType).filter(t -> t == IInterstitialAdManager.AdType.admob).count());
        }
    }

    @Test
    public void anAdmobShowWaitsForTheLoadUnlessHidden() {
        MainActivity activity = start().get();
        // In two rounds, a show requested before the load must appear once loading succeeds, and a
        // hide after the show must cancel it. Logs are not cleared between rounds, so a count that
        // stays at one proves the second ad never appeared.
        for (boolean hide : new boolean[] { false, true }) {
            AdRequest.setFill(false);
            InterstitialAdAdmob ad = new InterstitialAdAdmob(activity);
            ad.initInterstitialAd(activity);
            idle();
            ad.showInterstitialAd(activity);
            if (hide) {
                ad.hideInterstitialAd(activity);
            }
            AdRequest.setFill(true);
            idle30s();
        assertEquals(1, count("AdMob", ADMOB_SHOWN));
        }
    }

    /**
     * Walks the view tree depth first, adding every AdView it meets to found.
     */
    static List<AdView> banners(View view, List<AdView> found) {
        if (view instanceof AdView) {
            found.add((AdView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                banners(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    static List<AdView> banners(Activity activity) {
        return banners(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void theBannerRetriesWhileOnlineAttachesOnceAndHides() {
        // After fill returns, the online activity's failed load must be retried and attach one
        // banner. The offline activity, with no active network, must end up with none.
        AdRequest.setFill(false);
        MainActivity activity = start().get();
        activity.showBanner();
        idle();
        assertTrue(banners(activity).isEmpty());
        MainActivity offline = start().get();
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offline.showBanner();
        idle();
        AdRequest.setFill(true);
        idle30s();
        assertTrue(banners(offline).isEmpty());
        assertEquals(1, banners(activity).size());

        // Showing and hiding again must reuse the one attached AdView, hiding it as GONE rather
        // than removing it; a later show makes it visible again.
        activity.showBanner();
        activity.hideBanner();
        idle();
        assertEquals(1, banners(activity).size());
        assertEquals(View.GONE, banners(activity).get(0).getVisibility());
        activity.showBanner();
        idle();
        assertEquals(View.VISIBLE, banners(activity).get(0).getVisibility());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void backOffersAReadyVideoFirstAndNeverStacksDialogs() {
        MainActivity activity = start().get();
        // Two back presses in a row must still give one dialog, and with a video ready that dialog
        // offers the video.
        activity.unityAskBack();
        activity.unityAskBack();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("This is a free app,watch a video to support our develope,thank you very much!",
                shadowOf(dialog()).getMessage());
        // The negative button plays the Chartboost rewarded video, and a Quit dialog follows.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(logged("Chartboost", "rewarded video shown: Default"));
        assertEquals("Quit", shadowOf(dialog()).getTitle());
        activity.unityAskBack();
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withoutAVideoBackAsksToQuit() {
        // With no video from either network, back goes straight to the quit question. Its neutral
        // button opens the store page, and its negative button only closes the dialog.
        Chartboost.setFill(false);
        UnityAds.setFill(false);
        MainActivity activity = start().get();
        activity.unityAskBack();
        idle();
        assertEquals("Do you want to quit the game?", shadowOf(dialog()).getMessage());
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("market://details?id=com.dratavik.mxd2", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.unityAskBack();
        idle();
        AlertDialog exit = dialog();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());

        activity.unityAskBack();
        idle();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(logged("AppBrain", "interstitial shown"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeCoinsShowAUnityAdElseTheOfferWallWhichKeepsTheBalance() {
        MainActivity activity = start().get();
        // The first request plays the Unity Ads video that is already loaded. With fill then off,
        // the second request finds no video and opens the Tapjoy offer wall instead.
        assertTrue(activity.unityIsUnityAdReady());
        activity.unityGetFreeCoins();
        UnityAds.setFill(false);
        idle();
        assertTrue(logged("UnityAds", "video shown"));
        activity.unityGetFreeCoins();
        idle();
        assertTrue(logged("Tapjoy", "offer wall shown for YOUR_TAPJOY_CURRENCY_ID"));

        // Balances follow the points: 50 awarded, then 20 spent, leaves 30. A spend of 100 is
        // refused, so 30 is sent again, and a plain balance query sends it too. The logs are
        // cleared before each repeat, so each 30 must be a new message.
        activity.addReward(50);
        assertTrue(sent("tk2dCamera.androidUpdateBalance(50)"));
        activity.consume(20);
        assertTrue(sent("tk2dCamera.androidUpdateBalance(30)"));
        ShadowLog.clear();
        activity.consume(100);
        assertTrue(sent("tk2dCamera.androidUpdateBalance(30)"));
        ShadowLog.clear();
        activity.getBalance();
        assertTrue(sent("tk2dCamera.androidUpdateBalance(30)"));
    }
}
