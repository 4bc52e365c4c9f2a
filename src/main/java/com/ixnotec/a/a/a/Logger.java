/*
 * Writes info and error messages to the Android log under the tag "SpeechKit", both through
 * withClassName, which may prefix the sender object's class name.
 */
package com.ixnotec.a.a.a;

import android.util.Log;

import unnamed.LogSettings;

public final class Logger {
  public static void info(Object from, String msg) {
    Log.i("SpeechKit", withClassName(from, msg));
  }

  public static void error(Object from, String msg) {
    Log.e("SpeechKit", withClassName(from, msg));
  }

  // Prefixes the message with the caller's simple class name unless disabled.
  private static String withClassName(Object from, String msg) {
    if (LogSettings.noClassPrefix) {
      return msg;
    }
    if (from != null) {
      String className = from.getClass().getName();
      if (className != null && className.length() != 0) {
        int start = className.lastIndexOf('.');
        // The pre-increment steps past the last dot. A name with no dot, or with a trailing dot,
        // is kept whole, so "x.y.Foo" gives "Foo: msg".
        if (start >= 0 && ++start < className.length()) {
          className = className.substring(start);
        }
        msg = className + ": " + msg;
      }
    }
    return msg;
  }
}
