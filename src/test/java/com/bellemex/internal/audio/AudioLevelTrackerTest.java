/*
 * Checks that a tracker for the 40–80 dB range maps samples onto 0–10. Values at or below 40 give
 * 0, values at or above 80 give 10, and 69.5 gives 7.25, the level the voice ad test expects the
 * page to be sent.
 */
package com.bellemex.internal.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AudioLevelTrackerTest {

    @Test
    public void levelMapsTheRangeOntoZeroToTenAndClampsOutside() {
        AudioLevelTracker tracker = new AudioLevelTracker(40, 80);
        assertEquals(0f, tracker.addSample(0f), 0f);
        assertEquals(0f, tracker.addSample(40f), 0f);
        assertEquals(7.25f, tracker.addSample(69.5f), 0f);
        assertEquals(10f, tracker.addSample(80f), 0f);
        assertEquals(10f, tracker.addSample(90.3f), 0f);
    }
}
