/*
 * Turns JSON requests from the page into reflective calls on registered controllers, and sends
 * results, errors and controller-initiated notifications back through RpcDispatcher.dispatch.
 * addRemoteObject registers a description under its remote name, and bindController ties a live
 * controller to one under an id that the page sends back as the first param. receive moves to the
 * main thread, handleIncoming resolves the object, ref and member, call finds the Java method, and
 * convert shapes each argument. invokeRemote runs the other way and wraps a controller's call in a
 * MethodNotification.
 */
package com.bellemex.internal.rpc.dispatch;

import android.os.Handler;
import android.os.Looper;

import com.bellemex.internal.rpc.controller.RemoteObjectAware;
import com.bellemex.internal.rpc.message.MessageBuilder;
import com.bellemex.internal.rpc.message.MethodNotification;
import com.bellemex.internal.rpc.message.Response;
import com.bellemex.internal.rpc.message.error.ErrorBuilder;
import com.bellemex.internal.rpc.message.error.ErrorCode;
import com.bellemex.internal.rpc.message.error.ErrorSource;
import com.bellemex.internal.rpc.remote.AccessMode;
import com.bellemex.internal.rpc.remote.ParamType;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.RemoteObjectRef;
import com.bellemex.internal.rpc.remote.RemoteProperty;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps remote objects by remote name and controller refs by the controller's toString() at binding.
 */
public class RemoteObjectDispatcher extends RpcDispatcher
{
	/**
	 * Keyed by RemoteObject.getName(), which is the text before the last colon of an incoming
	 * method string; a second object with the same name replaces the first.
	 */
	HashMap<String, RemoteObject> remoteObjects;
	/**
	 * Keyed by each ref's id, which the page returns as params[0] to pick an instance; controllers
	 * with equal toString() values overwrite one another.
	 */
	HashMap<String, RemoteObjectRef> objectRefs;
	
	public RemoteObjectDispatcher(ScriptSink sink)
	{
		super(sink);
		remoteObjects = new HashMap<String, RemoteObject>();
		objectRefs = new HashMap<String, RemoteObjectRef>();
	}
	
