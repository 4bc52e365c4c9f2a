/*
 * Checks the ad request URL that RequestUrlBuilder makes for session "sid-1", with the server
 * address set through the AdConfig.SERVER_URL_PROPERTY system property, which tearDown clears.
 * With regulated mode off, the URL carries the device id, ANDROID_ID and coordinates as given.
 * With it on, both ids appear only as Sha1Hasher hashes under names ending in ".sha1", and the
 * coordinates are left out.
 */
package com.bellemex.internal.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;

import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.util.DeviceIdProvider;
import com.bellemex.internal.util.Sha1Hasher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RequestUrlBuilderTest {

    @After
    public void tearDown() {
        System.clearProperty(AdConfig.SERVER_URL_PROPERTY);
    }

    private static Uri build(AdConfig config, Location location) {
        // Each call makes a new builder with an empty ItemPool, so the two URLs share only the
        // config and the location.
        RequestUrlBuilder builder = new RequestUrlBuilder(new ItemPool(), config, "sid-1");
        builder.setLocation(location);
        return Uri.parse(builder.buildUrl(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void regulatedModeHashesIdsAndLeavesOutLocation() {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty(AdConfig.SERVER_URL_PROPERTY, "http://127.0.0.1:8081");
        // Robolectric's Settings.Secure lets the test set ANDROID_ID, which the id provider
        // returns as "ANDROID:" plus this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Location location = new Location("gps");
        location.setLatitude(1.5);
        location.setLongitude(2.25);
        location.setAccuracy(10);
        AdConfig config = new AdConfig(app);
        // a fresh process: the placeholder Wi-Fi MAC of current platforms is passed over for the ANDROID_ID
        ReflectionHelpers.setStaticField(DeviceIdProvider.class, "udid", null);
        // The static udid field is cleared first so that this lookup starts fresh instead of
        // returning a value cached by an earlier test.
        String udid = new DeviceIdProvider(app, false).getUdid();
        assertEquals("ANDROID:a1b2c3d4e5f60718", udid);

        Uri plain = build(config, location);
        // Clearing the query leaves the scheme, host, port and path, so this compares only the
        // endpoint.
        assertEquals("http://127.0.0.1:8081/map/engine/sdk", plain.buildUpon().clearQuery().build().toString());
        assertEquals("sid-1", plain.getQueryParameter("sid"));
        assertEquals(udid, plain.getQueryParameter("openUdid"));
        assertEquals("a1b2c3d4e5f60718", plain.getQueryParameter("androidId"));
        // Latitude, longitude and accuracy are joined by commas with six decimals each, so 1.5,
        // 2.25 and 10 become "1.500000,2.250000,10.000000".
        assertEquals("1.500000,2.250000,10.000000", plain.getQueryParameter("coordinates"));

        // The same config and location are reused, so only the mode differs between the two URLs.
        config.setRegulatedMode(true);
        Uri regulated = build(config, location);
        assertNull(regulated.getQueryParameter("openUdid"));
        assertEquals(Sha1Hasher.hash(udid), regulated.getQueryParameter("openUdid.sha1"));
        assertNull(regulated.getQueryParameter("androidId"));
        assertEquals(Sha1Hasher.hash("a1b2c3d4e5f60718"), regulated.getQueryParameter("androidId.sha1"));
        assertNull(regulated.getQueryParameter("coordinates"));
    }
}
