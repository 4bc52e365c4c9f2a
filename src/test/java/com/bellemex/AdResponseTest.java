/*
 * Checks how AdResponse parses a server reply string into status, type, timing values and content.
 * It also checks that input which is not JSON, or which has a malformed content object, throws
 * JSONException.
 */
package com.bellemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdResponseTest {

    @Test
    public void replyIsParsedByStatus() throws Exception {
        AdResponse ok = new AdResponse("{\"status\":\"ok\",\"reqId\":\"r1\",\"type\":\"splash\",\"showTime\":12,"
                + "\"updateFrequency\":3,\"ttl\":300,\"passiveTimeMs\":5000,\"contentObject\":{\"video\":{\"autoPlay\":{\"src\":\"http://v/1.mp4\"}}}}");
        assertEquals(AdResponse.Status.OK, ok.getStatus());
        assertEquals(AdResponse.Type.SPLASH, ok.getType());
        assertEquals("r1", ok.getReqId());
        assertEquals(12, ok.getShowTime());
        assertEquals(300, ok.getTtl());
        assertEquals(5000, ok.getPassiveTimeMs());
        // The video's autoPlay src becomes the url of the first secondary item of the content
        // object.
        assertEquals("http://v/1.mp4", ok.getContentObject().getSecondaryItems().get(0).getUrl());

        AdResponse error = new AdResponse("{\"status\":\"error\",\"errorText\":\"no fill\",\"reqId\":\"r2\"}");
        assertEquals(AdResponse.Status.ERROR, error.getStatus());
        assertEquals("no fill", error.getErrorText());
        // An error reply drops its reqId even though the JSON carries one.
        assertEquals(null, error.getReqId());

        assertEquals(AdResponse.Status.NO_AD, new AdResponse("{\"status\":\"noAd\"}").getStatus());
        // An empty object has no status and is read as ERROR.
        assertEquals(AdResponse.Status.ERROR, new AdResponse("{}").getStatus());
        assertEquals(AdResponse.DEFAULT_SHOW_TIME, new AdResponse("{\"status\":\"ok\"}").getShowTime());
    }

    @Test
    public void malformedRepliesThrow() {
        for (String reply : new String[] { "<html>", "{\"status\":\"ok\",\"contentObject\":{\"audio\":{\"a\":\"x\"}}}" }) {
            try {
                // If parsing succeeds, fail throws an AssertionError, which the JSONException
                // catch does not take, so the test stops there.
                fail("parsed " + new AdResponse(reply));
            } catch (JSONException expected) {
            }
        }
    }
}