	public void addRemoteObject(RemoteObject object)
	{
		remoteObjects.put(object.getName(), object);
	}
	
	
	public RemoteObject findObjectByClass(Class<?> cls)
	{
		// Returns the first object whose class equals cls exactly, in HashMap order, so a subclass
		// does not match; returns null when none is registered.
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
	
	/**
	 * Found by the controller itself: a View's toString() changes with its layout after binding.
	 */
	public RemoteObjectRef getObjectRef(RemoteObjectAware obj)
	{
		for (RemoteObjectRef ref : objectRefs.values()) {
			if (ref.getController() == obj) {
				return ref;
			}
		}
		return null;
	}
	
	public void invokeRemote(
			RemoteObjectAware controller,
			String method, Object data)
	{
		// Does nothing for a controller that was never bound. The controller's exact class must
		// also be registered, because object.getName() is read next.
		RemoteObjectRef ref = getObjectRef(controller);
		if(ref != null)
		{
			String objRef = ref.getObjectId();
			RemoteObject object = findObjectByClass(controller.getClass());
			String objectName = object.getName();
			// With remote name "wisp.ctrl" and ref id "r1" this produces
			// {"method":"wisp.ctrl:!","params":["r1",method,data]}; on a JSONException the trace
			// is printed and nothing is sent.
			MessageBuilder builder = new MessageBuilder();
			MethodNotification notification;
			try {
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

	public RemoteObjectRef bindController(RemoteObjectAware controller,
			RemoteObject object)
	{
		controller.setRemoteObjectController(this);
		// Object's default toString gives the class name and hash, so the id is whatever the
		// controller's toString returns at this moment.
		String name = controller.toString();
		RemoteObjectRef ref = new RemoteObjectRef(object, controller, name);
		objectRefs.put(name, ref);
		return ref;
	}

	/**
	 * The page's way in, from any thread: {"id":..., "method":"<remoteName>:<member>",
	 * "params":[<ref>, <arg>...]}. It is handled on the main thread and answered with a Response
	 * {"id", "ref", "result"} or an ErrorResponse from REMOTE_OBJECT.
	 */
	public void receive(final String json)
	{
		// Requests arrive on whatever thread calls receive, and replies end in WebView.loadUrl, so
		// the handling is posted to run later on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handleIncoming(json);
			}
		});
	}

	private void handleIncoming(String json)
	{
		String id = null;
		ErrorCode code;
		String error;
		try {
			JSONObject request = new JSONObject(json);
			// A missing id stays null and missing params become an empty array; a missing method
			// throws JSONException, which is answered as FORMAT_ERROR.
			id = request.has("id") ? request.getString("id") : null;
			String method = request.getString("method");
			JSONArray params = request.has("params") ? request.getJSONArray("params") : new JSONArray();
			// The string is split at the last colon: "wisp.test.TestObject:append" gives the
			// object "wisp.test.TestObject" and the member "append"; a string with no colon is
			// answered as not found.
			int colon = method.lastIndexOf(':');
			RemoteObject object = colon < 0 ? null : remoteObjects.get(method.substring(0, colon));
			if (object == null) {
				throw new NoSuchMethodException("Unknown remote object in " + method);
			}
			// A params[0] that is null or absent selects findOrBind; any other value must be a
			// known ref id, otherwise the reply is NOT_FOUND.
			RemoteObjectRef ref = params.isNull(0) ? findOrBind(object) : objectRefs.get(params.getString(0));
			if (ref == null) {
				throw new NoSuchMethodException("Unknown object ref " + params.get(0));
			}
			Object result = invokeMember(object, ref.getController(), method.substring(colon + 1), params);
			// The return skips the error reply. A result that JSON cannot hold, such as a NaN
			// double, throws here and becomes a FORMAT_ERROR.
			dispatch(new Response(id, ref.getObjectId(), result));
			return;
		} catch (NoSuchMethodException e) {
			// These narrower catches must come before the ReflectiveOperationException catch that
			// they extend. NOT_FOUND covers unknown objects, refs and members as well as missing
			// constructors.
			code = ErrorCode.NOT_FOUND;
			error = e.getMessage();
		} catch (InvocationTargetException e) {
			code = ErrorCode.INVOCATION_ERROR;
			error = String.valueOf(e.getCause());
		} catch (JSONException | IllegalArgumentException | ClassCastException e) {
			// Method.invoke throws IllegalArgumentException when, for example, a null reaches a
			// primitive parameter.
			code = ErrorCode.FORMAT_ERROR;
			error = String.valueOf(e);
		} catch (ReflectiveOperationException | RuntimeException e) {
			code = ErrorCode.INVOCATION_ERROR;
			error = String.valueOf(e);
		}
		// The error carries the source REMOTE_OBJECT and the request's id, or null if parsing
		// failed before the id was read.
		dispatch(new ErrorBuilder(ErrorSource.REMOTE_OBJECT, code.getCode()).setId(id).setMessage(error).build());
	}

	/**
	 * A null ref names the instance already bound for the object's class, or else a new one bound
	 * now.
	 */
	private RemoteObjectRef findOrBind(RemoteObject object) throws ReflectiveOperationException
	{
		for (RemoteObjectRef ref : objectRefs.values()) {
			if (ref.getController().getClass().equals(object.getObjectClass())) {
				return ref;
			}
		}
		// The class needs a public no-argument constructor. A class that is not RemoteObjectAware
		// throws ClassCastException here, which is answered as FORMAT_ERROR.
		Object instance = object.getObjectClass().getConstructor().newInstance();
		return bindController((RemoteObjectAware) instance, object);
	}

	/**
	 * A method calls its member with the declared parameter types; a READ_ONLY property calls its
	 * getter, any other its setter with the one value. A method declared with a ResultHandler
	 * instead of a member answers an empty result.
	 */
	private Object invokeMember(RemoteObject object, Object target, String member, JSONArray params)
			throws ReflectiveOperationException, JSONException
	{
		RemoteMethod method = object.getMethod(member);
		if (method == null) {
			method = object.getAsyncMethod(member);
		}
		if (method != null) {
			// paramTypes is read only when implName is set, so methods declared with only a
			// handler, whose types are null, answer null.
			return method.getImplName() == null ? null : call(target, method.getImplName(), method.getParamTypes(), params);
		}
		RemoteProperty property = object.getProperty(member);
		if (property == null) {
			throw new NoSuchMethodException("Unknown member " + object.getName() + ":" + member);
		}
		// The getter and setter share implName: READ_WRITE and WRITE_ONLY call the one-argument
		// overload, and READ_ONLY calls the zero-argument one.
		List<ParamType> types = property.getAccessMode() == AccessMode.READ_ONLY
				? Collections.<ParamType>emptyList() : Collections.singletonList(property.getType());
		return call(target, property.getImplName(), types, params);
	}

	private Object call(Object target, String name, List<ParamType> types, JSONArray params)
			throws ReflectiveOperationException, JSONException
	{
		// Takes the first public method, including inherited and static ones, whose name and arity
		// match; among overloads with the same arity, getMethods order decides.
		for (Method method : target.getClass().getMethods()) {
			Class<?>[] classes = method.getParameterTypes();
			if (method.getName().equals(name) && classes.length == types.size()) {
				Object[] args = new Object[classes.length];
				for (int i = 0; i < args.length; i++) {
					// params[0] holds the ref, so argument i comes from index i + 1: [ref, "a",
					// "b"] gives ("a", "b"), and missing trailing values convert to null.
					args[i] = convert(types.get(i), params.opt(i + 1), classes[i]);
				}
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException("No member " + name + " with " + types.size() + " parameter(s)");
	}

	/**
	 * Converts one script value by its declared type; a NUMBER takes the Java parameter's width.
	 */
	private static Object convert(ParamType type, Object value, Class<?> to) throws JSONException
	{
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		switch (type) {
			case STRING:
				return value.toString();
			case NUMBER:
				// A value that is not a number throws ClassCastException; an int parameter
				// truncates, so 2.9 arrives as 2.
				Number number = (Number) value;
				if (to == int.class || to == Integer.class) return number.intValue();
				if (to == long.class || to == Long.class) return number.longValue();
				if (to == float.class || to == Float.class) return number.floatValue();
				return number.doubleValue();
			case BOOLEAN:
				return (Boolean) value;
			case HASHMAP:
				// Copies only the top-level keys; nested values stay JSONObject or JSONArray, and
				// ARRAY arguments reach the default case unchanged.
				JSONObject json = (JSONObject) value;
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
					String key = keys.next();
					map.put(key, json.isNull(key) ? null : json.get(key));
				}
				return map;
			default:
				return value;
		}
	}
}
