/*
 * Describes a remote object named "wisp.device.network.properties" with five async methods:
 * connectionType, mnc, mcc, connectedWifi and wifis. Each is tied to its own ResultHandler
 * instance rather than to a method of this class, so its answer comes from that handler.
 */
package com.bellemex.rpc.device;

import com.bellemex.internal.rpc.controller.BaseRemoteController;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.ResultHandler;

public class NetworkProperties extends BaseRemoteController {

    private static final int CONNECTION_STRING_LENTGH = 3;
    private static final String MCC = "MCC";
    private static final String MNC = "MNC";

    /**
     * Every call builds fresh handler instances, so two definitions never share handler objects.
     */
    public static RemoteObject createDefinition() {
        RemoteObject remoteObject = new RemoteObject(NetworkProperties.class, "wisp.device.network.properties");

        remoteObject.addAsyncMethod(new RemoteMethod("connectionType", new ConnectionTypeProvider()));
        remoteObject.addAsyncMethod(new RemoteMethod("mnc", new MncProvider()));
        remoteObject.addAsyncMethod(new RemoteMethod("mcc", new MccProvider()));
        remoteObject.addAsyncMethod(new RemoteMethod("connectedWifi", new ConnectedWifiProvider()));
        remoteObject.addAsyncMethod(new RemoteMethod("wifis", new WifiListProvider()));

        return remoteObject;
    }

    private static class WifiListProvider implements ResultHandler {
    }

    private static class ConnectedWifiProvider implements ResultHandler {
    }

    private static class MccProvider implements ResultHandler {
    }

    private static class MncProvider implements ResultHandler {
    }

    private static class ConnectionTypeProvider implements ResultHandler {
    }
}
