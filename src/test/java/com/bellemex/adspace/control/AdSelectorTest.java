/*
 * Checks that an AdQueue and the AdSelector built on it skip expired responses. Each response has
 * a 1 s ttl: "old" is enqueued alone, expires during a 1.1 s sleep, and "new" and "third" follow,
 * after which the selector gives "new", then null, and leaves the queue empty.
 */
package com.bellemex.adspace.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellemex.AdResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSelectorTest {

    @Test
    public void expiredAdsAreSkippedAndTheQueueHoldsTwo() throws Exception {
        AdQueue queue = new AdQueue();
        queue.enqueue(new AdResponse("{\"status\":\"ok\",\"reqId\":\"old\",\"ttl\":1}"));
        // A single response in the queue does not count as pending.
        assertFalse(queue.hasPending());
        // Sleeps past the 1 s ttl of "old".
        Thread.sleep(1100);
        queue.enqueue(new AdResponse("{\"status\":\"ok\",\"reqId\":\"new\",\"ttl\":1}"));
        assertTrue(queue.hasPending());
        queue.enqueue(new AdResponse("{\"status\":\"ok\",\"reqId\":\"third\",\"ttl\":1}"));

        AdSelector selector = new AdSelector(queue);
        assertEquals("new", selector.nextValid().getReqId());
        assertNull(selector.nextValid());
        assertTrue(queue.isEmpty());
    }
}
