package org.a.a;

/**
 * Stand-in for an obfuscated logging library's formatting result: the formatted message and
 * the throwable taken from the arguments, if any.
 */
public class a_2 {

    private final String message;
    private final Throwable throwable;

    public a_2(String message) {
        this(message, null);
    }

    public a_2(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public String a() {
        return message;
    }

    public Throwable b() {
        return throwable;
    }
}
