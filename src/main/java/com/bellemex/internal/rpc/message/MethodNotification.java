package com.bellemex.internal.rpc.message;

import org.json.JSONArray;
import org.json.JSONException;

public class MethodNotification extends Notification
{

  private String id;
  private String firstParam;
  private String secondParam;
  private Object thirdParam;

  /**
   * p1, p2 and p3 become the positional params array in that order. p3 may be a JSONObject
   * converted by MessageBuilder.
   */
  public MethodNotification(String id, String p1, String p2, Object p3) throws JSONException
  {
    super();
    this.id = id;
    this.firstParam = p1;
    this.secondParam = p2;
    this.thirdParam = p3;

    // Runs after super(), which creates json.
    buildPayload(id, p1, p2, p3);
  }

  private void buildPayload(String id, String p1, String p2, Object p3) throws JSONException
  {
    this.json.put("method", id);
    JSONArray params = new JSONArray();
    params.put(p1);
    params.put(p2);
    params.put(p3);
    this.json.put("params", params);
  }

}
