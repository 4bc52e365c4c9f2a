package com.bellemex.internal.config;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.bellemex.internal.util.DeviceIdProvider;
import com.bellemex.rpc.device.ConnectionTypes;

import java.util.Locale;

/**
 * The device and app configuration of one ad space: screen, identity, network and app values
 * that go into the requests, read from the platform when asked.
 */
public class AdConfig {

    /**
     * System property that points the SDK at another ad server (for example a server on this
     * machine in tests); read each time a URL is built.
     */
    public static final String SERVER_URL_PROPERTY = "bellemex.server.url";
    private static final String DEFAULT_SERVER_URL = "https://engine.adserver.example";

    private Context context;
    private boolean autoStart;
    /**
     * Regulated mode: ids are sent hashed and location data is left out.
     */
    private boolean regulatedMode;
    private String userAgent;
    private String wifis;
    private String cells;
    private Object advertisingInfo;

    public AdConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Base URL of the ad server, without a trailing slash.
     */
    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setRegulatedMode(boolean regulatedMode) {
        this.regulatedMode = regulatedMode;
    }

    public boolean isRegulatedMode() {
        return regulatedMode;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public String getScreenWidth() {
        return String.valueOf(metrics().widthPixels);
    }

    public String getScreenHeight() {
        return String.valueOf(metrics().heightPixels);
    }

    public int getDefaultWidth() {
        return metrics().widthPixels;
    }

    public int getDefaultHeight() {
        return metrics().heightPixels;
    }

    public int getMaxWidth() {
        return metrics().widthPixels;
    }

    public int getAdWidth() {
        return metrics().widthPixels;
    }

    public int getAdHeight() {
        return metrics().heightPixels;
    }

    /**
     * The status bar height in pixels, 0 when the platform does not name one.
     */
    public int getTopOffset() {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public float getDensity() {
        return metrics().density;
    }

    public float getAdSpaceWidthScale() {
        return metrics().density;
    }

    /**
     * The OpenUDID, as its SHA-1 in regulated mode.
     */
    public String getOpenUdid() {
        return new DeviceIdProvider(context, regulatedMode).getUdid();
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Google Play services advertising id info, when the app bundles Play services. It is
     * fetched once, and cannot be fetched on the main thread.
     */
    private Object advertisingInfo(String method) {
        try {
            if (advertisingInfo == null) {
                advertisingInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                        .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            }
            return advertisingInfo.getClass().getMethod(method).invoke(advertisingInfo);
        } catch (Throwable e) {
            return null;
        }
    }

    public boolean isAdvertisingIdEnabled() {
        return getAdvertisingId() != null;
    }

    public String getAdvertisingId() {
        return (String) advertisingInfo("getId");
    }

    public boolean isDoNotTrack() {
        return Boolean.TRUE.equals(advertisingInfo("isLimitAdTrackingEnabled"));
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceOsPlatform() {
        return "Android";
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceLocale() {
        return Locale.getDefault().toString();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getOperator() {
        TelephonyManager tm = telephony();
        return tm != null ? tm.getNetworkOperatorName() : null;
    }

    public String getCountryCode() {
        TelephonyManager tm = telephony();
        String country = tm != null ? tm.getNetworkCountryIso() : null;
        return country != null && country.length() > 0 ? country : Locale.getDefault().getCountry();
    }

    public String getConnectionType() {
        try {
            return ConnectionTypes.getConnectionType(context);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Reads the last wifi scan as "bssid,level" entries joined by ';'; null when unavailable.
     */
    public void updateWifi() {
        StringBuilder list = new StringBuilder();
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            for (ScanResult result : wifi.getScanResults()) {
                list.append(list.length() > 0 ? ";" : "").append(result.BSSID).append(',').append(result.level);
            }
        } catch (Exception e) {
            // No permission or no wifi: the parameter is left out.
        }
        wifis = list.length() > 0 ? list.toString() : null;
    }

    public String getWifis() {
        return wifis;
    }

    /**
     * Reads the known cells as "cid,lac,dbm" entries joined by ';'; null when unavailable.
     */
    public void updateCells() {
        StringBuilder list = new StringBuilder();
        try {
            for (CellInfo info : telephony().getAllCellInfo()) {
                if (info instanceof CellInfoGsm) {
                    CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
                    appendCell(list, id.getCid(), id.getLac(), ((CellInfoGsm) info).getCellSignalStrength().getDbm());
                } else if (info instanceof CellInfoWcdma) {
                    CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
                    appendCell(list, id.getCid(), id.getLac(), ((CellInfoWcdma) info).getCellSignalStrength().getDbm());
                } else if (info instanceof CellInfoLte) {
                    CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
                    appendCell(list, id.getCi(), id.getTac(), ((CellInfoLte) info).getCellSignalStrength().getDbm());
                }
            }
        } catch (Exception e) {
            // No permission or no telephony: the parameter is left out.
        }
        cells = list.length() > 0 ? list.toString() : null;
    }

    private static void appendCell(StringBuilder list, int cid, int lac, int dbm) {
        list.append(list.length() > 0 ? ";" : "").append(cid).append(',').append(lac).append(',').append(dbm);
    }

    public String getCells() {
        return cells;
    }

    public String getAppId() {
        return context.getPackageName();
    }

    public String getAppVersion() {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null ? version : "";
        } catch (Exception e) {
            return "";
        }
    }

    public String getPlatform() {
        return "android";
    }

    public String getUserAgent() {
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        }
        return userAgent;
    }
}
