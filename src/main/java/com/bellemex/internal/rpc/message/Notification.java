/*
 * Holds a JSON body that subclasses such as MethodNotification fill; serialize returns that body
 * unchanged for dispatch to send.
 */
package com.bellemex.internal.rpc.message;

import com.bellemex.internal.rpc.dispatch.ScriptSink;

import org.json.JSONObject;

public class Notification extends RpcMessage
{
	private ScriptSink sink;
	
	public Notification()
	{
		json = new JSONObject();
		sink = null;
	}
	
	@Override
	public MessageType getType()
	{
		return MessageType.NOTIFICATION;
	}

	@Override
	public String serialize() 
	{
		return json.toString();
	}
}
