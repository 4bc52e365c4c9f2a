/*
 * Implements the SLF4J logger methods by routing every level-specific overload into one private
 * log method. That method drops calls that fail the level check, formats the message with SLF4J's
 * MessageFormatter and hands it to the matching android.util.Log call under one shared tag. Before
 * writing, each message gets a prefix naming the class, method and line of a stack frame from the
 * logged class. That frame is found by matching frame class names against a pattern built from the
 * logger name.
 */
package com.bellemex.internal.logging;

import android.util.Log;

import java.util.regex.Pattern;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * SDK specific logger implementation that prefixes every message with the location
 * (class/method/line) of the caller of {@link #log(LogLevel, String, Object...)}.
 */
public class SdkLogger extends MarkerIgnoringBase {

    /**
     * Every instance writes under this one tag, so the per-call location is carried in the message
     * text instead.
     */
    private static final String LOG_TAG = "AD SDK";
    private static final String NO_MESSAGE = "";
    private static final StackTraceElement UNKNOWN_CALLER = new StackTraceElement(NO_MESSAGE, NO_MESSAGE, NO_MESSAGE, 0);
    private final Pattern classFilter;
    private LogLevel threshold;
    private boolean enabled = true;

    public SdkLogger(String name, LogLevel logLevel) {
        this.name = name;
        // Matches the logger name on its own or followed by one or more '$' and any suffix, so
        // inner and anonymous classes count as the logged class: for com.x.Foo it accepts
        // com.x.Foo and com.x.Foo$1 but not com.x.FooBar.
        this.classFilter = Pattern.compile(name + "(\\$+.*)?");
        this.threshold = logLevel;
    }

    public SdkLogger(String name) {
        this(name, LogLevel.TRACE);
    }

    /**
     * A level passes only when its Android priority is strictly greater than the threshold's: with
     * threshold DEBUG (3), INFO (4) passes and DEBUG (3) is dropped.
     */
    private boolean isLoggable(LogLevel logLevel) {
        return enabled && (logLevel.getValue() > threshold.getValue());
    }

    /**
     * Ties each SLF4J level to its android.util.Log priority; those values rise from VERBOSE to
     * ASSERT, so comparing getValue results orders the levels.
     */
    private enum LogLevel {
        TRACE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR),
        WTF(Log.ASSERT);

        private final int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public void trace(String message, Object obj) {
        log(LogLevel.TRACE, message, obj);
    }

    @Override
    public void trace(String message, Object obj, Object anotherObj) {
        log(LogLevel.TRACE, message, obj, anotherObj);
    }

    /**
     * Applies the same check that log uses, so callers can skip building arguments for messages
     * that would be dropped.
     */
    @Override
    public boolean isTraceEnabled() {
        return isLoggable(LogLevel.TRACE);
    }

    @Override
    public void trace(String msg) {
        log(LogLevel.TRACE, msg);
    }

    @Override
    public void trace(String format, Object... args) {
        // The caller's array is passed on as the varargs array itself, so an empty array takes the
        // unformatted branch in log.
        log(LogLevel.TRACE, format, args);
    }

    @Override
    public void trace(String message, Throwable error) {
        // The throwable travels as the single vararg, and MessageFormatter returns it as the
        // tuple's throwable because no placeholder uses it: trace("failed", e) yields the message
        // failed plus e for the Log call.
        log(LogLevel.TRACE, message, error);
    }

    @Override
    public boolean isDebugEnabled() {
        return isLoggable(LogLevel.DEBUG);
    }

    @Override
    public void debug(String msg) {
        log(LogLevel.DEBUG, msg);
    }

    @Override
    public void debug(String message, Object obj) {
        log(LogLevel.DEBUG, message, obj);
    }

    @Override
    public void debug(String message, Object obj, Object anotherObj) {
        log(LogLevel.DEBUG, message, obj, anotherObj);
    }

    @Override
    public void debug(String format, Object... args) {
        log(LogLevel.DEBUG, format, args);
    }

    @Override
    public void debug(String message, Throwable error) {
        log(LogLevel.DEBUG, message, error);
    }

    @Override
    public boolean isInfoEnabled() {
        return isLoggable(LogLevel.INFO);
    }

    @Override
    public void info(String msg) {
        log(LogLevel.INFO, msg);
    }

    @Override
    public void info(String message, Object obj) {
        log(LogLevel.INFO, message, obj);
    }

    @Override
    public void info(String message, Object obj, Object anotherObj) {
        log(LogLevel.INFO, message, obj, anotherObj);
    }

    @Override
    public void info(String format, Object... args) {
        log(LogLevel.INFO, format, args);
    }

    @Override
    public void info(String message, Throwable error) {
        log(LogLevel.INFO, message, error);
    }

    @Override
    public boolean isWarnEnabled() {
        return isLoggable(LogLevel.WARN);
    }

    @Override
    public void warn(String msg) {
        log(LogLevel.WARN, msg);
    }

    @Override
    public void warn(String message, Object obj) {
        log(LogLevel.WARN, message, obj);
    }

    @Override
    public void warn(String message, Object obj, Object anotherObj) {
        log(LogLevel.WARN, message, obj, anotherObj);
    }

    @Override
    public void warn(String message, Throwable error) {
        log(LogLevel.WARN, message, error);
    }

    @Override
    public void warn(String format, Object... args) {
        log(LogLevel.WARN, format, args);
    }

    @Override
    public boolean isErrorEnabled() {
        return isLoggable(LogLevel.ERROR);
    }

    @Override
    public void error(String msg) {
        log(LogLevel.ERROR, msg);
    }

    @Override
    public void error(String message, Object obj) {
        log(LogLevel.ERROR, message, obj);
    }

    @Override
    public void error(String message, Object obj, Object anotherObj) {
        log(LogLevel.ERROR, message, obj, anotherObj);
    }

    @Override
    public void error(String format, Object... args) {
        log(LogLevel.ERROR, format, args);
    }

    @Override
    public void error(String message, Throwable error) {
        log(LogLevel.ERROR, message, error);
    }

    private void log(LogLevel logLevel, String format, Object... args) {
        // Checking the level first means the formatting and the stack walk in formatMessage run
        // only for messages that will be written.
        if (isLoggable(logLevel)) {
            // Only calls with at least one argument go through MessageFormatter; a bare message is
            // wrapped as is.
            FormattingTuple parsedFormat = args.length > 0 ? MessageFormatter.arrayFormat(format, args) : new FormattingTuple(format);
            String message = parsedFormat.getMessage();
            // Null unless SLF4J pulled a Throwable out of the arguments; each logX method uses it
            // to choose the Log overload with or without a throwable.
            Throwable error = parsedFormat.getThrowable();
            // Every enum constant has its own case, so the default branch is never taken.
            switch (logLevel) {
                case TRACE:
                    logVerbose(message, error);
                    break;
                case DEBUG:
                    logDebug(message, error);
                    break;
                case INFO:
                    logInfo(message, error);
                    break;
                case WARN:
                    logWarn(message, error);
                    break;
                case ERROR:
                    logError(message, error);
                    break;
                case WTF:
                    logWtf(message, error);
                    break;
                default:
                    break;
            }
        }
    }

    private void logVerbose(String message, Throwable error) {
        if (error != null) {
            Log.v(LOG_TAG, formatMessage(message), error);
        } else {
            Log.v(LOG_TAG, formatMessage(message));
        }
    }

    private void logDebug(String message, Throwable error) {
        if (error != null) {
            Log.d(LOG_TAG, formatMessage(message), error);
        } else {
            Log.d(LOG_TAG, formatMessage(message));
        }
    }

    private void logInfo(String message, Throwable error) {
        if (error != null) {
            Log.i(LOG_TAG, formatMessage(message), error);
        } else {
            Log.i(LOG_TAG, formatMessage(message));
        }
    }

    private void logWarn(String message, Throwable error) {
        if (error != null) {
            Log.w(LOG_TAG, formatMessage(message), error);
        } else {
            Log.w(LOG_TAG, formatMessage(message));
        }
    }

    private void logError(String message, Throwable error) {
        if (error != null) {
            Log.e(LOG_TAG, formatMessage(message), error);
        } else {
            Log.e(LOG_TAG, formatMessage(message));
        }
    }

    private void logWtf(String message, Throwable error) {
        if (error != null) {
            Log.wtf(LOG_TAG, formatMessage(message), error);
        } else {
            Log.wtf(LOG_TAG, formatMessage(message));
        }
    }

    private String formatMessage(String message) {
        StackTraceElement caller = findCallerElement();
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(shortClassName(caller.getClassName()));
        builder.append(":");
        builder.append(caller.getMethodName());
        builder.append(":");
        builder.append(caller.getLineNumber());
        builder.append("] ");
        builder.append(message);
        return builder.toString();
    }

    private static String shortClassName(String name) {
        // Keeps only the text after the last dot, so com.x.Foo$Inner becomes Foo$Inner; a name
        // without a dot is returned unchanged.
        int lastIndexOf = name.lastIndexOf('.');
        if (lastIndexOf != -1) {
            name = name.substring(lastIndexOf + 1);
        }
        return name;
    }

    // First stack frame belonging to the logged class or one of its inner classes.
    private StackTraceElement findCallerElement() {
        // A newly created exception captures the current call stack. Frames are scanned from the
        // innermost outwards, so this logger's own frames fail the filter and the nearest frame of
        // the logged class is the one chosen.
        for (StackTraceElement element : new IllegalStateException().getStackTrace()) {
            if (classFilter.matcher(element.getClassName()).matches()) {
                return element;
            }
        }
        return UNKNOWN_CALLER;
    }

}
