/*
 * Process-wide singleton that keeps three id strings and passes messages to registered observers
 * through java.util.Observable.
 */
package com.calrivik.log.observer;

import java.util.Observable;

/**
 * Holds the device ids once they are known and tells the waiting events (observers) when the
 * device id arrives.
 */
public class IDObservable extends Observable {
    private static final IDObservable INSTANCE = new IDObservable();
    /**
     * Volatile so a value set on one thread is seen by readers on others; each of the three ids
     * stays null until its setter runs.
     */
    private volatile String GA_DVID;
    private volatile String GA_GAID;
    private volatile String GA_OAID;

    private IDObservable() {
    }

    public static IDObservable getInstance() {
        return INSTANCE;
    }

    /**
     * setChanged must come first, or notifyObservers returns without calling anyone; observers get
     * message as the argument, on the caller's thread.
     */
    public void postMessage(String message) {
        setChanged();
        notifyObservers(message);
    }

    public String getGA_DVID() {
        return GA_DVID;
    }

    public void setGA_DVID(String GA_DVID) {
        this.GA_DVID = GA_DVID;
    }

    public String getGA_GAID() {
        return GA_GAID;
    }

    public void setGA_GAID(String GA_GAID) {
        this.GA_GAID = GA_GAID;
    }

    public String getGA_OAID() {
        return GA_OAID;
    }

    public void setGA_OAID(String GA_OAID) {
        this.GA_OAID = GA_OAID;
    }
}
