/*
 * Process-wide entry point for the script RPC. init builds a RemoteObjectDispatcher and a
 * WebBridge and registers the built-in remote object definitions, after which ad spaces can be
 * bound with registerAdSpace. Page requests reach the dispatcher through the bridge. The
 * dispatcher's outgoing scripts come back through ControllerCallback to sendMessage, which wraps
 * each one in a call to the page's message function and hands it to the bridge. Script results are
 * dropped by NullMessageListener, and escapeScriptString is a standalone helper for quoted script
 * literals.
 */
package com.bellemex.rpc;

import android.content.Context;

import com.bellemex.AdSpace;
import com.bellemex.internal.logging.SdkLogger;
import com.bellemex.internal.logging.SdkLoggerFactory;
import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcher;
import com.bellemex.internal.rpc.dispatch.ScriptSink;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.RemoteObjectRef;
import com.bellemex.rpc.device.LocationModule;
import com.bellemex.rpc.device.NetworkProperties;
import com.bellemex.rpc.device.SystemProperties;
import com.bellemex.network.HttpRequestDefinition;

import java.util.ArrayList;
import java.util.Locale;

public class RpcController {
    public static RpcController instance;

    /**
     * Name of the page-side function that each outgoing message is passed to; although declared as
     * Object, it is written into the script through String.format's %s.
     */
    private static final Object rpcMessageTag = "wisp.rpc.message";
    SdkLogger logger = SdkLoggerFactory.getLogger(getClass());
    private RemoteObjectDispatcher dispatcher;
    private WebBridge webBridge;
    private Context context;
    private ArrayList<RemoteObjectRef> spaces;
    private MessageQueue pendingMessages = new MessageQueue();
    /**
     * Gates sendMessage: while false, messages go to pendingMessages instead of the bridge, and
     * init sets it as soon as the bridge exists.
     */
    private boolean webReady;

    /**
     * Lazily creates the single shared controller, which stays unusable until init is given a
     * non-null Context.
     */
    public static RpcController getInstance() {
        if (instance == null)
            instance = new RpcController();
        return instance;
    }

    /**
     * Only the first call with a non-null Context does anything; later calls and calls with null
     * are ignored, so the dispatcher, bridge and definitions are built once.
     */
    public void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context;
            // The dispatcher is built first because the bridge forwards every page message to it.
            dispatcher = new RemoteObjectDispatcher(new ControllerCallback());
            webBridge = new WebBridge(context, new NullMessageListener(), dispatcher);
            // WebBridge itself holds scripts until its page has finished loading
            webReady = true;
            // Registers the six built-in definitions the page can call.
            dispatcher.addRemoteObject(LoggerModule.createDefinition());
            dispatcher.addRemoteObject(SystemProperties.createDefinition());
            dispatcher.addRemoteObject(NetworkProperties.createDefinition());
            dispatcher.addRemoteObject(LocationModule.createDefinition());
            dispatcher.addRemoteObject(AdSpace.describeRemoteObject());
            dispatcher.addRemoteObject(HttpRequestDefinition.createDefinition());

            spaces = new ArrayList<RemoteObjectRef>();
        }
    }

    /**
     * Requires init to have run, since it uses dispatcher and spaces. The definition is looked up
     * by the space's runtime class, and the bound reference is kept in spaces.
     */
    public void registerAdSpace(AdSpace space) {
        dispatcher.setAdSpace(space);
        RemoteObject representation = dispatcher.findObjectByClass(space.getClass());
        RemoteObjectRef adspaceRef = dispatcher.bindController(space, representation);
        spaces.add(adspaceRef);
        logger.info("registered Adspace {} to RPC controller", space);
    }

    /**
     * Given to the bridge, so values returned by evaluated scripts are discarded.
     */
    private class NullMessageListener implements MessageListener {
        @Override
        public void onMessage(String s) {
            // do nothing here
        }
    }

    /**
     * Sends each script the dispatcher wants run in the page through sendMessage, so it gets the
     * same gating and wrapping.
     */
    private class ControllerCallback implements ScriptSink {

        @Override
        public void evaluate(String e) {
            sendMessage(e);
        }
    }

    public void sendMessage(String e) {
        // messages are held back until the web side is marked ready
        if (!webReady) {
            pendingMessages.enqueue(e);
            return;
        }
        // e comes escaped from the dispatcher
        String quoted = "\"" + e + "\"";
        // With e = {\"id\":1}, the page is asked to run wisp.rpc.message("{\"id\":1}"); e goes
        // between the quotes unchanged.
        String format = String.format(Locale.US, "%s(%s)", rpcMessageTag, quoted);
        webBridge.evaluate(format);
    }

    public static String escapeScriptString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    // U+2028 and U+2029 end a line inside older JavaScript string literals, so
                    // they cannot stay raw.
                    if (c < 0x20 || c == (char) 0x2028 || c == (char) 0x2029 || c == '%' || c == '<' || c == '>') {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

}
