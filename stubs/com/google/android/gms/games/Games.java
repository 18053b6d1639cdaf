// Stand-in for Google Play Games (a sign-in service that can't be had here). The player is the one
// local player of this device; submitted scores and unlocked achievements are kept in the client's
// store and the leaderboard lists are computed from them.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final PlayersApi Players = new PlayersApi();

    static final Player LOCAL_PLAYER = new Player("local", "You");

    public static class AchievementsApi {
        public void unlock(GoogleApiClient client, String id) {
            client.getStore().edit().putBoolean("achievement:" + id, true).commit();
        }
    }

    public static class PlayersApi {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? LOCAL_PLAYER : null;
        }
    }
}
