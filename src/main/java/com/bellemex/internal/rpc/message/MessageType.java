/*
 * Returned by getType; RpcDispatcher.dispatch picks a send path from it.
 */
package com.bellemex.internal.rpc.message;

public enum MessageType 
{
  UNKNOWN,
  REQUEST,
  RESPONSE,
  NOTIFICATION,
  ERROR;
}
