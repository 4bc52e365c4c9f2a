/*
 * Routes each outgoing RPC message by its MessageType to one send step. That step escapes the
 * serialized JSON and delivers it to the attached WebView, as a call to wisp.rpc.message, and also
 * to the ScriptSink. The WebView and the ad space are set after construction, and until a WebView
 * is set, messages reach only the sink. A request without an id gets a random one, and requests
 * are kept by id.
 */
package com.bellemex.internal.rpc.dispatch;

import android.webkit.WebView;

import com.bellemex.AdSpace;
import com.bellemex.internal.rpc.message.Notification;
import com.bellemex.internal.rpc.message.Request;
import com.bellemex.internal.rpc.message.Response;
import com.bellemex.internal.rpc.message.RpcMessage;
import com.bellemex.internal.rpc.message.error.ErrorBuilder;
import com.bellemex.internal.rpc.message.error.ErrorCode;
import com.bellemex.internal.rpc.message.error.ErrorResponse;
import com.bellemex.internal.rpc.message.error.ErrorSource;
import com.bellemex.rpc.RpcController;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("unused")
public class RpcDispatcher 
{
  protected ScriptSink scriptSink;
  private HashMap<String, Request> requestsById;
  private WebView webView;
  private AdSpace adSpace;
  /**
   * The page-side function that each WebView delivery calls, with the message as its single string
   * argument.
   */
  private static final Object messageFunction = "wisp.rpc.message";

  public RpcDispatcher(ScriptSink sink) 
  {
    this.scriptSink = sink;
    requestsById = new HashMap<String, Request>();
  }

  public String generateId() 
  {
    return UUID.randomUUID().toString();
  }

  public WebView getWebView() 
  {
    return webView;
  }

  public void setWebView(WebView webView) 
  {
    this.webView = webView;
  }

  public AdSpace getAdSpace() 
  {
    return adSpace;
  }

  public void setAdSpace(AdSpace adSpace) 
  {
    this.adSpace = adSpace;
  }

  /**
   * UNKNOWN becomes a FORMAT_ERROR response that carries the serialized message. The casts rely on
   * getType matching the concrete class.
   */
  public void dispatch(RpcMessage message) 
  {
    switch (message.getType()) 
    {
      case UNKNOWN:
        ErrorBuilder builder = new ErrorBuilder(ErrorSource.RPC, ErrorCode.FORMAT_ERROR.getCode());
        ErrorResponse er = builder.setMessage("Message type not recognized for " + message.serialize()).build();
        handleError(er);
        return;
      case REQUEST:
        handleRequest((Request)message);
        return;
      case RESPONSE:
        handleResponse((Response)message);
        return;
      case NOTIFICATION:
        handleNotification((Notification)message);
        return;
      case ERROR:
        handleError((ErrorResponse)message);
        return;
    }
  }

  public void handleRequest(Request request)
  {
    if(request.getRequestId() == null)
    {
      // A request without an id gets a random UUID; a later request with the same id replaces the
      // stored one.
      request.setRequestId(generateId());
    } 
    requestsById.put(request.getRequestId(), request);
    sendMessage(request.serialize());
  }

  private void handleResponse(Response response)
  {
    sendMessage(response.serialize());
  }

  private void handleNotification(Notification notification)
  {
    sendMessage(notification.serialize());
  }

  private void handleError(ErrorResponse errorResponse)
  {
    sendMessage(errorResponse.serialize());  
  }

  private void sendMessage(String message)
  {
    // Escaping happens once: the WebView gets wisp.rpc.message("<escaped>"), and the sink gets the
    // same escaped text without the call around it.
    message = RpcController.escapeScriptString(message);

    if(webView != null)
    {
      String scriptable =  String.format(Locale.US, "%s(%s)", messageFunction, "\"" + message + "\"");
      evaluateScript(webView, scriptable);
    }

    // This runs whether or not a WebView is set, so the sink must not be null.
    scriptSink.evaluate(message);
  }

  private void evaluateScript(WebView webView, String script)
  {
    // A javascript: URL runs the script in the loaded page, and WebView calls belong on the main
    // thread.
    webView.loadUrl("javascript:" + script);
  }

}
