/*
 * A JSON request body whose id is kept both in the body and in a field;
 * RpcDispatcher.handleRequest assigns one if it is missing.
 */
package com.bellemex.internal.rpc.message;

import org.json.JSONException;
import org.json.JSONObject;

public class Request extends RpcMessage
{
  private String requestId;

  public Request()
  {
    this.json = new JSONObject();
  }

  @Override
  public MessageType getType() 
  {
    return MessageType.REQUEST;
  }

  @Override
  public String serialize() 
  {
    return json.toString();     
  }

  public String getRequestId()
  {
    return this.requestId;
  }

  public void setRequestId(String id)
  {
    try
    {
      // If put fails, the field keeps its old value, so the body and the field stay in step.
      json.put("id", id);
      this.requestId = id;
    }
    catch(JSONException e)
    {
      e.printStackTrace();
    }
  }
    
}
