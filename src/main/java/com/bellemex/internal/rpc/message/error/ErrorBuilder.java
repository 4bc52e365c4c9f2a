package com.bellemex.internal.rpc.message.error;

import org.json.JSONObject;

public class ErrorBuilder 
{
  private ErrorSource source;
  private String message;
  private int code;
  private String id;
  private String name;
  private JSONObject data;
  private ErrorResponse underlying;

  /**
   * name starts as "" rather than null, so it is always written. data and underlying stay null
   * because no method of this builder assigns them.
   */
  public ErrorBuilder(ErrorSource source, int code)
  {
    this.source = source;
    this.code = code;
    this.name = "";
  }

  /**
   * Each call creates a new ErrorResponse from the builder's current fields.
   */
  public ErrorResponse build()
  {
    return new ErrorResponse(this);
  }

  public ErrorBuilder setMessage(String message)
  {
    this.message = message;
    return this;
  }

  public ErrorBuilder setId(String id)
  {
    this.id = id;
    return this;
  }

  public int getCode() { return this.code; }
  public String getName() { return this.name; }
  public String getMessage() { return this.message; }
  public String getId() { return this.id; }
  public JSONObject getData() { return this.data; } 
  public ErrorResponse getUnderlying(){ return this.underlying; }
  public ErrorSource getSource(){ return this.source; }
}
