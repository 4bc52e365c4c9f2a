/*
 * Collects the parts of a MethodNotification for invokeRemote; build turns the id into the method
 * string by appending ":!".
 */
package com.bellemex.internal.rpc.message;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBuilder
{
  private String id;
  private String target;
  private String method;
  private Object params;
  public MethodNotification build() throws JSONException
  {
    // This changes the builder's own field, so building twice gives "wisp.ctrl:!:!", and a null id
    // gives "null:!".
    id += ":!";
    return new MethodNotification(id, target, method, params);
  }

  public MessageBuilder setParams(Object jsonArray)
  {
    // A Map becomes a JSONObject, and any other value is passed through as is.
    if(jsonArray instanceof Map)
    {
      params = new JSONObject((Map) jsonArray);
    }
    else
    {
      params = jsonArray;
    }
    return this;
  }

  public MessageBuilder setId(String id)
  {
    this.id = id;
    return this;
  }

  public MessageBuilder setTarget(String target)
  {
    this.target = target;
    return this;
  }

  public MessageBuilder setMethod(String method)
  {
    this.method = method;
    return this;
  }

}
