/*
 * Each message keeps a JSON body; dispatch routes by getType and sends the text from serialize.
 */
package com.bellemex.internal.rpc.message;

import org.json.JSONObject;

public abstract class RpcMessage
{
  protected JSONObject json;

  public abstract MessageType getType();

  public abstract String serialize();
}
