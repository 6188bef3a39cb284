// Stand-in for Play Games Services v2's Player (not served here).
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** No icon: the stand-in players have none. */
    public Uri getIconImageUri() {
        return null;
    }
}
