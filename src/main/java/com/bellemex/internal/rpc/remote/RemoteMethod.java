/*
 * Describes one callable member: the name the page uses, the Java member it maps to, and its
 * argument types.
 */
package com.bellemex.internal.rpc.remote;

import java.util.Arrays;
import java.util.List;

public class RemoteMethod
{
	private String name;
	private List<ParamType> paramTypes;
	private ResultHandler handler;
	private String implName;

	public RemoteMethod(String name, String implName, ParamType ... paramTypes)
	{
		this.name = name;
		this.implName = implName;
		this.paramTypes = Arrays.asList(paramTypes);
	}
	
	/**
	 * new RemoteMethod("x", "y") picks the varargs constructor with no types; this constructor
	 * leaves implName and paramTypes null.
	 */
	public RemoteMethod(String name, ResultHandler handler)
	{
		this.name = name;
		this.handler = handler;
	}
	
	public void setHandler(ResultHandler handler)
	{
		this.handler = handler;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Null when the method was declared with a ResultHandler instead of a member name.
	 */
	public String getImplName()
	{
		return implName;
	}

	public List<ParamType> getParamTypes()
	{
		return paramTypes;
	}
}
