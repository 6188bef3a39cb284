/*
 * Tracks one ad unit's state, its AdContext, its creation time, and at most one pending
 * load-timeout task.
 */
package com.garlelio.sdk.ad;

import java.util.concurrent.ScheduledFuture;

final class UnitSlot {
    UnitState state;
    AdContext ctx;
    final long startMs;
    private ScheduledFuture<?> loadTimeout;

    UnitSlot(UnitState state, AdContext ctx) {
        this.state = state;
        this.ctx = ctx;
        this.startMs = System.currentTimeMillis();
    }

    void setLoadTimeout(ScheduledFuture<?> loadTimeout) {
        // Cancels any earlier timeout first, without interrupting it, so replacing one never
        // leaves an older task scheduled.
        cancelLoadTimeout();
        this.loadTimeout = loadTimeout;
    }

    void cancelLoadTimeout() {
        ScheduledFuture<?> current = loadTimeout;
        loadTimeout = null;
        if (current != null) current.cancel(false);
    }
}
