/*
 * Estimates current server time from the last server timestamp plus the time elapsed since it was
 * recorded. It measures elapsed time with SystemClock.elapsedRealtime, which is monotonic and
 * unaffected by changes to the device's wall clock. Both methods synchronize on the singleton.
 */
package com.garlelio.sdk.infra;

import android.os.SystemClock;

public final class ServerTimeClock {

    public static final long UNAVAILABLE = -1L;

    private static final ServerTimeClock INSTANCE = new ServerTimeClock();

    private long serverTimeAnchorMs = UNAVAILABLE;
    private long elapsedRealtimeAnchorMs = UNAVAILABLE;

    private ServerTimeClock() {
    }

    public static ServerTimeClock getInstance() {
        return INSTANCE;
    }

    public synchronized void update(long serverTimeMs) {
        // Non-positive timestamps are ignored, so an earlier anchor stays in place.
        if (serverTimeMs <= 0L) {
            return;
        }
        serverTimeAnchorMs = serverTimeMs;
        elapsedRealtimeAnchorMs = SystemClock.elapsedRealtime();
    }

    public synchronized long now() {
        if (serverTimeAnchorMs <= 0L || elapsedRealtimeAnchorMs < 0L) {
            return UNAVAILABLE;
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (elapsedRealtime < elapsedRealtimeAnchorMs) {
            serverTimeAnchorMs = UNAVAILABLE;
            elapsedRealtimeAnchorMs = UNAVAILABLE;
            return UNAVAILABLE;
        }
        // Anchored at server 1000000 when elapsed was 5000, a call at elapsed 8000 returns
        // 1003000.
        return serverTimeAnchorMs + (elapsedRealtime - elapsedRealtimeAnchorMs);
    }
}
