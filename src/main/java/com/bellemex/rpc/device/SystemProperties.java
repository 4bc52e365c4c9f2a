/*
 * Describes a remote object named "wisp.device.system.properties" whose async methods report
 * device and build facts to the script side. Three of them, screenSize, screenScale and idfa, are
 * answered by anonymous ResultHandler instances. The other nine are bound by name to the public
 * getters of this class, each of which reads a Build field, the default Locale or a constant.
 */
package com.bellemex.rpc.device;

import android.os.Build;

import com.bellemex.internal.rpc.controller.BaseRemoteController;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.ResultHandler;

import java.util.Locale;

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

        // The second argument matches the name of a getter below, so a getter and its string must
        // be renamed together.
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

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getPlatform() {
        return "Android";
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getLocale() {
        // Uses the Locale.toString form, such as en_US with an underscore, not a language tag like
        // en-US.
        return Locale.getDefault().toString();
    }

    public String getCodeName() {
        // Build.DEVICE is the device's code name, which differs from the model name returned by
        // getModel.
        return Build.DEVICE;
    }

    public String getProductName() {
        return Build.PRODUCT;
    }

    public String getSerialNumber() {
        return Build.SERIAL;
    }

    public String[] getArchitectures() {
        // Lists the ABIs the device supports, most preferred first; the field exists from API
        // level 21.
        return Build.SUPPORTED_ABIS;
    }
}
