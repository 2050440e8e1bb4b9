/*
 * One GamesClient is made in onCreate, and every other method uses it, so onCreate must come
 * first. mSignInWanted is set by beginUserInitiatedSignIn and cleared only when the sign-in screen
 * returns without success, so a declined sign-in stops the automatic reconnects. The callback must
 * be set before any connect, score submit or failed sign-in result, because onConnected,
 * submitScore and onActivityResult call it without a null check.
 */
package com.dratavik.ma_explore.googlegames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play games services for the game: sign-in, the leaderboard's score submit and its top
 * scores. Connects on onStart once the player asked to sign in, and disconnects on onStop.
 */
public class Client implements GamesClient.ConnectionCallbacks {
    public static final String LEADERBOARD_ID = "YOUR_LEADERBOARD_ID";
    /**
     * onActivityResult acts only on results that carry this request code and ignores every other
     * code.
     */
    public static final int RC_SIGN_IN = 9001;
    private static final int MAX_SCORES = 25;

    public interface ClientCallBack {
        void onUnlockSucceeded(String achievement);

        void onUnlockFailed(String achievement);

        void onSubmitScoreSucceeded(int score);

        void onSubmitScoreFailed(int score);

        void onSignInSucceeded();

        void onSignInFailed();

        void onRequestLeaderboards(ArrayList<LeaderboardScore> result);
    }

    private GamesClient mGamesClient;
    private ClientCallBack mCallBack;
    private boolean mSignInWanted;

    public void onCreate(Activity activity) {
        mGamesClient = new GamesClient(activity, this);
    }

    public void setClientCallBack(ClientCallBack callBack) {
        mCallBack = callBack;
    }

    public void onStart() {
        if (mSignInWanted) {
            mGamesClient.connect();
        }
    }

    public void onStop() {
        mGamesClient.disconnect();
    }

    /**
     * The result of the sign-in screen: signed in, connect again; else sign-in failed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                mGamesClient.connect();
            } else {
                // Clearing the flag means later onStart calls stop connecting until the player
                // asks to sign in again.
                mSignInWanted = false;
                mCallBack.onSignInFailed();
            }
        }
    }

    public boolean isSignedIn() {
        return mGamesClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        mSignInWanted = true;
        mGamesClient.connect();
    }

    public void submitScore(int score) {
        if (isSignedIn()) {
            mGamesClient.submitScore(LEADERBOARD_ID, score);
            // Success is reported as soon as the submit is issued; the outcome of the submit
            // itself is not awaited.
            mCallBack.onSubmitScoreSucceeded(score);
        } else {
            mCallBack.onSubmitScoreFailed(score);
        }
    }

    public void requestLeaderboards() {
        mGamesClient.loadTopScores(new GamesClient.OnLeaderboardScoresLoadedListener() {
            @Override
            public void onLeaderboardScoresLoaded(int statusCode, List<LeaderboardScore> scores) {
                // Any other status drops the result, so the callback hears nothing when loading
                // fails.
                if (statusCode == GamesClient.STATUS_OK) {
                    mCallBack.onRequestLeaderboards(new ArrayList<LeaderboardScore>(scores));
                }
            }
        }, LEADERBOARD_ID, MAX_SCORES);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mCallBack.onSignInSucceeded();
    }

    @Override
    public void onDisconnected() {
    }
}
