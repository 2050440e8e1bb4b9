/*
 * Hosts the Unity game and links it to Android services. Many public methods, most prefixed unity,
 * post their work through mHandler so that dialogs, ads and sign-in run on the main thread.
 * Results go back to the game through UnityPlayer.UnitySendMessage to named game objects. onCreate
 * builds the games client, the ad objects, the offer wall and the push helper, and the lifecycle
 * callbacks forward to them. A daily login reward is checked against network time, and an install
 * reward kept in shared preferences is re-sent on a broadcast or after each resume until the game
 * confirms it.
 */
package com.dratavik.ma_explore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.umeng.update.UmengUpdateAgent;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.dratavik.ad.BarADAdmob;
import com.dratavik.ad.ChartBoostRewardVideoAD;
import com.dratavik.ad.IBarAD;
import com.dratavik.ad.IInterstitialAd;
import com.dratavik.ad.IInterstitialAdManager;
import com.dratavik.ad.IOffersWall;
import com.dratavik.ad.OffersWallTapjoy;
import com.dratavik.apppush.AppPushMain;
import com.dratavik.apppush.PushAppProxy;
import com.dratavik.insert.Insert;
import com.dratavik.ma_explore.googlegames.Client;
import com.dratavik.mxd2.R;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends UnityPlayerActivity {
    AppPushMain mAppPushMain;
    /**
     * Message code for the install-reward re-check. onResume sends it delayed and onPause removes
     * it, so the check only fires if the activity stays resumed for the whole delay.
     */
    private static final int MSG_CHECK_INSTALL_REWARD = 10000;
    /**
     * Passed to the update agent's Wi-Fi-only switch, so with false the update check is not
     * limited to Wi-Fi.
     */
    private static final boolean IS_IN_CHINA = false;

    public static final String TAG = "AppPushMain";

    public static final boolean DEBUG = false;

    public AppPushMain getAppPushMain() {
        return mAppPushMain;
    }

    private Client mClient;

    /**
     * Latest result from the games client's leaderboard callback, written under the activity's
     * monitor.
     */
    private ArrayList<LeaderboardScore> mLeaderboardScores;

    /*
    * Set once unityStartMain has run; cleared again in onDestroy.
    */
    private static boolean sHasStart = false;

    /**
     * One day in milliseconds: 60 * 60 * 24 * 1000 = 86,400,000, which fits in int arithmetic
     * before it is widened to long.
     */
    public static long ONE_DAY_TIME_IN_MS = 60 * 60 * 24 * 1000;

    /**
     * chkLoginReward uses this time source only for the zh-CN locale, and chkLoginRewardRetry
     * always uses it.
     */
    public static String TIME_URL_BAIDU = "http://www.baidu.com";
    public static String TIME_URL_GOOGLE = "http://www.google.com";
    /**
     * URL of the latest time request, kept so the callbacks can log and report which server
     * answered or failed.
     */
    private String timeUrl;

    private IBarAD mBarAD;
    private IInterstitialAd mInterstitialAd;
    private ChartBoostRewardVideoAD mBoostRewardVideoAD;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so install-reward broadcasts are caught from creation on; onDestroy
        // unregisters it.
        registerInstallReceiver();
        mClient = new Client();
        mClient.onCreate(this);
        mClient.setClientCallBack(new Client.ClientCallBack() {

            @Override
            public void onUnlockSucceeded(String achievement) {

            }

            @Override
            public void onUnlockFailed(String achievement) {

            }

            @Override
            public void onSubmitScoreSucceeded(int score) {

            }

            @Override
            public void onSubmitScoreFailed(int score) {

            }

            @Override
            public void onSignInSucceeded() {

            }

            @Override
            public void onSignInFailed() {

            }

            @Override
            public void onRequestLeaderboards(ArrayList<LeaderboardScore> result) {
                // Locking on the activity lets any reader that synchronizes on MainActivity.this
                // see the newest list.
                synchronized (MainActivity.this) {
                    mLeaderboardScores = result;
                }

            }
        });


        // 友盟更新
        try {
            // Any exception from the update check is swallowed so it cannot stop the rest of
            // startup.
            UmengUpdateAgent.setUpdateOnlyWifi(IS_IN_CHINA);
            UmengUpdateAgent.update(this);
        } catch (Exception e) {

        }

        // baidu push
        PushManager.startWork(getApplicationContext(), 0,
                Utils.getMetaValue(this, "api_key"));

        // 插屏广告初始化和预加载
        mInterstitialAd = new IInterstitialAdManager(this);
        // Built and preloaded here; the lifecycle callbacks call it with no null check, so this
        // must run before them.
        mInterstitialAd.initInterstitialAd(this);

        mBoostRewardVideoAD = new ChartBoostRewardVideoAD();
        mBoostRewardVideoAD.initInterstitialAd(this);

        mBarAD = new BarADAdmob();
        mBarAD.initBanner(this);

        // baidu tongji
        StatService.setOn(this, 1);

        // unity ad
        UnityAds.init(this, "YOUR_UNITY_ADS_GAME_ID", mUnityListener);

        // unityShowHotApps, unityOnMyOneHotApp and unityNotifyImReady use this helper directly.
        mAppPushMain = new AppPushMain(this);

        mOffersWall = new OffersWallTapjoy(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        mClient.onStart();
        mInterstitialAd.onStart(this);
        mBoostRewardVideoAD.onStart(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        mClient.onStop();
        mInterstitialAd.onStop(this);
        mBoostRewardVideoAD.onStop(this);
    }

    /**
     * Joins language and country from the default locale, e.g. Chinese in China gives zh-CN and US
     * English gives en-US; chkLoginReward compares against this string.
     */
    public String getLocaleLanguage() {
        Locale l = Locale.getDefault();
        return String.format("%s-%s", l.getLanguage(), l.getCountry());
    }

    public void unityLog(String logString) {
    }

    /**
     * When not signed in, this starts sign-in instead and the count is not kept, so a score is
     * only submitted by a later call made once signed in.
     */
    public void unityUpdateRank(final int count) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!mClient.isSignedIn()) {
                    mClient.beginUserInitiatedSignIn();
                } else {
                    mClient.submitScore(count);
                }
            }
        });
    }

    /**
     * Leaderboards are requested only when signed in; the results arrive through
     * onRequestLeaderboards.
     */
    public void unityShowRank() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!mClient.isSignedIn()) {
                    mClient.beginUserInitiatedSignIn();
                } else {
                    mClient.requestLeaderboards();
                }
            }
        });
    }

    /**
     * The market URI opens the store listing for this package; if no app handles it, the catch
     * shows a toast instead of crashing.
     */
    public void unityRateMe() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(MainActivity.this, "Could not launch Play Store!", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    public void unityShowHotApps() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppPushMain.showUI();
            }
        });
    }

    public void unitySetAdmobId(String bannerId, String interId) {
        if (!ADConfig.ADMOB_BANNER_ID.equals(bannerId)) {

        }

        if (!ADConfig.ADMOB_INTERSTITIAL_ID.equals(interId)) {

        }
    }

    public void unitySetDianjinId(String dianId) {
    }

    public void unitySetTapjoyId(String appId, String appKey, String curId) {
        if (!ADConfig.TAPJOY_APP_ID.equals(appId)) {

        }

        if (!ADConfig.TAPJOY_APP_KEY.equals(appKey)) {

        }

        if (!ADConfig.TAPJOY_CURRENT_ID.equals(curId)) {

        }
    }

    public void logUnity(String log) {
    }

    /**
     * The body runs only while sHasStart is false, and onDestroy clears the flag; being static, it
     * is shared by every instance in the process. Sign-in is tried only when a network is up, then
     * the banner is shown, the first-run insert is checked and the login-reward check begins.
     */
    public void unityStartMain() {
        if (!sHasStart) {

            if (isNetAvilable(this)) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!mClient.isSignedIn()) {
                            mClient.beginUserInitiatedSignIn();
                        }
                    }
                });
            }

            showBanner();
            unityNotifyImReady();
            chkLoginReward();
        }

        sHasStart = true;
    }

    /**
     * Exit prompt: OK shows an interstitial and finishes the activity, Rate opens the store
     * listing, and Cancel only closes. Each path clears mDialog so that unityAskBack can open
     * another prompt.
     */
    private void showBackDialog() {
        AlertDialog.Builder beautyBuilder = new AlertDialog.Builder(this);
        beautyBuilder.setMessage(R.string.back_message);
        beautyBuilder.setTitle(R.string.back_title);
        beautyBuilder.setPositiveButton(R.string.back_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mDialog = null;
                AppBrain.getAds().showInterstitial(getApplicationContext()); // Show AppBrain interstitial
                finish();
            }
        });
        beautyBuilder.setNeutralButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(MainActivity.this, "Could not launch Play Store!", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        beautyBuilder.setNegativeButton(R.string.back_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                mDialog = null;
            }
        });
        mDialog = beautyBuilder.create();
        // The identity check keeps a late dismiss callback from an old dialog from clearing a
        // newer dialog that has already replaced it in mDialog.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialog == dialog) mDialog = null;
            }
        });
        mDialog.show();
    }
    /**
     * Video prompt shown before the exit prompt. The button labelled back_ok opens the exit prompt
     * and then plays the reward video if it is ready, or else a Unity ad if one can show. The
     * button labelled back_cancel only opens the exit prompt. Either way showBackDialog reassigns
     * mDialog while this dialog is still being dismissed.
     */
    private void showVideoPlayDialog() {
        AlertDialog.Builder beautyBuilder = new AlertDialog.Builder(this);
        beautyBuilder.setMessage("This is a free app,watch a video to support our develope,thank you very much!");
        beautyBuilder.setTitle("");
        beautyBuilder.setNegativeButton(R.string.back_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mDialog = null;
                showBackDialog();

                if (mBoostRewardVideoAD.isReady()){
                    mBoostRewardVideoAD.showInterstitialAd(MainActivity.this);
                }else {
                    if (canShowUnityAD()){
                        showUnityAD();
                    }
                }
            }
        });
        beautyBuilder.setPositiveButton(R.string.back_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                mDialog = null;
                showBackDialog();
            }
        });
        mDialog = beautyBuilder.create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialog == dialog) mDialog = null;
            }
        });
        mDialog.show();
    }
    /**
     * The one open prompt, or null; unityAskBack opens a new one only while this is null.
     */
    private Dialog mDialog = null;

    /**
     * Picks the video prompt when either video source is ready, and otherwise goes straight to the
     * exit prompt. While a prompt is open this does nothing, so repeated back requests do not
     * stack dialogs.
     */
    public void unityAskBack() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog == null) {
                    if (canShowUnityAD() || mBoostRewardVideoAD.isReady()) {
                        showVideoPlayDialog();
                    }else {
                        showBackDialog();
                    }
                }
            }
        });
    }

    public void showFloatView() {
    }

    public void hideFloatView() {
    }

    public void showBanner() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBarAD != null) {
                    mBarAD.showBanner(MainActivity.this);
                }
            }
        });
    }

    public void hideBanner() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBarAD != null) {
                    mBarAD.hideBanner(MainActivity.this);
                }
            }
        });
    }

    public void showInter() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mInterstitialAd != null) {
                    mInterstitialAd.showInterstitialAd(MainActivity.this);
                }
            }
        });
    }

    public void hideInter() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null) {
                    mInterstitialAd.hideInterstitialAd(MainActivity.this);
                }
            }
        });
    }

    public void showFullAD() {
    }
    public void hideFullAD() {
    }

    /**
     * Sends 0 to the payPlatformStateListener of the tk2dCamera object; onResume calls this on
     * every resume.
     */
    public void backToGame() {
        UnityPlayer.UnitySendMessage("tk2dCamera", "payPlatformStateListener", "0");
    }

    void notifyUnitySetReviveNoLeaveLevel(String trueOrFalse) {
        UnityPlayer.UnitySendMessage("tk2dCamera", "androidSetReviveNoLeaveLevel", trueOrFalse);
    }
    public void unityShowBuyUI() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Offer-wall calls pass this activity along and do nothing if the wall was never created.
     */
    public void addReward(int count) {
        if (mOffersWall != null)
            mOffersWall.addReward(this, count);
    }

    public void getBalance() {
        if (mOffersWall != null)
            mOffersWall.getBalance(this);
    }

    public void consume(int count) {
        if (mOffersWall != null)
            mOffersWall.consume(this, count);
    }

    private IOffersWall mOffersWall;

    @Override
    protected void onResume() {
        super.onResume();

        if (mOffersWall != null)
            mOffersWall.onResume(this);

        if (mBarAD != null) {
            mBarAD.resume();
        }

        backToGame();

        StatService.onResume(this);
        GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        isNetAvilable(this);

        // The revive flag goes to the game as the string "true" on every resume.
        notifyUnitySetReviveNoLeaveLevel(String.valueOf(true));

        UnityAds.changeActivity(this);

        // Re-checks the install reward after 5000 ms. onPause cancels the check if the activity
        // leaves first, and each resume schedules it again.
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_INSTALL_REWARD, 5000);
        mInterstitialAd.onResume(this);
        mBoostRewardVideoAD.onResume(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mInterstitialAd.onBackPressed(this);
        mBoostRewardVideoAD.onBackPressed(this);
    }

    // 根据网络时间判断是否已经过了一天
    private long netTime = -1; // 返回的网络时间
    /**
     * Fetches network time to decide the daily login reward. The time source depends on the
     * locale: zh-CN uses the first URL and any other locale the second. On failure (time -1) the
     * event is logged, and if a network is up, chkLoginRewardRetry tries once more. On success the
     * time is kept in netTime and LoginCheckTask runs with it, reporting through loginListener.
     */
    void chkLoginReward() {
        timeUrl = TIME_URL_BAIDU;
        String lang = getLocaleLanguage();
        if (!"zh-CN".equals(lang))
            timeUrl = TIME_URL_GOOGLE;
        NetTimeTask task = new NetTimeTask(new ITimeGetListener() {
            @Override
            public void curNetTime(long time) {
                if (time == -1) {
                    boolean netok = isNetAvilable(getApplicationContext());
                    StatService.onEvent(MainActivity.this, "login_reward", "NetTimeTask fail: " + timeUrl
                                    + ",isNetAvilable = " + netok
                            , 1);
                    if (netok) {
                        chkLoginRewardRetry();
                    }
                } else {
                    netTime = time;
                    Log.i(TAG, "netTime from " + timeUrl + "  is  " + new Date(netTime).toString());
                    StatService.onEvent(MainActivity.this, "login_reward", "NetTimeTask ok: " + timeUrl
                                    , 1);
                    LoginCheckTask t = new LoginCheckTask(MainActivity.this);
                    t.setLoginCheckTaskCompleteListener(loginListener);
                    t.execute(netTime);
                }
            }
        });
        task.execute(timeUrl);
    }

    /**
     * One retry against the first URL. Whatever time comes back is stored and handed to
     * LoginCheckTask, even a negative one; a negative netTime then keeps UnityNotifyReceivedAward
     * from recording anything.
     */
    void chkLoginRewardRetry() {
        timeUrl = TIME_URL_BAIDU;
        NetTimeTask task = new NetTimeTask(new ITimeGetListener() {
            @Override
            public void curNetTime(long time) {
                netTime = time;

                if (netTime < 0) {
                    StatService.onEvent(MainActivity.this, "retry login_reward", "NetTimeTask fail:" + timeUrl, 1);
                }

                Log.i(TAG, "retry netTime from  " + timeUrl + " is " + new Date(netTime).toString());

                LoginCheckTask t = new LoginCheckTask(MainActivity.this);
                t.setLoginCheckTaskCompleteListener(loginListener);
                t.execute(netTime);
            }

        });
        task.execute(timeUrl);
    }

    /**
     * Forwards the day string from LoginCheckTask to the game's LoginReward object; a null day
     * sends nothing.
     */
    private LoginCheckTask.ILoginCheckTaskCompleteListener loginListener = new LoginCheckTask.ILoginCheckTaskCompleteListener() {
        @Override
        public void onComplete(String day) {
            if (day != null)
                UnityPlayer.UnitySendMessage("LoginReward", "notifyReward", day);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending install-reward check so it cannot fire while the activity is paused.
        mHandler.removeMessages(MSG_CHECK_INSTALL_REWARD);

        if (mOffersWall != null)
            mOffersWall.onPause(this);

        if (mBarAD != null) {
            mBarAD.pause();
        }

        StatService.onPause(this);

        mInterstitialAd.onPause(this);
        mBoostRewardVideoAD.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the games client, whatever the request code.
        if (mClient != null)
            mClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterInstallReceiver();
        // Cleared so that a later instance runs the startup steps in unityStartMain again.
        sHasStart = false;

        if (mOffersWall != null)
            mOffersWall.onDestroy(this);

        if (mBarAD != null) {
            mBarAD.destroy();
        }

        mInterstitialAd.onDestroy(this);
        mBoostRewardVideoAD.onDestroy(this);
    }

    /**
     * Records the award for the fetched network time only when a valid time (>= 0) was obtained;
     * the database adapter is opened and closed around that one call.
     */
    public void UnityNotifyReceivedAward() {
        if (netTime >= 0) {
            LoginDbAdapter loginDbAdapter = new LoginDbAdapter(this);
            loginDbAdapter.open();
            loginDbAdapter.receiveAward(netTime);
            loginDbAdapter.close();
        }
    }

    public void unityNotidyFeecbookShared() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                StatService.onEvent(MainActivity.this, "share_me", "facebook", 1);
            }

        });
    }

    public void unityShowToast(final String msg) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void unityShowAppWall() {
    }

    /**
     * Looks the package up in the package manager; any exception, such as the app not being
     * installed, leaves the result false.
     */
    public boolean unityIsTwitterAvilable() {
        boolean twitterInstalled = false;
        try {
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            twitterInstalled = true;
        } catch (Exception e) {
        }

        return twitterInstalled;
    }

    /**
     * Opens a profile screen in that app by explicit class name; if it cannot start, the exception
     * is printed and nothing else happens.
     */
    public void unitytwitterFellowMe() {
        Intent i = new Intent();
        i.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
        i.putExtra("screen_name", "example_dev");
        try {
            startActivity(i);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean unityIsUnityAdReady() {
        return UnityAds.canShow() && UnityAds.canShowAds();
    }

    public void unitShowUnityAD() {
        showUnityAD();
    }

    private IUnityAdsListener mUnityListener = new IUnityAdsListener() {
        private boolean showSuccessToast = false;

        @Override
        public void onVideoStarted() {
            showSuccessToast = false;
        }

        @Override
        public void onVideoCompleted(String itemKey, boolean skipped) {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
            if (showSuccessToast) {
                showSuccessToast = false;
            }
        }

        @Override
        public void onFetchFailed() {
        }

        @Override
        public void onFetchCompleted() {
        }
    };

    /**
     * True only when an active network exists and reports itself available; with no active
     * network, info is null and the result is false.
     */
    public static boolean isNetAvilable(Context c) {
        ConnectivityManager cManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    public void openOfferWall() {
        if (mOffersWall != null)
            mOffersWall.showBuyUI(this);
    }

    /**
     * Shows an ad only when both Unity Ads checks pass, so a call made while nothing is ready does
     * nothing.
     */
    public void showUnityAD() {
        if (UnityAds.canShow() && UnityAds.canShowAds()) {
            UnityAds.show();
        }
    }

    public boolean canShowUnityAD() {
        return UnityAds.canShow() && UnityAds.canShowAds();
    }

    /**
     * Prefers a Unity ad and falls back to the offer wall when none can show.
     */
    public void unityGetFreeCoins() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (canShowUnityAD()) {
                    showUnityAD();
                } else {
                    openOfferWall();
                }

            }
        });
    }

    public void unityOnMyOneHotApp() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mAppPushMain.getMyHotRandomApp();
            }

        });
    }

    /**
     * Removes the stored diamond count once the game confirms it, so checkInstallReward stops
     * re-sending it.
     */
    public void unityNotifyReceivedInstallRewardSuccess(String prop_num) {
        getSharedPreferences("install_reward", Context.MODE_PRIVATE).edit().remove("diamond").commit();
    }

    /**
     * Any broadcast matching the filter in registerInstallReceiver triggers a re-check; the
     * intent's contents are not read.
     */
    private class InstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkInstallReward();
        }

    }

    /**
     * Reads the pending diamond count from the install_reward preferences; 0 or a missing value
     * sends nothing, while e.g. 50 goes to the game as the string "50". The value stays until
     * unityNotifyReceivedInstallRewardSuccess removes it, so every check repeats it.
     */
    private void checkInstallReward() {
        int diamond = getSharedPreferences("install_reward", Context.MODE_PRIVATE).getInt("diamond", 0);
        if (diamond > 0) {
            UnityPlayer.UnitySendMessage("tk2dCamera", "androidInstallReward", String.valueOf(diamond));
        }
    }
    /**
     * Created while the activity is built on the main thread, so posted runnables run there.
     * Posted runnables also pass through dispatchMessage, but their what is 0 and matches no case.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_INSTALL_REWARD:
                    checkInstallReward();
                    break;
            }
        }

    };

    /**
     * Runs once per instance. The key depends on versionCode, e.g. code 12 gives Ver_12_first_run.
     * The first launch of a version only stores false under that key; later launches start the
     * insert for the first app in the push list and log the event.
     */
    void unityNotifyImReady() {
        if (!alreadyShowFullAD) {
            alreadyShowFullAD = true;
            int vCode = getVersionNumber();
            String key = "Ver_" + vCode + "_first_run";
            boolean firstRun = getPreferences(Context.MODE_PRIVATE).getBoolean(key, true);
            if (firstRun) {
                getPreferences(Context.MODE_PRIVATE).edit().putBoolean(key, false).commit();
            } else {
                PushAppProxy.PushApp app = getAppPushMain().GetMyfirstAppInList();
                if (app != null) {
                    Insert.startShowInsert(this, app.packet, app.image_prev);
                    StatService.onEvent(this, "inter_ad_type", "self");
                }
            }
        }
    }

    /**
     * Returns this package's versionCode, or 0 if the package manager cannot find the package.
     */
    public int getVersionNumber(){
        int version = 0;
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(),0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    private boolean alreadyShowFullAD;

    InstallReceiver mReceiver;

    /**
     * Listens only for the custom install-reward action; unregisterInstallReceiver in onDestroy
     * must undo it.
     */
    void registerInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dratavik.install.reward");

        mReceiver = new InstallReceiver();
        registerReceiver(mReceiver, intentFilter);
    }

    void unregisterInstallReceiver() {
        unregisterReceiver(mReceiver);
    }
}
