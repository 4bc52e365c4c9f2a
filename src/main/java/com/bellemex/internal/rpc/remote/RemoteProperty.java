package com.bellemex.internal.rpc.remote;

/**
 * A property of a remote object. implName names the Java member that applies a script write (the
 * setter) or, for READ_ONLY, supplies the value (the getter).
 */
public class RemoteProperty
{
	private String name;
	private AccessMode accessMode;
	private String implName;
	private ParamType type;

	public RemoteProperty(String name, AccessMode accessMode, String implName, ParamType type)
	{
		this.name = name;
		this.accessMode = accessMode;
		this.implName = implName;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public AccessMode getAccessMode()
	{
		return accessMode;
	}

	public String getImplName()
	{
		return implName;
	}

	public ParamType getType()
	{
		return type;
	}
}
