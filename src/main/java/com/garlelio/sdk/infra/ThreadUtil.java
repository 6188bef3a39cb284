package com.garlelio.sdk.infra;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Thread scheduling utilities.
 */
public final class ThreadUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * At most three background tasks run at once; extra tasks queue.
     */
    private static final ExecutorService BACKGROUND_EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * A single thread runs all scheduled work, so a slow task delays every other scheduled task.
     */
    private static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newScheduledThreadPool(1);

    private ThreadUtil() {}

    /** Run on main thread. Executes immediately if already on main thread. */
    public static void runOnMainThread(Runnable runnable) {
        Runnable safeRunnable = () -> runSafely("main", runnable);
        // Runs inline on the main thread, so ordering relative to already-posted tasks differs
        // from postOnMainThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            safeRunnable.run();
        } else {
            if (!MAIN_HANDLER.post(safeRunnable)) {
                Logger.e("ThreadUtil", "Failed to post task to main thread");
            }
        }
    }

    /**
     * Queue work onto the main thread without waiting for it, even when called from the main thread itself.
     */
    public static void postOnMainThread(Runnable runnable) {
        if (!MAIN_HANDLER.post(() -> runSafely("main-posted", runnable))) {
            Logger.e("ThreadUtil", "Failed to post asynchronous task to main thread");
        }
    }

    /**
     * Execute a query on the main thread and return its result, or the fallback on failure or timeout.
     */
    public static <T> T callOnMainThread(Callable<T> callable, T fallback, long timeoutMillis) {
        if (isMainThread()) {
            try {
                return callable.call();
            } catch (Throwable t) {
                Logger.e("ThreadUtil", "Main-thread query failed", t);
                return fallback;
            }
        }

        FutureTask<T> future = new FutureTask<>(callable);

        // The FutureTask itself is posted, so exceptions from the callable surface through get
        // instead of runSafely.
        if (!MAIN_HANDLER.post(future)) {
            Logger.e("ThreadUtil", "Failed to post query to main thread");
            return fallback;
        }
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // false avoids interrupting the main thread; a task already started still runs to
            // completion.
            future.cancel(false);
            Logger.e("ThreadUtil", "Main-thread query timed out after " + timeoutMillis + "ms", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get cleared so callers can observe it.
            Thread.currentThread().interrupt();
            Logger.e("ThreadUtil", "Main-thread query interrupted", e);
        } catch (Throwable t) {
            Logger.e("ThreadUtil", "Main-thread query failed", t);
        }
        return fallback;
    }

    /** Run on main thread after a delay. */
    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        if (!MAIN_HANDLER.postDelayed(() -> runSafely("main-delayed", runnable), delayMillis)) {
            Logger.e("ThreadUtil", "Failed to post delayed task to main thread");
        }
    }

    /** Run on a background thread. */
    public static void runOnBackground(Runnable runnable) {
        BACKGROUND_EXECUTOR.execute(() -> runSafely("background", runnable));
    }

    /** Schedule a one-shot task after a delay. Returns a Future that can be cancelled. */
    public static ScheduledFuture<?> schedule(Runnable runnable, long delayMillis) {
        // Exceptions are caught inside, so the Future completes normally even when the task
        // throws.
        return SCHEDULED_EXECUTOR.schedule(() -> runSafely("scheduled", runnable), delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Schedule a repeating task. */
    public static void scheduleAtFixedRate(Runnable runnable, long initialDelayMillis, long periodMillis) {
        // Catching inside keeps the repeat alive, because a periodic task that throws is never run
        // again.
        SCHEDULED_EXECUTOR.scheduleAtFixedRate(
                () -> runSafely("scheduled-periodic", runnable),
                initialDelayMillis, periodMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the task and logs anything it throws instead of propagating it.
     */
    public static void runSafely(String context, Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            Logger.e("ThreadUtil", "Uncaught exception in " + context, t);
        }
    }

    /** Check if current thread is main thread. */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
