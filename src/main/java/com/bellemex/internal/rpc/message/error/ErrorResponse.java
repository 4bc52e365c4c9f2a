/*
 * An error reply copied from an ErrorBuilder and serialized as {"id":...,
 * "error":{"code","name","domain","message","data","underlying"}}. domain is the ErrorSource code,
 * for example 2 for REMOTE_OBJECT.
 */
package com.bellemex.internal.rpc.message.error;

import com.bellemex.internal.rpc.message.MessageType;
import com.bellemex.internal.rpc.message.RpcMessage;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ErrorResponse extends RpcMessage
{
  private String requestId;
  private int code;
  private int domain;
  private String name;
  private String message;
  private JSONObject data;
  private ErrorResponse underlying;
  
  public ErrorResponse(ErrorBuilder builder) 
  {
    requestId = builder.getId();
    code = builder.getCode();
    domain = builder.getSource().getCode();
    this.name = builder.getName();
    this.message = builder.getMessage();
    this.data = builder.getData();
    underlying = builder.getUnderlying();
  }

  @Override
  public MessageType getType()
  {
    return MessageType.ERROR;
  }

  @Override
  public String serialize()
  {
    JSONObject json = null;
    try
    {
      json = new JSONObject();
      // org.json drops a key whose value is null, so a null id, message or data leaves that key
      // out; name starts as "", so it always stays.
      json.put("id", requestId);

      JSONObject errorJson = new JSONObject();
      errorJson.put("code", code);
      errorJson.put("name", this.name);
      errorJson.put("domain", domain);
      errorJson.put("message", message);
      errorJson.put("data", data);
      if(underlying != null)
      {
        // The underlying error is nested by reparsing its own serialized text, which recurses
        // through each level.
        errorJson.put("underlying", new JSONObject(underlying.serialize()));
      }
      json.put("error", errorJson);
    }
    catch(JSONException e)
    {
      // On failure the partly filled object is still returned.
      e.printStackTrace();
    }
    
    return json.toString();
  }
  
  public static String apiVersion = "20";
}
