/*
 * Registers wisp.test.TestObject, whose append joins two strings, so params [ref, "a", "b"] answer
 * "ab".
 */
package com.bellemex.internal.rpc.controller;

import com.bellemex.internal.rpc.remote.ParamType;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;

public class TestRemoteController extends BaseRemoteController
{
  public static RemoteObject createTestObject()
  {
    RemoteObject object = new RemoteObject(TestRemoteController.class,
        "wisp.test.TestObject");
    RemoteMethod append =
        new RemoteMethod("append", "appendString", ParamType.STRING,
            ParamType.STRING);
    RemoteMethod appendAsync =
        new RemoteMethod("append", "appendStringStatic", ParamType.STRING,
            ParamType.STRING);
    // The same name goes into both the plain and the async methods; invokeMember checks plain
    // methods first, so append reaches appendString.
    object.addMethod(append);
    object.addAsyncMethod(appendAsync);

    return object;
  }

  public String appendString(String first, String second)
  {
    return first + second;
  }

  public static String appendStringStatic(String first, String second)
  {
    return first + second;
  }

}
