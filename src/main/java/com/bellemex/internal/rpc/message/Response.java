/*
 * The success reply that handleIncoming sends; it is built once in the constructor and serialized
 * unchanged.
 */
package com.bellemex.internal.rpc.message;

import org.json.JSONException;
import org.json.JSONObject;

public class Response extends RpcMessage
{
  /**
   * Shape: {"id":..., "ref":..., "result":...}; an empty result is null.
   */
  public Response(String id, String ref, Object result) throws JSONException
  {
    json = new JSONObject();
    json.put("id", id);
    json.put("ref", ref);
    // wrap turns a null result into JSONObject.NULL, so "result":null is still written, and it
    // turns maps and collections into JSON.
    json.put("result", JSONObject.wrap(result));
  }

  @Override
  public MessageType getType() 
  {
    return MessageType.RESPONSE;
  }

  @Override
  public String serialize() 
  {
    return json.toString();
  }
  
}
