/*
 * Checks the logger that SdkLoggerFactory hands out against what Robolectric's ShadowLog records
 * under the "AD SDK" tag. It covers placeholder formatting, the bracketed call-site prefix, the
 * Log priority used for each level, a trailing Throwable attached to the line, and trace sitting
 * below the default threshold. The shadow log is cleared before each test so that counts start
 * from zero.
 */
package com.bellemex.internal.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkLoggerTest {

    private final SdkLogger logger = SdkLoggerFactory.getLogger(getClass());

    @Before
    public void setUp() {
        ShadowLog.clear();
    }

    @Test
    public void linesAreFormattedAndPrefixedWithTheCallSite() {
        logger.info("registered {} and {}", "a", 2);
        // A "{}" with no argument to fill it stays in the text as written.
        logger.debug("plain {}");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AD SDK");
        assertEquals(2, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        // The prefix must be the simple class name, the calling method name and a line number,
        // separated by colons inside brackets, then one space and the formatted text.
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches(
                "\\[SdkLoggerTest:linesAreFormattedAndPrefixedWithTheCallSite:\\d+\\] registered a and 2"));
        assertEquals(Log.DEBUG, logs.get(1).type);
        assertTrue(logs.get(1).msg, logs.get(1).msg.endsWith("] plain {}"));
    }

    @Test
    public void aTrailingThrowableIsLoggedWithTheLine() {
        IllegalStateException error = new IllegalStateException("boom");
        // The exception after the last placeholder argument fills no placeholder; it is attached
        // to the entry as its throwable, so the text ends with "failed x".
        logger.warn("failed {}", "x", error);
        logger.error("gone", error);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AD SDK");
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertTrue(logs.get(0).msg, logs.get(0).msg.endsWith("] failed x"));
        assertSame(error, logs.get(0).throwable);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertSame(error, logs.get(1).throwable);
    }

    @Test
    public void traceIsBelowTheDefaultThreshold() {
        assertFalse(logger.isTraceEnabled());
        assertTrue(logger.isDebugEnabled());
        assertTrue(logger.isErrorEnabled());
        // trace writes nothing, so the tag's list stays empty, and getName gives the fully
        // qualified name of the class passed to the factory.
        logger.trace("hidden {}", 1);

        assertTrue(ShadowLog.getLogsForTag("AD SDK").isEmpty());
        assertEquals(SdkLoggerTest.class.getName(), logger.getName());
    }
}
