package com.bellemex.rpc.device;

import com.bellemex.internal.rpc.controller.BaseRemoteController;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.ResultHandler;

public class SystemProperties extends BaseRemoteController {

    public static RemoteObject createDefinition() {
        RemoteObject systemProperties = new RemoteObject(SystemProperties.class, "wisp.device.system.properties");

        RemoteMethod screenSize = new RemoteMethod("screenSize", new ResultHandler() {
        });

        RemoteMethod screenScale = new RemoteMethod("screenScale", new ResultHandler() {
        });

        RemoteMethod idfa = new RemoteMethod("idfa", new ResultHandler() {
        });

        systemProperties.addAsyncMethod(screenSize);
        systemProperties.addAsyncMethod(screenScale);
        systemProperties.addAsyncMethod(idfa);

        systemProperties.addAsyncMethod(new RemoteMethod("manufacturer", "getManufacturer"));
        systemProperties.addAsyncMethod(new RemoteMethod("platform", "getPlatform"));
        systemProperties.addAsyncMethod(new RemoteMethod("model", "getModel"));
        systemProperties.addAsyncMethod(new RemoteMethod("osVersion", "getOsVersion"));
        systemProperties.addAsyncMethod(new RemoteMethod("locale", "getLocale"));
        systemProperties.addAsyncMethod(new RemoteMethod("codeName", "getCodeName"));
        systemProperties.addAsyncMethod(new RemoteMethod("productName", "getProductName"));
        systemProperties.addAsyncMethod(new RemoteMethod("serialNumber", "getSerialNumber"));
        systemProperties.addAsyncMethod(new RemoteMethod("architectures", "getArchitectures"));

        return systemProperties;

    }
}
