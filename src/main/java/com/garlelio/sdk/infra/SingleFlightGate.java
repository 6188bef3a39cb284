/*
 * Collapses concurrent requests into one flight: the first waiter to arrive starts it, and later
 * waiters only queue until finish releases them all with the same outcome.
 */
package com.garlelio.sdk.infra;

import java.util.ArrayList;
import java.util.List;

/** One initialization flight for all waiters; callers dispatch completions on their thread. */
public final class SingleFlightGate<W> {

    public interface ResultDispatcher<W> {
        void onSuccess(W waiter);

        void onFailure(W waiter, int errorCode, String errorMessage);
    }

    private final Object lock = new Object();
    private final List<W> waiters = new ArrayList<>();
    private boolean inFlight;

    public boolean isInFlight() {
        synchronized (lock) {
            return inFlight;
        }
    }

    public void request(
        W waiter,
        boolean alwaysSuccess,
        Runnable startFlight,
        ResultDispatcher<W> dispatcher) {

        boolean shouldStartFlight = false;
        // This shortcut neither queues the waiter nor changes inFlight, and it calls the
        // dispatcher on the caller's thread.
        if (alwaysSuccess) {
            dispatcher.onSuccess(waiter);
            return;
        }

        synchronized (lock) {
            waiters.add(waiter);
            if (!inFlight) {
                inFlight = true;
                shouldStartFlight = true;
            }
        }

        if (shouldStartFlight) {
            // startFlight runs outside the lock, so waiters arriving during it can still queue. It
            // may call finish synchronously.
            startFlight.run();
        }
    }

    public void finish(
        boolean success,
        int errorCode,
        String errorMessage,
        ResultDispatcher<W> dispatcher) {

        List<W> completed;
        // Waiters are swapped out under the lock and dispatched after it is released. A request
        // that arrives after this point starts a new flight. A finish with no queued waiters
        // dispatches nothing.
        synchronized (lock) {
            inFlight = false;
            completed = new ArrayList<>(waiters);
            waiters.clear();
        }

        if (errorMessage == null) {
            // The default message is passed only to failure dispatches. errorCode is forwarded
            // unchanged.
            errorMessage = "Initialization failed";
        }
        for (W waiter : completed) {
            if (success) {
                dispatcher.onSuccess(waiter);
            } else {
                dispatcher.onFailure(waiter, errorCode, errorMessage);
            }
        }
    }
}
