package com.bellemex.internal.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Simple extension of PrintWriter that sends its output to a String.
 */
class StringPrintWriter extends PrintWriter {

  /**
   * Creates a new StringPrintWriter.
   */
  public StringPrintWriter() {
    super(new StringWriter());
  }

  /**
   * Creates a StringPrintWriter with a preset internal buffer size.
   *
   * - size the initial buffer size
   */
  public StringPrintWriter(int size) {
    super(new StringWriter(size));
  }

  /**
   * Returns this writer's string contents.
   *
   * @return a String (never null)
   */
  public String contents() {
    flush();
    return this.out.toString();
  }
}
