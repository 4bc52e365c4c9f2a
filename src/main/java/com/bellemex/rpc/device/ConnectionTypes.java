/*
 * Maps the active network reported by ConnectivityManager to a short lowercase label. Wifi,
 * ethernet, wimax and bluetooth map directly, while the mobile types are labelled by their radio
 * subtype through getMobileNetworkType. Any case with no mapping, including having no active
 * network at all, yields "undetermined". Every member is static, and nothing is cached between
 * calls.
 */
package com.bellemex.rpc.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionTypes {

    /**
     * Labels returned by getConnectionType; each mobile one stands for the TelephonyManager
     * subtype it is mapped from, for example NETWORK_TYPE_EVDO_0 gives "cdmaevdorev0".
     */
    public static final String CONNECTION_TYPE_WIFI = "wifi";
    public static final String CONNECTION_TYPE_WIMAX = "wimax";
    public static final String CONNECTION_TYPE_BLUETOOTH = "bluetooth";
    public static final String CONNECTION_TYPE_ETHERNET = "ethernet";
    public static final String CONNECTION_TYPE_MOBILE_CDMA = "cdma";
    public static final String CONNECTION_TYPE_MOBILE_1xRTT = "cdma1xrtt";
    public static final String CONNECTION_TYPE_MOBILE_EDGE = "edge";
    public static final String CONNECTION_TYPE_MOBILE_EHRPD = "ehrpd";
    public static final String CONNECTION_TYPE_MOBILE_GPRS = "gprs";
    public static final String CONNECTION_TYPE_MOBILE_EVDO_A = "cdmaevdoreva";
    public static final String CONNECTION_TYPE_MOBILE_EVDO_0 = "cdmaevdorev0";
    public static final String CONNECTION_TYPE_MOBILE_EVDO_B = "cdmaevdorevb";
    public static final String CONNECTION_TYPE_MOBILE_HSDPA = "hsdpa";
    public static final String CONNECTION_TYPE_MOBILE_HSUPA = "hsupa";
    public static final String CONNECTION_TYPE_MOBILE_HSPAP = "hspap";
    public static final String CONNECTION_TYPE_MOBILE_HSPA = "hspa";
    public static final String CONNECTION_TYPE_MOBILE_LTE = "lte";
    public static final String CONNECTION_TYPE_MOBILE_IDEN = "iden";
    public static final String CONNECTION_TYPE_MOBILE_UMTS = "umts";

    /**
     * The Context must be able to supply the connectivity service. For example, an active
     * TYPE_MOBILE_HIPRI network with subtype NETWORK_TYPE_HSPAP returns "hspap", and TYPE_WIFI
     * returns "wifi". A type with no case, such as TYPE_VPN, keeps "undetermined".
     */
    public static String getConnectionType(Context c) {
        NetworkInfo active = getActiveNetworkInfo(c);
        String type = "undetermined";
        if (active != null) {
            int networkType = active.getType();

            switch (networkType) {
                // All five mobile types share one branch, so only the subtype decides the label.
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    type = getMobileNetworkType(active.getSubtype());
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    type = CONNECTION_TYPE_WIFI;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    type = CONNECTION_TYPE_ETHERNET;
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    type = CONNECTION_TYPE_WIMAX;
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    type = CONNECTION_TYPE_BLUETOOTH;
                    break;
            }
        }

        return type;
    }

    /**
     * Returns null when no network is active, which getConnectionType reports as undetermined;
     * reading it needs the ACCESS_NETWORK_STATE permission.
     */
    private static NetworkInfo getActiveNetworkInfo(Context c) {
        ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }


    /**
     * A subtype without a case, such as NETWORK_TYPE_UNKNOWN, returns "undetermined", the same
     * value getConnectionType uses for no network, so the two outcomes look alike to callers.
     */
    private static String getMobileNetworkType(int subtype) {
        String cur = "undetermined";
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                cur = CONNECTION_TYPE_MOBILE_HSDPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                cur = CONNECTION_TYPE_MOBILE_HSUPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                cur = CONNECTION_TYPE_MOBILE_HSPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                cur = CONNECTION_TYPE_MOBILE_HSPAP;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                cur = CONNECTION_TYPE_MOBILE_LTE;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                cur = CONNECTION_TYPE_MOBILE_EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                cur = CONNECTION_TYPE_MOBILE_CDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                cur = CONNECTION_TYPE_MOBILE_EVDO_0;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                cur = CONNECTION_TYPE_MOBILE_EVDO_A;
                break;

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                cur = CONNECTION_TYPE_MOBILE_1xRTT;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                cur = CONNECTION_TYPE_MOBILE_EVDO_B;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                cur = CONNECTION_TYPE_MOBILE_IDEN;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                cur = CONNECTION_TYPE_MOBILE_EHRPD;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                cur = CONNECTION_TYPE_MOBILE_GPRS;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                cur = CONNECTION_TYPE_MOBILE_UMTS;
                break;
        }

        return cur;
    }
}
