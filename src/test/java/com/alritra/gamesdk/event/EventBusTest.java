/*
 * Checks two delivery rules of EventBus. A publish from any thread reaches its handler on the main
 * looper, and only once that looper runs. A lifecycle event published before anyone subscribes
 * still reaches a subscriber added later.
 */
package com.alritra.gamesdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void publishFromAnyThreadReachesTheHandlerOnTheMainThread() throws Exception {
        final List<String> values = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        EventBus.subscribe("TEST_EVENT", (EventHandler<String>) value -> {
            values.add(value);
            threads.add(Thread.currentThread());
        });

        // The publisher thread is joined, so the publish has fully returned before the test checks
        // that nothing was delivered yet.
        Thread publisher = new Thread(() -> EventBus.publish("TEST_EVENT", "hello"));
        publisher.start();
        publisher.join();
        // Still empty, because delivery waits on the main looper, which has not run yet.
        assertTrue(values.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, values.size());
        assertEquals("hello", values.get(0));
        // The handler ran on the main looper's thread, not on the publisher's thread.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void aLifecycleEventPublishedBeforeAnySubscriberReachesALaterOne() {
        Object created = new Object();
        // APPLICATION_CREATE is published while there is no subscriber, so the bus has to keep it
        // for later ones.
        EventBus.publish(EventConsts.APPLICATION_CREATE, created);
        final List<Object> values = new ArrayList<>();
        EventBus.subscribe(EventConsts.APPLICATION_CREATE, (EventHandler<Object>) values::add);

        shadowOf(Looper.getMainLooper()).idle();
        // contains is used instead of a size check, so other values delivered for the same event
        // do not fail the test.
        assertTrue(values.contains(created));
    }
}
