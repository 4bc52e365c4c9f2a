/*
 * Checks that the shared NetworkActivityCounter tells its listener once when activity begins and
 * once when it ends. Two acquires and two releases give exactly "started" then "ended", so the
 * nested acquire and the first release pass silently; onSuccess marks the start and onFailure the
 * end.
 */
package com.bellemex.internal.request;

import static org.junit.Assert.assertEquals;

import com.bellemex.internal.callback.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NetworkActivityCounterTest {

    @Test
    public void listenerHearsWhenActivityStartsAndWhenItEnds() {
        final List<String> heard = new ArrayList<String>();
        NetworkActivityCounter counter = NetworkActivityCounter.getInstance();
        counter.setListener(new MessageHandler() {
            public void onSuccess(Object data) {
                heard.add("started");
            }

            public void onFailure(Object data) {
                heard.add("ended");
            }
        });
        try {
            counter.acquire();
            counter.acquire();
            counter.release();
            counter.release();
            assertEquals("[started, ended]", heard.toString());
        } finally {
            // getInstance returns a shared counter, so the listener is removed in finally to keep
            // it out of later tests.
            counter.setListener(null);
        }
    }
}
