/*
 * bindController passes itself here before it records the controller's ref.
 */
package com.bellemex.internal.rpc.controller;

import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcher;

public interface RemoteObjectAware
{
	void setRemoteObjectController(RemoteObjectDispatcher controller);
}
