/*
 * Drives convert for each argument; ARRAY has no case there, so the JSONArray passes through
 * unchanged.
 */
package com.bellemex.internal.rpc.remote;

public enum ParamType 
{
	STRING, NUMBER, ARRAY, HASHMAP, BOOLEAN
}
