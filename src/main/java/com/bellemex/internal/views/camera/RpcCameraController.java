package com.bellemex.internal.views.camera;

import com.bellemex.internal.rpc.controller.BaseRemoteController;
import com.bellemex.internal.rpc.remote.RemoteObject;

/**
 * The camera object a page can create. It has no methods or properties yet.
 */
public class RpcCameraController extends BaseRemoteController {

    // Builds the remote object description exported as "wisp.ai.camera"
    public static RemoteObject createDescriptor() {
        return new RemoteObject(RpcCameraController.class, "wisp.ai.camera");
    }
}
