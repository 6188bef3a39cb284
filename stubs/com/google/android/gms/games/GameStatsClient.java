// Stand-in for Play Games Services v2's game stats client (not served here): takes the events the
// game records and the uploads it asks for, and answers that they are done.
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class GameStatsClient {
    GameStatsClient() {
    }

    public Task<Void> recordEvent(PlayerGameEvent event) {
        return Tasks.forResult(null);
    }

    public Task<Void> recordEvents(List<PlayerGameEvent> events) {
        return Tasks.forResult(null);
    }

    public Task<Void> requestEventsUpload() {
        return Tasks.forResult(null);
    }
}
