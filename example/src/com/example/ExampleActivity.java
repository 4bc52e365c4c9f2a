/*
 * Inflates the example layout and gives its AdSpace five listeners. Each listener is a logging
 * proxy that logger builds for one listener interface, so every callback the AdSpace makes shows
 * up under the tag Example with its arguments.
 */
package com.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bellemex.AdSpace;
import com.bellemex.R;
import com.bellemex.listener.AdSpaceEventListener;
import com.bellemex.listener.AdSpaceLayoutListener;
import com.bellemex.listener.AdSpaceStateListener;
import com.bellemex.listener.ErrorListener;
import com.bellemex.listener.LegacyAdSpaceListener;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/** An app's screen with an AdSpace in its layout; every listener call the SDK makes is logged. */
public class ExampleActivity extends Activity {

    private static final String TAG = "Example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_activity);
        AdSpace adSpace = findViewById(R.id.ad_space);
        adSpace.setAdEventListener(logger(AdSpaceEventListener.class));
        adSpace.setAdAnimationEventListener(logger(AdSpaceLayoutListener.class));
        adSpace.setAdErrorEventListener(logger(ErrorListener.class));
        adSpace.setAdMediaSessionEventListener(logger(AdSpaceStateListener.class));
        adSpace.setAdMediaEventListener(logger(LegacyAdSpaceListener.class));
    }

    /** A listener that logs each call with its arguments (the AdSpace itself left out). */
    private static <T> T logger(final Class<T> type) {
        // The proxy implements only the given interface, loaded through that interface's class
        // loader, and type.cast checks the result, so type must be an interface or
        // newProxyInstance fails.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            // Object methods such as toString or hashCode are passed on through reflection and are
            // not logged.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(type, args);
            }
            // A call without arguments arrives with args null and logs as "[]". A call with
            // arguments (adSpace, 3) logs as "Type.method[3]".
            Object[] shown = args == null ? new Object[0] : Arrays.copyOfRange(args, 1, args.length);
            Log.i(TAG, type.getSimpleName() + "." + method.getName() + Arrays.toString(shown));
            // Callbacks declared boolean answer false. For void callbacks the null is ignored.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }));
    }
}
