// Stand-in for Play Games Services v2's game stats client (not served here): keeps the events the
// game recorded, in this process, and counts the uploads asked for.
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GameStatsClient {
    public static final List<PlayerGameEvent> recorded = new CopyOnWriteArrayList<>();
    public static final AtomicInteger uploads = new AtomicInteger();

    GameStatsClient() {
    }

    public Task<Void> recordEvent(PlayerGameEvent event) {
        recorded.add(event);
        return Tasks.forResult(null);
    }

    public Task<Void> recordEvents(List<PlayerGameEvent> events) {
        recorded.addAll(events);
        return Tasks.forResult(null);
    }

    public Task<Void> requestEventsUpload() {
        uploads.incrementAndGet();
        return Tasks.forResult(null);
    }
}
