package com.bellemex.rpc;

import com.bellemex.internal.rpc.controller.BaseRemoteController;
import com.bellemex.internal.rpc.remote.ParamType;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;

public class LoggerModule extends BaseRemoteController {

    public static RemoteObject createDefinition() {
        RemoteObject remoteObject = new RemoteObject(LoggerModule.class, "Logger");
        remoteObject.addAsyncMethod(new RemoteMethod("log", "log", ParamType.STRING));
        return remoteObject;
    }

}
