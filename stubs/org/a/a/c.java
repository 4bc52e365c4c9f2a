package org.a.a;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Stand-in for an obfuscated logging library's message formatter: replaces each "{}" with the
 * next argument; a trailing Throwable argument becomes the result's throwable. The work is done
 * by SLF4J's MessageFormatter.
 */
public final class c {

    public static a_2 a(String pattern, Object[] args) {
        FormattingTuple tuple = MessageFormatter.arrayFormat(pattern, args);
        return new a_2(tuple.getMessage(), tuple.getThrowable());
    }
}
