/*
 * Receives string messages; WebBridge passes it each script result.
 */
package com.bellemex.rpc;

public interface MessageListener {
    void onMessage(String message);
}
