/*
 * ErrorResponse writes each value's code as the error's "domain".
 */
package com.bellemex.internal.rpc.message.error;

public enum ErrorSource
{
  ANDROID(20),
  JAVASCRIPT(0),
  RPC(1),
  REMOTE_OBJECT(2);

  private final int code;

  private ErrorSource(int code) {
    this.code = code;
  }
  public int getCode() { return this.code; }
}
