// Stand-in for Google Play Games' LeaderboardScore.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {

    private final long rank, rawScore, timestamp;
    private final Player holder;

    LeaderboardScore(long rank, Player holder, long rawScore, long timestamp) {
        this.rank = rank;
        this.holder = holder;
        this.rawScore = rawScore;
        this.timestamp = timestamp;
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    /**
     * This stub formats the raw score itself in the default locale; Play Games returns the score
     * as its server formatted it.
     */
    public String getDisplayScore() {
        return String.format("%,d", rawScore);
    }

    public Player getScoreHolder() {
        return holder;
    }

    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    public long getTimestampMillis() {
        return timestamp;
    }
}
