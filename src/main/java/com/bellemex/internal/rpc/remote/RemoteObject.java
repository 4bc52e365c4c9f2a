/*
 * Describes what the page may reach under one remote name: plain methods, async methods and
 * properties, each map keyed by the member's remote name. It also holds the Java class that the
 * dispatcher instantiates or matches by exact class.
 */
package com.bellemex.internal.rpc.remote;

import java.util.HashMap;

public class RemoteObject
{
	
	private String remoteName;
	private Class<?> objectClass;
	private HashMap<String, RemoteMethod> methods;
	private HashMap<String, RemoteMethod> asyncMethods;
	private HashMap<String, RemoteProperty> properties;
	
	/**
	 * Only the public constructor calls this, so the maps exist before anything is added.
	 */
	private RemoteObject()
	{
		methods = new HashMap<String, RemoteMethod>();
		asyncMethods = new HashMap<String, RemoteMethod>();
		properties = new HashMap<String, RemoteProperty>();
	}
	
	public RemoteObject(Class<?> cls, String name)
	{
		this();
		objectClass = cls;
		remoteName = name;
	}
	
	public void addMethod(RemoteMethod method)
	{
		// A method with an existing name replaces the old one; the same name may also be in
		// asyncMethods, where the plain entry is preferred.
		methods.put(method.getName(), method);
	}
	
	public void addAsyncMethod(RemoteMethod method)
	{
		asyncMethods.put(method.getName(), method);
	}

	public String getName()
	{
		return remoteName;
	}
	
	public Class<?> getObjectClass()
	{
		return objectClass;
	}

	public void addProperty(RemoteProperty property)
	{
		properties.put(property.getName(), property);
	}

	public RemoteMethod getMethod(String name)
	{
		return methods.get(name);
	}

	public RemoteMethod getAsyncMethod(String name)
	{
		return asyncMethods.get(name);
	}

	public RemoteProperty getProperty(String name)
	{
		return properties.get(name);
	}
}
