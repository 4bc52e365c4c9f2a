package com.bellemex.internal.rpc.message;

import org.json.JSONArray;
import org.json.JSONException;

public class MethodNotification extends Notification
{

  private String id;
  private String target;
  private String method;
  private Object data;

  /**
   * target, method and data become the positional params array in that order. data may be a
   * JSONObject converted by MessageBuilder.
   */
  public MethodNotification(String id, String target, String method, Object data) throws JSONException
  {
    super();
    this.id = id;
    this.target = target;
    this.method = method;
    this.data = data;

    // Runs after super(), which creates json.
    buildPayload(id, target, method, data);
  }

  private void buildPayload(String id, String target, String method, Object data) throws JSONException
  {
    this.json.put("method", id);
    JSONArray params = new JSONArray();
    params.put(target);
    params.put(method);
    params.put(data);
    this.json.put("params", params);
  }

}
