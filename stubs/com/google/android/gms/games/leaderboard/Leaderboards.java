// Stand-in for Google Play Games' Leaderboards: the local player's best submitted score is kept in the
// client's store, and the top and player-centred lists are made from the scores kept there.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

public class Leaderboards {

    public static class LoadScoresResult {
        private final LeaderboardScoreBuffer scores;

        LoadScoresResult(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public Status getStatus() {
            // Always success in this stub, whatever the load did.
            return new Status(0);
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        if (score > client.getStore().getLong("score:" + leaderboardId, -1)) {
            client.getStore().edit().putLong("score:" + leaderboardId, score)
                    .putLong("time:" + leaderboardId, System.currentTimeMillis()).commit();
        }
    }

    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults) {
        // Span and collection are ignored in this stub, unlike Play Games, which filters by them;
        // top and player-centred loads give the same list.
        return load(client, leaderboardId, maxResults);
    }

    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults) {
        return load(client, leaderboardId, maxResults);
    }

    private PendingResult<LoadScoresResult> load(final GoogleApiClient client, final String leaderboardId, final int maxResults) {
        return new PendingResult<LoadScoresResult>(client) {
            protected LoadScoresResult compute() {
                List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
                long score = client.getStore().getLong("score:" + leaderboardId, -1);
                if (score >= 0 && maxResults > 0) {
                    scores.add(new LeaderboardScore(1, Games.Players.getCurrentPlayer(client), score,
                            client.getStore().getLong("time:" + leaderboardId, 0)));
                }
                return new LoadScoresResult(new LeaderboardScoreBuffer(scores));
            }
        };
    }
}
