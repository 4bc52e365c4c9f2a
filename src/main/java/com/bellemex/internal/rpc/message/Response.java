package com.bellemex.internal.rpc.message;

public class Response extends RpcMessage
{

  @Override
  public MessageType getType() 
  {
    return MessageType.RESPONSE;
  }

  @Override
  public String serialize() 
  {
    // json must have been set on this message before serialize is called.
    return json.toString();
  }
  
}
