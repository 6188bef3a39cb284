/*
 * Loop that takes tasks from TrackTaskManager's queue and runs them on this thread until stopped
 * or interrupted.
 */
package com.calrivik.log.thread;

import com.calrivik.log.manager.TrackTaskManager;

/**
 * Worker that runs the queued event-building tasks until it is stopped.
 */
public class TrackTaskManagerThread implements Runnable {
    private volatile boolean stop;

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    @Override
    public void run() {
        try {
            while (!stop) {
                // The timed poll lets the loop recheck stop even when no task arrives.
                Runnable task = TrackTaskManager.getInstance().pollTrackEventTask(500);
                if (task != null) {
                    task.run();
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the loop ends.
            Thread.currentThread().interrupt();
        }
    }
}
