/*
 * invokeMember calls a zero-argument getter for READ_ONLY and a one-argument setter otherwise.
 */
package com.bellemex.internal.rpc.remote;

public enum AccessMode
{
	READ_WRITE,
	READ_ONLY,
	WRITE_ONLY
}
