package com.bellemex.internal.rpc.message.error;

/**
 * Each code is serialized as the error's "code", within the domain of its ErrorSource.
 */
public enum ErrorCode
{
  FORMAT_ERROR(1),
  NOT_FOUND(2),
  INVOCATION_ERROR(3);

  private final int code;

  private ErrorCode(int code) {
    this.code = code;
  }
  public int getCode() { return this.code; }
}
