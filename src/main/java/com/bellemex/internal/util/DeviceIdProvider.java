/*
 * Produces a device identifier that is kept in shared preferences under a fixed key and can be
 * returned as an upper-case SHA-1 hex digest. The constructor reads the preferences of another
 * installed package when that package exists, and otherwise uses the caller's own context. A
 * stored value is reused as it is. Without one, resolveUdid tries the Wi-Fi MAC, the Android ID,
 * the IMEI, the Bluetooth MAC and then a random UUID, stopping at the first that sets udid, and
 * storeUdid saves the result. udid is static, so all instances share the last value read or
 * resolved.
 */
package com.bellemex.internal.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceIdProvider {
	private static final String PREF_KEY = "openudid";

	private static final String PREFS_NAME = "openudid_prefs";

	private static final boolean USE_BLUETOOH_FAIL_BACK = true;

	private static final boolean USE_IMEI_FAIL_BACK = true;

	private static String udid;

	private boolean hashed = false;

	public DeviceIdProvider(Context context,boolean hashed) {
		
		this.hashed = hashed;

		Context openUDIDContext = null;
		try {
			openUDIDContext = context.createPackageContext("net.openudid.android", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			openUDIDContext = context;
		}

		final SharedPreferences preferences = openUDIDContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		final String localUdid = preferences.getString(PREF_KEY, null);

		if (localUdid == null) {
			storeUdid(openUDIDContext, preferences);
		} else {
			udid = localUdid;
		}
	}

	private void storeUdid(final Context context, final SharedPreferences preferences) {

		resolveUdid(context);

		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREF_KEY, udid);
		// commit writes synchronously, so the id is already saved when the constructor returns.
		editor.commit();
	}

	public String getUdid() {
		
		// The stored value is always the raw prefixed id; hashing is redone on each call, turning
		// something like "IMEI:" plus digits into 40 hex characters.
		return hashed ? Sha1Hasher.hash(udid) : udid;
	}

	private void resolveUdid(Context context) {

		fromWifiMac(context);

		if (udid == null) {

			final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			final String lowerCased = androidId != null ? androidId.toLowerCase() : null;

			// Only IDs longer than 14 characters pass, and one specific value is refused; a
			// 16-character ID becomes "ANDROID:" followed by its lower-cased form.
			if (lowerCased != null && lowerCased.length() > 14 && !lowerCased.equals("9774d56d682e549c"))
				udid = "ANDROID:" + lowerCased;
			else {
				udid = null;

				if (USE_IMEI_FAIL_BACK) {

					fromImei(context);

				}

				if (udid == null) {
					udid = null;

					// Bluetooth is tried only on API level 7 and above.
					if (Build.VERSION.SDK_INT >= 7 && USE_BLUETOOH_FAIL_BACK) {
						fromBluetoothAddress();
					}

					if (udid == null) {
						fromRandomUuid();
					}
				}
			}
		}
	}

	private void fromImei(Context context) {
		try {
			final String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

			// IDs that start with "000" are refused; an ID shorter than three characters makes
			// substring throw, and the catch leaves udid unchanged.
			if (imei != null && !imei.substring(0, 3).equals("000"))
				udid = "IMEI:" + imei;
		} catch (final Exception e) {
		}
	}

	// Bluetooth MAC address; reading it requires the BLUETOOTH permission.
	private void fromBluetoothAddress() {
		try {
			// getDefaultAdapter returns null on hardware without Bluetooth; the exception that
			// follows is caught and udid stays null.
			final String bluetoothMacAddress = BluetoothAdapter.getDefaultAdapter().getAddress();

			if (bluetoothMacAddress != null)
				udid = "BTMAC:" + bluetoothMacAddress;
		} catch (final Exception e) {
		}

	}

	// WI-FI MAC address; requires the ACCESS_WIFI_STATE permission. Android 6 and later give
	// every app the same placeholder address, which identifies no device.
	private void fromWifiMac(Context context) {
		try {
			WifiManager wman = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			final String wifiMacAddress = wman.getConnectionInfo().getMacAddress();

			if (wifiMacAddress != null && !wifiMacAddress.equals("02:00:00:00:00:00"))
				udid = "WIFIMAC:" + wifiMacAddress;
		} catch (final Exception e) {
		}
	}

	// Random UUID as the last resort.
	private void fromRandomUuid() {
		// Unlike every other source, the UUID gets no type prefix.
		udid = UUID.randomUUID().toString();
	}

}
