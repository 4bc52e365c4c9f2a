/*
 * Holds the dispatcher that bindController injects, so subclasses can reach its ad space and
 * invokeRemote.
 */
package com.bellemex.internal.rpc.controller;

import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcher;

public abstract class BaseRemoteController implements RemoteObjectAware
{
	protected RemoteObjectDispatcher controller;
	
	@Override
	public void setRemoteObjectController
	(RemoteObjectDispatcher controller)
	{
		this.controller = controller;
	}
}
