/*
 * Receives the escaped text of every outgoing message, whether or not a WebView is set.
 */
package com.bellemex.internal.rpc.dispatch;

public interface ScriptSink {
	void evaluate(String script);
}
