package com.bellemex.internal.rpc.dispatch;

import com.bellemex.internal.rpc.controller.RemoteObjectAware;
import com.bellemex.internal.rpc.message.MessageBuilder;
import com.bellemex.internal.rpc.message.MethodNotification;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.RemoteObjectRef;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Keeps remote objects by remote name and controller refs by the controller's toString().
 */
public class RemoteObjectDispatcher extends RpcDispatcher
{
	HashMap<String, RemoteObject> remoteObjects;
	HashMap<String, RemoteObjectRef> objectRefs;
	
	public RemoteObjectDispatcher(ScriptSink sink)
	{
		super(sink);
		remoteObjects = new HashMap<String, RemoteObject>();
		objectRefs = new HashMap<String, RemoteObjectRef>();
	}
	
	public void addRemoteObject(RemoteObject object)
	{
		// Registering a second object with the same remote name replaces the first.
		remoteObjects.put(object.getName(), object);
	}
	
	
	/**
	 * Returns the first object whose class equals cls exactly, so subclasses don't match. Returns
	 * null when none matches. Among several matches, HashMap iteration order decides which one is
	 * returned.
	 */
	public RemoteObject findObjectByClass(Class<?> cls)
	{
		if(remoteObjects != null
				&& remoteObjects.keySet().size() > 0)
		{
			for(String key : remoteObjects.keySet())
			{
				RemoteObject obj = remoteObjects.get(key);
				if(obj.getObjectClass().equals(cls))
				{
					return obj;
				}
			}
		}
		return null;
	}
	
	public RemoteObjectRef getObjectRef(RemoteObjectAware obj)
	{
		return objectRefs.get(obj.toString());
	}
	
	/**
	 * Does nothing unless the controller was bound first. An object for the controller's exact
	 * class must also be registered, or object.getName() fails.
	 */
	public void invokeRemote(
			RemoteObjectAware controller,
			String method, Object data)
	{
		RemoteObjectRef ref = getObjectRef(controller);
		if(ref != null)
		{
			String objRef = ref.getObjectId();
			RemoteObject object = findObjectByClass(controller.getClass());
			String objectName = object.getName();
			MessageBuilder builder = new MessageBuilder();
			MethodNotification notification;
			try {
				// The object name becomes the method field with ":!" appended, for example
				// "wisp.ctrl:!". params is [objRef, method, data].
				notification = builder
					.setTarget(objRef)
					.setId(objectName)
					.setMethod(method)
					.setParams(data).build();
				dispatch(notification);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The controller gets this dispatcher before its ref is recorded. Binding again with the same
	 * toString() replaces the earlier ref.
	 */
	public RemoteObjectRef bindController(RemoteObjectAware controller,
			RemoteObject object)
	{
		controller.setRemoteObjectController(this);
		String name = controller.toString();
		RemoteObjectRef ref = new RemoteObjectRef(object, controller, name);
		objectRefs.put(name, ref);
		return ref;
	}
}
