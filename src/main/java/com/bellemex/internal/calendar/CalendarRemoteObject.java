package com.bellemex.internal.calendar;

import android.content.Context;

import com.bellemex.internal.rpc.controller.RemoteObjectAware;
import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcher;
import com.bellemex.internal.rpc.remote.ParamType;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.ResultHandler;

public class CalendarRemoteObject implements RemoteObjectAware {

    private Context context;
	RemoteObjectDispatcher controller;
	
	/**
	 * Describes the object exposed as "wisp.ai.calendar" with two async methods: addEventFromICS
	 * takes a string and addEvent takes a map.
	 */
	public static RemoteObject buildDescriptor() {
		RemoteObject remoteObject = new RemoteObject(CalendarRemoteObject.class, "wisp.ai.calendar");
		
		final RemoteMethod addEventFromICSString = new RemoteMethod("addEventFromICS", "addEventFromICS", ParamType.STRING);
		final RemoteMethod addEventDescription = new RemoteMethod("addEvent", "addEvent", ParamType.HASHMAP);

		addEventFromICSString.setHandler(new ResultHandler() {
			
		});
		addEventDescription.setHandler(new ResultHandler() {
			
		});

		remoteObject.addAsyncMethod(addEventFromICSString);
		remoteObject.addAsyncMethod(addEventDescription);
	
		return remoteObject;
	}

	@Override
	public void setRemoteObjectController(
			RemoteObjectDispatcher remoteObjectDispatcher) {
		this.controller = remoteObjectDispatcher;
        // The context is taken from the dispatcher's WebView, so it stays null until the
        // dispatcher calls this method.
        this.context = this.controller.getWebView().getContext();
	}
}
