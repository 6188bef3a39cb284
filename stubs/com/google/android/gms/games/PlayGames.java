// Stand-in for Play Games Services v2's client factory (Play Games is a Google service, not served
// here). The signed-in player is the run's setting: system property "standin.playgames.account"
// is the player id the user signs in with ("standin.playgames.name" the player's name, if set);
// without it the user does not sign in, and what needs a player fails as "sign-in required".
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;

public final class PlayGames {
    static final int SIGN_IN_REQUIRED = 4;

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return new GameStatsClient();
    }

    /** The player id the user signs in with, or null. */
    static String player() {
        String id = System.getProperty("standin.playgames.account", "");
        return id.isEmpty() ? null : id;
    }

    static ApiException signInRequired() {
        return new ApiException(SIGN_IN_REQUIRED, "sign-in required");
    }
}
