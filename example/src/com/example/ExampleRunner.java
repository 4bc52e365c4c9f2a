package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.bellemex.standin.AdServerStandIn;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the ad server stand-in, points the SDK at it, grants what a user would grant and runs an
 * example Activity under Robolectric for 40 s of its clock (the first ad and one refresh), printing
 * the stand-in's log and the example's. -Dexample.activity names another Activity to run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        // Only the examples' own log lines (tags Example, MediationExample, ...) reach the output.
        ShadowLog.stream = new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(int b) {
                if (b != '\n') {
                    line.append((char) b);
                    return;
                }
                if (line.toString().matches("./\\w*Example\\w*: .*")) {
                    System.out.println("[example] " + line);
                }
                line.setLength(0);
            }
        }, true);
        AdServerStandIn server = AdServerStandIn.start();
        try {
            Application application = RuntimeEnvironment.getApplication();
            shadowOf(application).grantPermissions(Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
            Class<? extends Activity> type = Class.forName(System.getProperty("example.activity",
                    ExampleActivity.class.getName())).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // Robolectric leaves the window GONE; a user would now see it.
            activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } finally {
            server.stop();
        }
    }
}
