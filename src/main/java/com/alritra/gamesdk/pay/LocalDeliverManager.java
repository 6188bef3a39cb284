/*
 * Lazily created single holder of at most one local-deliver listener; a new set replaces the old
 * one, and getListener answers null until one is set.
 */
package com.alritra.gamesdk.pay;

/**
 * Holds the game's local-deliver listener; without one the server delivers.
 */
public class LocalDeliverManager {
    private static LocalDeliverManager instance;
    private LocalDeliverListener listener;

    public static LocalDeliverManager getIns() {
        if (instance == null) {
            instance = new LocalDeliverManager();
        }
        return instance;
    }

    public void setLocalDeliverListener(LocalDeliverListener listener) {
        this.listener = listener;
    }

    public LocalDeliverListener getListener() {
        return listener;
    }
}
