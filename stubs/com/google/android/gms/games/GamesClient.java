/*
 * Stand-in for Google Play games services' client: connecting signs a local player in, answered
 * later on the main thread; submitted scores are kept per leaderboard and load back best first.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamesClient {
    public static final int STATUS_OK = 0;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    public interface OnLeaderboardScoresLoadedListener {
        void onLeaderboardScoresLoaded(int statusCode, List<LeaderboardScore> scores);
    }

    /**
     * Scores live only in this static map, shared by every client in the process and lost when it
     * ends, not on a server as with Play games services.
     */
    private static final Map<String, List<Long>> sScores = new HashMap<String, List<Long>>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ConnectionCallbacks mCallbacks;
    private boolean mConnected;

    public GamesClient(Context context, ConnectionCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void connect() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnected) {
                    mConnected = true;
                    mCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        if (mConnected) {
            mConnected = false;
            mCallbacks.onDisconnected();
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Every submission is kept and no connection is checked, whereas Play games services keeps
     * only each player's best score per leaderboard.
     */
    public void submitScore(String leaderboardId, long score) {
        synchronized (sScores) {
            if (!sScores.containsKey(leaderboardId)) {
                sScores.put(leaderboardId, new ArrayList<Long>());
            }
            sScores.get(leaderboardId).add(score);
        }
    }

    public void loadTopScores(final OnLeaderboardScoresLoadedListener listener, final String leaderboardId,
            final int maxResults) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<LeaderboardScore> result = new ArrayList<LeaderboardScore>();
                if (!mConnected) {
                    listener.onLeaderboardScoresLoaded(STATUS_CLIENT_RECONNECT_REQUIRED, result);
                    return;
                }
                List<Long> scores;
                synchronized (sScores) {
                    scores = sScores.containsKey(leaderboardId)
                            ? new ArrayList<Long>(sScores.get(leaderboardId)) : new ArrayList<Long>();
                }
                Collections.sort(scores, Collections.<Long>reverseOrder());
                for (int i = 0; i < scores.size() && i < maxResults; i++) {
                    result.add(new LeaderboardScore(scores.get(i)));
                }
                listener.onLeaderboardScoresLoaded(STATUS_OK, result);
            }
        });
    }
}
