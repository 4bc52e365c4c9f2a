/*
 * Describes a remote object named "wisp.device.locationProvider" for the script side; its one
 * async method, "location", is served by a LocationHandler instance rather than by a method of
 * this class.
 */
package com.bellemex.rpc.device;

import com.bellemex.internal.rpc.controller.BaseRemoteController;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.ResultHandler;

public class LocationModule extends BaseRemoteController {

    public static RemoteObject createDefinition() {
        RemoteObject remoteObject = new RemoteObject(LocationModule.class, "wisp.device.locationProvider");
        remoteObject.addAsyncMethod(new RemoteMethod("location", new LocationHandler()));
        return remoteObject;
    }

    private static class LocationHandler implements ResultHandler {
    }
}
