package com.alritra.gamesdk.event;

import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;
import java.util.Map;

import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Events are keyed by name; each name maps to one Subject, created on first use as a
 * PublishSubject unless registered beforehand.
 */
public class EventBus {

    private static EventBus instance;
    private Map<String, Subject> subjectMap = new HashMap<String, Subject>();

    /**
     * Lazy singleton with no locking, so first use must not race across threads. loadSubject runs
     * after the field is set, so its registerSubject calls reuse this instance and do not recurse.
     */
    private static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
            instance.loadSubject();
        }

        return instance;
    }

    /**
     * A PublishSubject only delivers values emitted after subscription; late subscribers miss
     * earlier events on that name.
     */
    private <T> Subject<T, T> getObservable(String event) {
        Subject<T, T> subject = this.getInstance().subjectMap.get(event);
        if (subject == null) {
            subject = PublishSubject.create();
            this.getInstance().subjectMap.put(event, subject);
        }

        return subject;
    }

    public static boolean containObservable(String event) {
        return EventBus.getInstance().subjectMap.get(event) != null;
    }

    /**
     * Lifecycle events use ReplaySubject so subscribers that attach after creation still receive
     * every earlier value; the replay buffer grows without bound.
     */
    private void loadSubject() {
        EventBus.registerSubject(EventConsts.APPLICATION_CREATE, ReplaySubject.create());
        EventBus.registerSubject(EventConsts.ACTIVITY_CREATE, ReplaySubject.create());
        EventBus.registerSubject(EventConsts.ACTIVITY_DESTROY, ReplaySubject.create());
    }

    /**
     * Replaces any existing Subject for the name; subscribers of the old one stop receiving
     * events.
     */
    public static void registerSubject(String eventName, Subject subject) {
        EventBus.getInstance().subjectMap.put(eventName, subject);
    }

    /**
     * With no subscribers a PublishSubject drops the value; a ReplaySubject keeps it for the
     * subscribers that come later.
     */
    public static <T> void publish(String eventName, T intent) {
        Subject<T, T> subject = EventBus.getSubject(eventName);
        if (!subject.hasObservers()) {
            SDKLog.w("there is no Observers subscribed this event:[" + eventName + "]");
        }
        subject.onNext(intent);
    }

    /**
     * Subscribe a event on the main thread, passing the default timeout value (500).
     *
     * @param eventName    your sender name
     * @param eventHandler the subscriber handler when the event keep going
     * @return the instance of {Subscription}
     */
    public static Subscription subscribe(String eventName,
                                         final EventHandler eventHandler) {
        // 500 is passed on but the overload ignores timeout.
        return subscribe(eventName, 500, eventHandler);
    }

    /**
     * Subscribe a event on the main thread; events are dropped under backpressure.
     *
     * @param eventName    your sender name
     * @param timeout      not used
     * @param eventHandler the subscriber handler when the event keep going
     * @return the instance of {Subscription}
     */
    public static Subscription subscribe(String eventName, long timeout,
                                         final EventHandler eventHandler) {
        // Handler runs on the Android main thread; values that arrive faster than it consumes them
        // are discarded by onBackpressureDrop.
        return EventBus.getSubject(eventName)
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventHandler);
    }

    /**
     * Provide subscriber handler not implement error handler.
     *
     * @see rx.Observable#subscribe(Action1)
     */
    public static Subscription subscribe(String eventName, final Scheduler observeScheduler, final Scheduler subscribeScheduler,
                                         final EventHandler eventHandler) {
        // Same dropping policy as the main-thread overload, with caller-chosen schedulers for
        // delivery and subscription.
        return EventBus.getSubject(eventName)
                .onBackpressureDrop()
                .observeOn(observeScheduler)
                .subscribeOn(subscribeScheduler)
                .subscribe(eventHandler);
    }

    /**
     * Never returns null; an unknown name creates and stores a new PublishSubject, so even a
     * lookup adds an entry.
     */
    private static <T> Subject<T, T> getSubject(String eventName) {
        Subject<T, T> observable = EventBus.getInstance()
                .getObservable(eventName);
        return observable;
    }

    /**
     * Provide subscriber handler with a customer error handled.
     *
     * @see rx.Observable#subscribe(Action1, Action1)
     */
    public static Subscription subscribe(String eventName, final EventHandler eventHandler, final EventHandler<Throwable> errorHandler) {
        // No backpressure operator or scheduler here, so the handler runs on whatever thread calls
        // publish.
        return EventBus.getSubject(eventName)
                .subscribe(eventHandler, errorHandler);
    }

}
