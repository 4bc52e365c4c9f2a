package com.bellemex.internal.rpc.controller;

import android.webkit.JavascriptInterface;

import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcher;

public class ControllerHolder 
{
	private RemoteObjectDispatcher controller;
	
	public ControllerHolder(RemoteObjectDispatcher rpcDispatcher)
	{
		this.controller = rpcDispatcher;
	}

	/**
	 * The page's way in: a request for the dispatcher's remote objects.
	 */
	@JavascriptInterface
	public void message(String json)
	{
		controller.receive(json);
	}
}
