// Stand-in for Google Play Games' LeaderboardScoreBuffer.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer {

    private final List<LeaderboardScore> scores;

    LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        this.scores = scores;
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int i) {
        return scores.get(i);
    }

    /**
     * Releases nothing here; Play Games' close frees the buffer's data.
     */
    public void close() {
    }
}
