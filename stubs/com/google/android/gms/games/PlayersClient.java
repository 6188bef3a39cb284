// Stand-in for Play Games Services v2's players client (not served here): the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        String id = PlayGames.player();
        if (id == null) {
            return Tasks.forException(PlayGames.signInRequired());
        }
        return Tasks.forResult(new Player(id, System.getProperty("standin.playgames.name")));
    }
}
