/*
 * Exposes the ad space's end action to the page as the async method wisp.ctrl:getEndAction. The
 * two-string RemoteMethod constructor makes adEndAction the member name, so the dispatcher calls
 * it by reflection and answers with the enum's name.
 */
package com.bellemex.internal.rpc.controller;

import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.ResultHandler;

public class AdEndRemoteController extends BaseRemoteController
{
  public static RemoteObject createAdEndObject()
  {
    RemoteObject object = new RemoteObject(AdEndRemoteController.class,
        "wisp.ctrl");
    RemoteMethod makeCall =
        new RemoteMethod("getEndAction", "adEndAction");
    makeCall.setHandler(new ResultHandler() {

    });
    object.addAsyncMethod(makeCall);
    return object;
  }

  /**
   * The name of the ad space's CloseAction, such as "DESTROY".
   */
  public String adEndAction()
  {
    return controller.getAdSpace().getAdEndAction().name();
  }

}
