/*
 * Declares no methods; the dispatcher calls members by name and never calls a handler.
 */
package com.bellemex.internal.rpc.remote;

public interface ResultHandler
{
	
}
