package com.bellemex.internal.rpc.controller;

import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcher;

@SuppressWarnings("unused")
public class ControllerHolder 
{
	private RemoteObjectDispatcher controller;
	
	public ControllerHolder(RemoteObjectDispatcher rpcDispatcher)
	{
		this.controller = rpcDispatcher;
	}
}
