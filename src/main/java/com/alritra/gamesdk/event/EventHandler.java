package com.alritra.gamesdk.event;

import rx.functions.Action1;

/**
 * Receives the values published under one EventBus name; EventBus hands it to rx as the
 * subscriber action.
 */
public interface EventHandler<T> extends Action1<T> {
}
