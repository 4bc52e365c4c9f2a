/*
 * Describes an HTTP request object for the remote bridge. Url, method, headers and payload are
 * writable properties backed by the setters below, progress is read-only through getProgress, and
 * perform and cancel are declared as methods. An instance only stores the values it is given.
 */
package com.bellemex.network;

import com.bellemex.internal.rpc.controller.BaseRemoteController;
import com.bellemex.internal.rpc.remote.AccessMode;
import com.bellemex.internal.rpc.remote.ParamType;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.RemoteProperty;
import com.bellemex.internal.rpc.remote.ResultHandler;

import java.util.Map;

public class HttpRequestDefinition extends BaseRemoteController {
    private String url;
    private String method;
    private Map<String, Object> headers;
    private String payload;
    private double progress;

    public static RemoteObject createDefinition() {
        RemoteObject remoteObject = new RemoteObject(HttpRequestDefinition.class, "wisp.network.HTTPRequest");

        // Each property pairs a remote name and access mode with the name of a method of this
        // class and a parameter type, so the string must match that method's name.
        RemoteProperty url = new RemoteProperty("url", AccessMode.READ_WRITE, "setUrl", ParamType.STRING);
        RemoteProperty method = new RemoteProperty("method", AccessMode.READ_WRITE, "setMethod", ParamType.STRING);
        RemoteProperty headers = new RemoteProperty("headers", AccessMode.READ_WRITE, "setHeaders", ParamType.HASHMAP);
        RemoteProperty payload = new RemoteProperty("payload", AccessMode.READ_WRITE, "setPayload", ParamType.STRING);
        RemoteProperty progressRemoteProperty = new RemoteProperty("progress", AccessMode.READ_ONLY, "getProgress", ParamType.NUMBER);

        // Both methods carry an empty result handler and, unlike the properties, name no method of
        // this class.
        RemoteMethod performRequest = new RemoteMethod("perform", new ResultHandler() {});
        RemoteMethod cancelRequest = new RemoteMethod("cancel", new ResultHandler() {});

        remoteObject.addProperty(url);
        remoteObject.addProperty(method);
        remoteObject.addProperty(headers);
        remoteObject.addProperty(payload);
        remoteObject.addProperty(progressRemoteProperty);

        remoteObject.addMethod(performRequest);
        remoteObject.addMethod(cancelRequest);

        return remoteObject;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * The map is stored as given, with values typed only as Object.
     */
    public void setHeaders(Map<String, Object> headers) {
        this.headers = headers;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public double getProgress() {
        return progress;
    }
}
