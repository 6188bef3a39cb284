/*
 * Tracks how many activities are started and reports each return to the foreground after a real
 * background period. Once register adds this object to the Application, started and stopped events
 * feed the synchronized State counter, which decides when a new session begins and numbers it. The
 * optional initial activity seeds the count at one. Resumed events go straight to the listener.
 */
package com.garlelio.sdk.context;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Observes one process-level foreground episode at a time.
 *
 * <p>Activity object identity is used for the initial activity so its first start
 * is not counted again on top of the seeded foreground state.</p>
 */
public final class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onEnterForeground(long foregroundSession);
        void onActivityResumed(@NonNull Activity activity);
    }

    @Nullable private Listener listener;
    @Nullable private Activity initialActivityAwaitingStart;
    private boolean registered;

    private final State state = new State();

    public void register(
            @NonNull Application application,
            @Nullable Activity initialActivity,
            @Nullable Listener listener
    ) {
        // The listener is replaced on every call, including repeated ones, but only the first call
        // seeds the state and registers callbacks.
        this.listener = listener;
        if (registered) {
            return;
        }
        registered = true;
        initialActivityAwaitingStart = initialActivity;
        if (initialActivity != null) {
            state.seedForeground();
        }
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Only the exact instance passed to register counts as the seeded start, and only until
        // any of its events is seen.
        boolean initial = activity == initialActivityAwaitingStart;
        if (initial) {
            initialActivityAwaitingStart = null;
        }

        boolean entered = state.onStarted(initial);
        Listener current = listener;
        if (entered && current != null) {
            current.onEnterForeground(state.session());
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Clearing here and on stop means a later restart of this instance, after its first start
        // was missed, is counted normally.
        if (activity == initialActivityAwaitingStart) {
            initialActivityAwaitingStart = null;
        }
        Listener current = listener;
        if (current != null) {
            current.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (activity == initialActivityAwaitingStart) {
            initialActivityAwaitingStart = null;
        }
        state.onStopped(activity.isChangingConfigurations());
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}

    static final class State {
        private int startedCount;
        private boolean backgroundObserved;
        private long session;

        synchronized void seedForeground() {
            startedCount = 1;
        }

        /**
         * Example: seeded at 1, the initial start leaves 1 with no background seen, so no event;
         * its stop drops to 0 and marks background; the next start reaches 1 and session becomes
         * 1.
         */
        synchronized boolean onStarted(boolean initialEvent) {
            if (!initialEvent) {
                startedCount++;
            }
            if (startedCount == 1 && backgroundObserved) {
                backgroundObserved = false;
                session++;
                return true;
            }
            return false;
        }

        synchronized void onStopped(boolean changingConfigurations) {
            // The floor keeps the count from going negative when a stop arrives for a start that
            // was never counted.
            if (startedCount > 0) {
                startedCount--;
            }
            // A stop during a configuration change leaves the flag unset, so the restart that
            // follows opens no new session.
            if (startedCount == 0 && !changingConfigurations) {
                backgroundObserved = true;
            }
        }

        synchronized long session() {
            return session;
        }
    }
}
