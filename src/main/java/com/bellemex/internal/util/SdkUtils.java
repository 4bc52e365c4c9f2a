/*
 * Static helpers used across the SDK. They read streams into bytes or UTF-8 text, find or create
 * an external cache folder and name cache files by key hash, and convert between dp and px. They
 * also decode hex strings, parse pixel values, match request parameter names against a fixed list
 * and decide whether an ad response can be shown on this device.
 */
package com.bellemex.internal.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;

import com.bellemex.AdResponse;
import com.bellemex.internal.device.DeviceUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class SdkUtils {

	private static final int DEFULT_BUFFER_SIZE = 16384;

	/**
	 * Reads in 16384-byte chunks until the stream ends and does not close the caller's stream.
	 */
	public static byte[] readBytes(InputStream stream) throws IOException {

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] data = new byte[DEFULT_BUFFER_SIZE];
		int readedCount = 0;
		while ((readedCount = stream.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, readedCount);
		}

		buffer.flush();
		// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns every byte
		// written.
		buffer.close();
		return buffer.toByteArray();
	}

	public static String bytesToString(byte[] bytes) throws UnsupportedEncodingException {
		return new String(bytes, "utf-8");
	}


	public static File getSdkCacheDirectory(Context context) {

		File sdkCacheDirectory = null;
		try {
			if (Build.VERSION.SDK_INT >= 8) {
				// getExternalCacheDir returns null when external storage is not available; the
				// exception that follows is caught and null is returned. File folds the doubled
				// slash into one separator.
				sdkCacheDirectory = new File(context.getExternalCacheDir().getAbsolutePath() + "//ws-sdk");

				if (!sdkCacheDirectory.exists()) {
					// mkdir makes only the last folder and its result is ignored, so the returned
					// File may not exist on disk.
					sdkCacheDirectory.mkdir();
				}

			} else {
				// Below API level 8 the folder sits directly under the external storage root.
				sdkCacheDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "//ws-sdk");
				if (!sdkCacheDirectory.exists()) {
					sdkCacheDirectory.mkdir();
				}

			}

		} catch (Exception e) {
		}

		return sdkCacheDirectory;

	}

	public static String hashCodeHex(String value) {
		// Hex of String.hashCode: "a" hashes to 97 and gives "61". Different keys can share a hash
		// and so a cache file.
		return Integer.toHexString(value.hashCode());
	}

	public static File getCacheFile(Context context, String cacheKey) {

		File sdkCacheDirectory = getSdkCacheDirectory(context);
		// null when no cache folder could be found.
		File expectedCacheFile = sdkCacheDirectory != null ? new File(sdkCacheDirectory, hashCodeHex(cacheKey)) : null;

		return expectedCacheFile;
	}

	public static int dpToPx(Context context, int dp) {

		// applyDimension returns a float and the cast truncates: 3 dp at density 1.5 is 4.5, which
		// gives 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static byte[] hexToBytes(String hexString) {

		boolean isEmpty = StringUtils.isBlank(hexString);

		byte[] bytes = null;

		try {
			if (!isEmpty) {
				int len = hexString.length();
				// Each byte needs two hex digits, so an odd length returns null.
				if (len % 2 != 0) {
					return null;
				} else {
					// "0aFF" has length 4 and gives two bytes, 10 and -1 (0xFF as a signed byte).
					bytes = new byte[len / 2];
				}

				for (int i = 0; i < len; i += 2) {
					// Convert each character into a integer (base-16), then
					// bit-shift into it's new position
					bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
				}
			}
		} catch (Exception ex) {

		}

		// Blank input gives null rather than an empty array.
		return bytes;
	}

	
	public static int pxToDp(int px,Context context){
	    // Dividing by the float density, then rounding: 100 px at density 2.0 gives 50, and 3 px
	    // at 2.0 rounds 1.5 up to 2.
	    return Math.round(px/context.getResources().getDisplayMetrics().density);
	}
	
	public static boolean isKnownParameter(String key) {

		// The list is rebuilt on each call, and a match must be exact and case-sensitive.
		List<String> knownParameters = new ArrayList<String>();
		knownParameters.add("ssid");
		knownParameters.add("ver");
		knownParameters.add("openUdid");
		knownParameters.add("openUdid.sha1");
		knownParameters.add("deviceManufacturer");
		knownParameters.add("deviceModel");
		knownParameters.add("deviceVersion");
		knownParameters.add("deviceOsPlatform");
		knownParameters.add("deviceLocale");
		knownParameters.add("operator");
		knownParameters.add("countryCode");
		knownParameters.add("screenWidthPx");
		knownParameters.add("screenHeightPx");
		knownParameters.add("connectionType");
		knownParameters.add("coordinates");
		knownParameters.add("bssid");
		knownParameters.add("ssid");
		knownParameters.add("cellid");
		knownParameters.add("celllac");
		knownParameters.add("cellpsc");
		knownParameters.add("androidId");
		knownParameters.add("androidId.sha1");
		knownParameters.add("perf_ms");
		knownParameters.add("perf_reqid");
		knownParameters.add("perf_status");
		knownParameters.add("format");
		knownParameters.add("callback");
		knownParameters.add("mode");
		knownParameters.add("expandDirection");

		return knownParameters.contains(key);
	}

	public static boolean isExternalCacheAvailable(Context context) {
		// Needs both mounted external storage and an available network.
		return isExternalStorageMounted() && hasConnection(context);
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean hasConnection(Context context) {

		return DeviceUtils.isNetworkAvailable(context);
	}

	public static int parsePixels(String value) {
		int pixels = 0;

		// null, blank and "auto" all give 0.
		if (value == null || value.trim().length() <= 0 || value.equalsIgnoreCase("auto"))
			return 0;

		try {
			// Only "px" is removed: "120px" gives 120, while "12.5px" or "50%" fail to parse and
			// give 0.
			pixels = Integer.parseInt(value.replace("px", ""));
		} catch (NumberFormatException e) {
			pixels = 0;
		}

		return pixels;
	}

	public static boolean canShowAd(AdResponse adResponse, Context context) {
		boolean canShow = true;
		// When the response carries a credential, it can be shown only if the DeviceUtils check
		// for that support passes.
		if (adResponse.getNuanceCredential() != null) {
			if (DeviceUtils.supportsNuance(context)) {
				canShow = true;
			} else {
				canShow = false;
			}
		}

		
		// Ad code holding the calendar marker also needs calendar support, and a false from the
		// credential check stays false.
		if (adResponse.getCode().contains("/*SDK Calendar ")) {
			if (canShow && DeviceUtils.supportsCalendar(context)) {
				canShow = true;
			} else
				canShow = false;
		}
		return canShow;

	}
	
	public static String readString(InputStream in) throws IOException

	{

	    StringBuilder sb = new StringBuilder();

	    // Decodes as UTF-8 whatever the platform default is, and reads one char at a time through
	    // the buffer until the stream ends.
	    Reader r = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));

	    for (int c; (c = r.read()) != -1;)

	    {

	        sb.append((char) c);

	    }

	    return sb.toString();

	}

}
