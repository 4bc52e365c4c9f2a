/*
 * Publishes a remote object named "Logger" whose one async method, "log", takes a single string
 * argument. Calls reach log() on this class, which writes the message at debug level through a
 * logger created for the runtime class.
 */
package com.bellemex.rpc;

import com.bellemex.internal.logging.SdkLogger;
import com.bellemex.internal.logging.SdkLoggerFactory;
import com.bellemex.internal.rpc.controller.BaseRemoteController;
import com.bellemex.internal.rpc.remote.ParamType;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;

public class LoggerModule extends BaseRemoteController {
    private final SdkLogger logger = SdkLoggerFactory.getLogger(getClass());

    public static RemoteObject createDefinition() {
        RemoteObject remoteObject = new RemoteObject(LoggerModule.class, "Logger");
        remoteObject.addAsyncMethod(new RemoteMethod("log", "log", ParamType.STRING));
        return remoteObject;
    }

    /**
     * Has the same name as the method string registered above; the message is written as given,
     * with no prefix or level taken from the caller.
     */
    public void log(String message) {
        logger.debug(message);
    }

}
