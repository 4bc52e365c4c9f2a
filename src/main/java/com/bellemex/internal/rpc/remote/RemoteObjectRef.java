/*
 * Pairs a bound controller with its description and with the id the page passes back as params[0];
 * that id is the controller's toString() at binding.
 */
package com.bellemex.internal.rpc.remote;

import com.bellemex.internal.rpc.controller.RemoteObjectAware;

public class RemoteObjectRef
{
	private RemoteObject remoteObject;
	private String objectId;
	private RemoteObjectAware controller;
	
	public RemoteObjectRef(RemoteObject obj,
			RemoteObjectAware controller,
			String id)
	{
		setRemoteObject(obj);
		objectId = id;
		this.controller = controller;
	}
	
	public String getObjectId()
	{
		return objectId;
	}
	
	public RemoteObjectAware getController()
	{
		return controller;
	}
	
	public void setRemoteObject(RemoteObject obj)
	{
		remoteObject = obj;
	}
}
