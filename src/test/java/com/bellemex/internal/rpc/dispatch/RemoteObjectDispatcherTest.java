/*
 * Tests how RemoteObjectDispatcher carries JSON messages between a page and Java objects. Setup
 * gives the dispatcher a sink that stores each outgoing message and a WebView whose loadUrl only
 * records the URL. It also registers four remote object definitions, Probe among them, and wraps
 * the dispatcher in a ControllerHolder that plays the page side. request sends one message, idles
 * the main looper, checks that exactly one answer went to both the sink and a JavaScript URL, and
 * parses the escaped answer back through unquote. The tests cover a notification pushed to the
 * page, calls and property writes with converted arguments, references to bound instances, and the
 * error codes given for failures.
 */
package com.bellemex.internal.rpc.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.bellemex.internal.rpc.controller.BaseRemoteController;
import com.bellemex.internal.rpc.controller.ControllerHolder;
import com.bellemex.internal.rpc.controller.TestRemoteController;
import com.bellemex.internal.rpc.remote.AccessMode;
import com.bellemex.internal.rpc.remote.ParamType;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.RemoteProperty;
import com.bellemex.network.HttpRequestDefinition;
import com.bellemex.rpc.device.LocationModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteObjectDispatcherTest {

    /**
     * Every message passed to the dispatcher's sink, in order; each exchange is expected to add
     * exactly one.
     */
    private final List<String> sunk = new ArrayList<String>();
    /**
     * Every URL the WebView was asked to load; nothing is actually loaded.
     */
    private final List<String> loaded = new ArrayList<String>();
    private RemoteObjectDispatcher dispatcher;
    private ControllerHolder sdk;

    /** A remote object whose members take every declared parameter type. */
    public static class Probe extends BaseRemoteController {
        public long level;

        /**
         * For the request in the second test this returns "3|1.5|true|10|a b": the count, the
         * scale, the flag, then the map's "x" and "label" values.
         */
        public String configure(int count, float scale, boolean on, HashMap<String, Object> frame) {
            return count + "|" + scale + "|" + on + "|" + frame.get("x") + "|" + frame.get("label");
        }

        public void setLevel(long level) {
            this.level = level;
        }

        /**
         * Registered as an async method; its exception comes back as an error with code 3 whose
         * message contains "boom".
         */
        public void fail() {
            throw new IllegalStateException("boom");
        }
    }

    @Before
    public void setUp() {
        dispatcher = new RemoteObjectDispatcher(sunk::add);
        dispatcher.setWebView(new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        });
        RemoteObject probe = new RemoteObject(Probe.class, "test.Probe");
        // Both numeric parameters of configure are declared NUMBER, one feeding an int and one a
        // float, and the JSON object becomes the HashMap.
        probe.addMethod(new RemoteMethod("configure", "configure", ParamType.NUMBER, ParamType.NUMBER,
                ParamType.BOOLEAN, ParamType.HASHMAP));
        // Writes to level go through setLevel with a NUMBER argument, so a string value is refused
        // with error code 1.
        probe.addProperty(new RemoteProperty("level", AccessMode.READ_WRITE, "setLevel", ParamType.NUMBER));
        probe.addAsyncMethod(new RemoteMethod("fail", "fail"));
        dispatcher.addRemoteObject(probe);
        dispatcher.addRemoteObject(TestRemoteController.createTestObject());
        dispatcher.addRemoteObject(HttpRequestDefinition.createDefinition());
        dispatcher.addRemoteObject(LocationModule.createDefinition());
        // The holder takes page messages through message and feeds them to the dispatcher.
        sdk = new ControllerHolder(dispatcher);
    }

    /** The text of a JS string literal; fails on a character the literal may not hold raw. */
    public static String unquote(String literal) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // Each of these characters must reach the page escaped; finding one raw fails the test
            // with the literal shown.
            if ("\"'\n\r\u2028\u2029%<>".indexOf(c) >= 0) {
                throw new AssertionError("raw " + c + " in " + literal);
            } else if (c != '\\') {
                sb.append(c);
            } else if (literal.charAt(++i) == 'u') {
                sb.append((char) Integer.parseInt(literal.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                char n = literal.charAt(i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            }
        }
        return sb.toString();
    }

    /** Sends a page request through the sdk object and returns the one answer the page got. */
    private JSONObject request(String json) throws Exception {
        // Both lists are cleared so that the counts cover this request alone.
        sunk.clear();
        loaded.clear();
        sdk.message(json);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sunk.size());
        assertEquals(1, loaded.size());
        // The message sits between double quotes inside the URL, which is why it may hold no raw
        // quote.
        assertEquals("javascript:wisp.rpc.message(\"" + sunk.get(0) + "\")", loaded.get(0));
        return new JSONObject(unquote(sunk.get(0)));
    }

    @Test
    public void boundObjectsNotificationReachesThePageOnceAndParsesBack() throws Exception {
        TestRemoteController controller = new TestRemoteController();
        // The controller is bound to the TestObject definition before invokeRemote; the message
        // then names the object with "!" as the member and lists the controller's toString, the
        // event name and the data.
        dispatcher.bindController(controller, TestRemoteController.createTestObject());
        Map<String, Object> data = new HashMap<String, Object>();
        // The text holds a percent sign, both quote kinds, angle brackets, a newline, U+2028 and a
        // backslash, so the round trip through unquote checks that each is escaped.
        data.put("text", "50% \"q\" <b>'it'</b>\n\u2028\\");
        data.put("time", 1.5);

        dispatcher.invokeRemote(controller, "state", data);

        assertEquals(1, sunk.size());
        assertEquals(1, loaded.size());
        assertEquals("javascript:wisp.rpc.message(\"" + sunk.get(0) + "\")", loaded.get(0));
        JSONObject message = new JSONObject(unquote(sunk.get(0)));
        assertEquals("wisp.test.TestObject:!", message.getString("method"));
        assertEquals(controller.toString(), message.getJSONArray("params").getString(0));
        assertEquals("state", message.getJSONArray("params").getString(1));
        JSONObject sent = message.getJSONArray("params").getJSONObject(2);
        assertEquals(data.get("text"), sent.getString("text"));
        assertEquals(1.5, sent.getDouble("time"), 0);
        assertEquals(2, sent.length());
    }

    @Test
    public void requestsReachTheNamedMembersWithConvertedArguments() throws Exception {
        // Params are the target ref first and then the method's arguments, so "ab" and "cd" append
        // to "abcd".
        JSONObject created = request("{\"id\":\"1\",\"method\":\"wisp.test.TestObject:append\",\"params\":[null,\"ab\",\"cd\"]}");
        assertEquals("1", created.getString("id"));
        assertEquals("abcd", created.getString("result"));
        String ref = created.getString("ref");
        // the null ref now names the bound instance; its ref reaches it too
        assertEquals(ref, request("{\"id\":\"2\",\"method\":\"wisp.test.TestObject:append\",\"params\":[null,\"a\",1]}").getString("ref"));
        JSONObject byRef = request("{\"id\":\"3\",\"method\":\"wisp.test.TestObject:append\",\"params\":[\"" + ref + "\",\"x\",\"y\"]}");
        assertEquals("xy", byRef.getString("result"));
        assertEquals(ref, byRef.getString("ref"));

        assertEquals("3|1.5|true|10|a b", request("{\"id\":\"4\",\"method\":\"test.Probe:configure\","
                + "\"params\":[null,3,1.5,true,{\"x\":10,\"label\":\"a b\"}]}").getString("result"));
        // A property write answers a null result; its ref finds the Probe instance in
        // dispatcher.objectRefs, whose level now holds 7.
        JSONObject set = request("{\"id\":\"5\",\"method\":\"test.Probe:level\",\"params\":[null,7]}");
        assertTrue(set.isNull("result"));
        Probe probe = (Probe) dispatcher.objectRefs.get(set.getString("ref")).getController();
        assertEquals(7, probe.level);

        // progress on a fresh HTTPRequest answers 0; location on the location provider answers a
        // ref with a null result.
        assertEquals(0, request("{\"id\":\"6\",\"method\":\"wisp.network.HTTPRequest:progress\",\"params\":[null]}").getDouble("result"), 0);
        JSONObject handled = request("{\"id\":\"7\",\"method\":\"wisp.device.locationProvider:location\",\"params\":[null]}");
        assertTrue(handled.has("ref"));
        assertTrue(handled.isNull("result"));
    }

    @Test
    public void failuresAnswerErrorsFromTheRemoteObjectDomain() throws Exception {
        // Each row is a request, its expected error code and its expected id. An unknown member,
        // an unknown object and a stale ref give 2; a string for a NUMBER property and a cut-off
        // message give 1; an exception thrown by the method gives 3. The cut-off message carries
        // no id, so optString returns null.
        String[][] cases = {
                { "{\"id\":\"1\",\"method\":\"wisp.test.TestObject:nothing\",\"params\":[null]}", "2", "1" },
                { "{\"id\":\"2\",\"method\":\"wisp.nothing:append\",\"params\":[null]}", "2", "2" },
                { "{\"id\":\"3\",\"method\":\"wisp.test.TestObject:append\",\"params\":[\"stale@1\",\"a\",\"b\"]}", "2", "3" },
                { "{\"id\":\"4\",\"method\":\"test.Probe:level\",\"params\":[null,\"high\"]}", "1", "4" },
                { "{\"id\":\"5\",\"method\":\"test.Probe:fail\",\"params\":[null]}", "3", "5" },
                { "{\"id\":\"6\",", "1", null },
        };
        for (String[] c : cases) {
            JSONObject answer = request(c[0]);
            JSONObject error = answer.getJSONObject("error");
            // Every failure is reported in domain 2 and carries no result field.
            assertEquals(c[0], 2, error.getInt("domain"));
            assertEquals(c[0], Integer.parseInt(c[1]), error.getInt("code"));
            assertEquals(c[0], c[2], answer.optString("id", null));
            assertFalse(answer.has("result"));
        }
        // Sending the failing call again shows that the thrown exception's message is carried in
        // the error text.
        assertTrue(request(cases[4][0]).getJSONObject("error").getString("message").contains("boom"));
    }
}
