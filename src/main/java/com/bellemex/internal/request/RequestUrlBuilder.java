/*
 * Builds the ad request URL in two parts. A cached base holds the server path plus device and
 * identity parameters, and is reused until setSessionId clears it. Wifi and cell data, location,
 * disabled capabilities, ad space width, one performance record and caller parameters are appended
 * fresh on each buildUrl call. Regulated mode is read from the settings on each build. It moves
 * the open UDID and Android ID to their .sha1 parameter names, hashing the Android ID here, and
 * leaves out location and network identity data.
 */
package com.bellemex.internal.request;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.bellemex.internal.device.DeviceUtils;
import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.model.RequestTimer;
import com.bellemex.internal.util.Sha1Hasher;
import com.bellemex.internal.util.StringUtils;
import com.bellemex.internal.util.SdkUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RequestUrlBuilder {

    public static final String URL_PARAMETER_SCREEN_WIDTH = "screenWidthPx";
    public static final String URL_PARAMETER_SCREEN_HEIGHT = "screenHeightPx";
    public static final String URL_PARAMETER_OPAERATOR = "operator";
    public static final String URL_PARAMETER_COORDINATES = "coordinates";
    public static final String URL_PARAMETER_DEVICE_VERSION = "deviceVersion";
    public static final String URL_PARAMETER_CELLID = "cellid";
    public static final String URL_PARAMETER_CELLLAC = "celllac";
    public static final String URL_PARAMETER_CELLPSC = "cellpsc";
    public static final String URL_PARAMETER_NEIGHBOUR_CELLS = "ncells";
    public static final String URL_PARAMETER_SID = "sid";
    public static final String URL_PARAMETER_VER = "ver";
    public static final String URL_PARAMETER_OPEN_UDID = "openUdid";
    public static final String URL_PARAMETER_SSID = "ssid";
    public static final String URL_PARAMETER_BSSID = "bssid";
    public static final String URL_PARAMETER_NEIGHBOUR_WIFIS = "nwifis";
    public static final String URL_PARAMETER_DEVICE_MODEL = "deviceModel";
    public static final String URL_PARAMETER_PLATFROM_DEVICE_ID = "androidId";
    public static final String URL_PARAMETER_DEVICE_LOCALE = "deviceLocale";
    public static final String URL_PARAMETER_ADVERTISING_ID = "androidIdfa";
    public static final String URL_PARAMETER_OPEN_UDID_REGULATED_MODE = "openUdid.sha1";
    public static final String URL_PARAMETER_PLATFROM_DEVICE_ID_REGULATED_MODE = "androidId.sha1";
    public static final String URL_PARAMETER_PERFORMANCE_REQUEST_ID = "perf_reqid";
    public static final String URL_PARAMETER_PERFORMANCE_MEASUREMENT = "perf_ms";
    public static final String URL_PARAMETER_PERFORMANCE_STATUS = "perf_status";
    public static final String URL_PARAMETER_DISABLED_DEVICE_CAPABILITIES = "ddc";
    public static final String URL_PARAMETER_DEVICE_MANUFACTURER = "deviceManufacturer";
    public static final String URL_PARAMETER_DEVICE_OS_PLATFORM = "deviceOsPlatform";
    public static final String URL_PARAMETER_CONNECTION_TYPE = "connectionType";
    public static final String URL_PARAMETER_COUNTRY_CODE = "countryCode";
    public static final String URL_PARAMETER_DNT = "dnt";
    public static final String URL_PARAMETER_ADSPACE_WIDTH = "adSpaceWidth";
    public static final String URL_PARAMETER_ADSPACE_WIDTH_SCALE_FACTOR = "adSpaceWidthScale";

    private static final String URL_PATH = "map/engine/sdk";

    /**
     * Pool of request timers; each build reports at most one of them through
     * appendPerformanceParams.
     */
    private final ItemPool performanceInfo;
    private final AdConfig settings;
    /**
     * Sent with every request, and stays 0 until setAdSpaceWidth is called.
     */
    private int adSpaceWidth = 0;
    private WifiCellParams identityParams;
    private boolean regulatedMode;
    private String sessionId;
    private Location location = null;
    /**
     * Created by the first addParameter call, so getParameters returns null before then.
     */
    private Map<String, String> parameters;
    /**
     * Starts empty, so the first buildUrl builds it; setSessionId sets it to null to force a
     * rebuild.
     */
    private String baseUrl = "";

    public RequestUrlBuilder(ItemPool performanceInfo, AdConfig settings, String sessionId) {
        this.performanceInfo = performanceInfo;
        this.settings = settings;
        this.sessionId = sessionId;
        this.identityParams = new WifiCellParams(settings);
    }

    /**
     * Stores the pair only for a non-blank key that SdkUtils does not report as known, and returns
     * whether it was stored; a repeated key replaces its earlier value.
     */
    public boolean addParameter(String key, String value) {
        if (parameters == null) {
            parameters = new HashMap<String, String>();
        }
        boolean result = false;
        if (!StringUtils.isBlank(key) && !SdkUtils.isKnownParameter(key)) {
            parameters.put(key, value);
            result = true;
        }
        return result;
    }

    public Map<String, String> getParameters() {
        // Returns the internal map itself, so changes made through it appear in later URLs.
        return parameters;
    }

    public void clearParameters() {
        if (parameters != null) {
            parameters.clear();
        }
    }

    public String buildUrl(Context context) {
        // Read on every build, but the cached base URL keeps the identifiers it was built with
        // until setSessionId clears it.
        regulatedMode = settings.isRegulatedMode();
        if (baseUrl == null || baseUrl.trim().length() < 1) {
            baseUrl = buildBaseUrl();
        }
        Uri.Builder b = Uri.parse(baseUrl).buildUpon();
        appendContextParams(b, context);
        // Caller parameters go last, after the SDK's own, and HashMap iteration gives them no
        // fixed order.
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                b.appendQueryParameter(key, parameters.get(key));
            }
        }
        return b.build().toString();
    }

    private String buildBaseUrl() {
        Uri.Builder b = Uri.parse(AdConfig.getServerUrl()).buildUpon().appendEncodedPath(URL_PATH);
        // In regulated mode the open UDID is sent under openUdid.sha1, with the value exactly as
        // the settings return it.
        appendIfPresent(b, regulatedMode ? URL_PARAMETER_OPEN_UDID_REGULATED_MODE : URL_PARAMETER_OPEN_UDID, settings.getOpenUdid());
        appendIfPresent(b, URL_PARAMETER_SID, sessionId);
        appendIfPresent(b, URL_PARAMETER_VER, "4.6.1");
        appendIfPresent(b, URL_PARAMETER_SCREEN_WIDTH, settings.getScreenWidth());
        appendIfPresent(b, URL_PARAMETER_SCREEN_HEIGHT, settings.getScreenHeight());
        appendIfPresent(b, URL_PARAMETER_DEVICE_MANUFACTURER, settings.getDeviceManufacturer());
        appendIfPresent(b, URL_PARAMETER_DEVICE_OS_PLATFORM, settings.getDeviceOsPlatform());
        appendIfPresent(b, URL_PARAMETER_OPAERATOR, settings.getOperator());
        appendIfPresent(b, URL_PARAMETER_COUNTRY_CODE, settings.getCountryCode());
        appendIfPresent(b, URL_PARAMETER_DEVICE_MODEL, settings.getDeviceModel());
        appendIfPresent(b, URL_PARAMETER_DEVICE_VERSION, settings.getDeviceVersion());
        appendIfPresent(b, URL_PARAMETER_DEVICE_LOCALE, settings.getDeviceLocale());
        appendIfPresent(b, URL_PARAMETER_CONNECTION_TYPE, settings.getConnectionType());
        // At most one device identifier is sent. With the advertising ID disabled it is the
        // Android ID, SHA-1 hashed in regulated mode. Otherwise it is the advertising ID, sent
        // with a dnt flag of true or false.
        if (!settings.isAdvertisingIdEnabled()) {
            if (!StringUtils.isBlank(settings.getAndroidId())) {
                if (regulatedMode) {
                    appendIfPresent(b, URL_PARAMETER_PLATFROM_DEVICE_ID_REGULATED_MODE, Sha1Hasher.hash(settings.getAndroidId()));
                } else {
                    appendIfPresent(b, URL_PARAMETER_PLATFROM_DEVICE_ID, settings.getAndroidId());
                }
            }
        } else {
            appendIfPresent(b, URL_PARAMETER_ADVERTISING_ID, settings.getAdvertisingId());
            appendIfPresent(b, URL_PARAMETER_DNT, (settings.isDoNotTrack() ? "true" : "false"));
        }
        return b.build().toString();
    }

    public void setSessionId(String sessionId) {
        // Clearing the cache makes the next buildUrl rebuild the base with this sid.
        this.baseUrl = null;
        this.sessionId = sessionId;
    }

    /**
     * Blank values add no parameter at all.
     */
    private void appendIfPresent(Uri.Builder builder, String param, String value) {
        if (!StringUtils.isBlank(value)) {
            builder.appendQueryParameter(param, value);
        }
    }

    private void appendContextParams(Uri.Builder builder, Context context) {
        // Regulated mode leaves out wifi and cell identity and coordinates; the parameters below
        // are added in both modes.
        if (!regulatedMode) {
            if (builder != null) {
                identityParams.appendParams(builder);
                if (location != null) {
                    builder.appendQueryParameter(URL_PARAMETER_COORDINATES, formatCoordinates(location));
                }
            }
        }
        String disabledCapabilities = DeviceUtils.getDisabledDeviceCapabilities(context);
        // ddc is sent only when the returned string is non-empty.
        if (!(disabledCapabilities.equalsIgnoreCase(""))) {
            builder.appendQueryParameter(URL_PARAMETER_DISABLED_DEVICE_CAPABILITIES, disabledCapabilities);
        }
        // Width and scale are always appended, which ensures the query that
        // AdRequestManager.encodeUrlQuery splits on.
        builder.appendQueryParameter(URL_PARAMETER_ADSPACE_WIDTH, "" + adSpaceWidth);
        builder.appendQueryParameter(URL_PARAMETER_ADSPACE_WIDTH_SCALE_FACTOR, "" + settings.getAdSpaceWidthScale());
        appendPerformanceParams(builder);
    }

    private void appendPerformanceParams(Uri.Builder b) {
        // At most one timer record is reported per URL: its duration only when positive, its
        // request id only when set, and its status whenever a record is taken.
        RequestTimer performanceRecord = performanceInfo.takeReady();
        if (performanceRecord != null) {
            if (performanceRecord.getDuration() > 0) {
                b.appendQueryParameter(URL_PARAMETER_PERFORMANCE_MEASUREMENT, String.valueOf(performanceRecord.getDuration()));
            }
            if (!StringUtils.isBlank(performanceRecord.getName())) {
                b.appendQueryParameter(URL_PARAMETER_PERFORMANCE_REQUEST_ID, performanceRecord.getName());
            }
            b.appendQueryParameter(URL_PARAMETER_PERFORMANCE_STATUS, performanceRecord.getStatus().toString());
        }
    }

    private String formatCoordinates(Location location) {
        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale, and %f
        // prints six decimals: latitude 1.5, longitude -2.25 and accuracy 10 become
        // 1.500000,-2.250000,10.000000.
        return String.format(Locale.ENGLISH, "%f,%f,%f", location.getLatitude(), location.getLongitude(), location.getAccuracy());
    }

    public void setLocation(Location location) {
        // Takes effect on the next buildUrl, since coordinates are appended on each request rather
        // than cached in the base URL.
        this.location = location;
    }

    public void setAdSpaceWidth(int adSpaceWidth) {
        this.adSpaceWidth = adSpaceWidth;
    }
}
