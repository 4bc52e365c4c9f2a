package org.a.a;

/**
 * Stand-in for an obfuscated logging library's named logger base (an SLF4J-style logger that
 * ignores markers): the logger name and the level methods its subclass implements.
 */
public abstract class b {

    protected String b;

    public abstract void a(String message, Object obj);

    public abstract void a(String message, Object obj, Object anotherObj);

    public abstract boolean a();

    public abstract void a(String msg);

    public abstract void b(String message, Object obj);

    public abstract void b(String message, Object obj, Object anotherObj);

    public abstract void a(String format, Object... args);

    public abstract void a(String message, Throwable error);

    public abstract boolean b();

    public abstract void b(String msg);

    public abstract boolean c();

    public abstract void c(String msg);

    public abstract void c(String message, Object obj);

    public abstract void c(String message, Object obj, Object anotherObj);

    public abstract void b(String message, Throwable error);

    public abstract boolean d();

    public abstract void d(String msg);

    public abstract void d(String message, Object obj, Object anotherObj);

    public abstract void b(String format, Object... args);

    public abstract void c(String message, Throwable error);
}
