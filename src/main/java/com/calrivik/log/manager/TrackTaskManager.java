package com.calrivik.log.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The queue of event-building tasks that all instances share; TrackTaskManagerThread runs them.
 */
public class TrackTaskManager {
    private static final TrackTaskManager INSTANCE = new TrackTaskManager();
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    private TrackTaskManager() {
    }

    public static TrackTaskManager getInstance() {
        return INSTANCE;
    }

    public void addTrackEventTask(Runnable task) {
        tasks.add(task);
    }

    /**
     * The next task, or null when none came within the timeout.
     */
    public Runnable pollTrackEventTask(long timeoutMs) throws InterruptedException {
        return tasks.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
