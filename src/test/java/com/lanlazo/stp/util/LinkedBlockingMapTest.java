/*
 * Checks that the timed get on LinkedBlockingMap waits for a key. It returns null after the
 * timeout, or returns early once another thread puts that key, and the entry stays in the map.
 */
package com.lanlazo.stp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Timed get: null on timeout, or woken by a put from another thread. */
public class LinkedBlockingMapTest {

    /**
     * The JUnit timeout fails the test instead of hanging if get never returns.
     */
    @Test(timeout = 5000)
    public void getReturnsNullOnTimeout() throws InterruptedException {
        LinkedBlockingMap<String, String> map = new LinkedBlockingMap<String, String>();
        long start = System.nanoTime();
        assertNull(map.get("k", 100, TimeUnit.MILLISECONDS));
        // At least 100 ms must have passed, so get really waited rather than returning null at
        // once.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(100));
    }

    @Test(timeout = 5000)
    public void getIsWokenByPutFromAnotherThreadAndKeepsEntry() throws InterruptedException {
        final LinkedBlockingMap<String, String> map = new LinkedBlockingMap<String, String>();
        Thread putter = new Thread(new Runnable() {
            public void run() {
                try {
                    // The delay gives get time to start waiting before any put happens.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                // A put of a different key first, so the waiter must keep waiting until "k"
                // arrives.
                map.put("other", "x");
                map.put("k", "v");
            }
        });
        putter.start();
        long start = System.nanoTime();
        assertEquals("v", map.get("k", 4, TimeUnit.SECONDS));
        // Under 3 s against a 4 s timeout shows the put woke get, not the timeout.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(3));
        // get reads the value without removing the entry.
        assertTrue(map.containsKey("k"));
        // Waits for the putter thread to finish before the test ends.
        putter.join();
    }
}
