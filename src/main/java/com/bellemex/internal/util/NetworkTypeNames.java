/*
 * Turns the mobile network type reported by the telephony service into a short readable name such
 * as "LTE" or "HSPA+". A type with no case here, or any exception while reading it, leaves the
 * default "Unknown".
 */
package com.bellemex.internal.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkTypeNames
{
	public static String getNetworkTypeName(Context context)
	{
		// Kept when no case matches or when the lookup throws.
		String networkTypeText = "Unknown";
		try
		{
			// getSystemService can return null on a device without telephony; the exception that
			// follows is swallowed below.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = telephonyManager.getNetworkType();
			// The switch has no default, so the unknown type and any type not listed fall through
			// with the text unchanged.
			switch (networkType)
			{
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					networkTypeText = "1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					networkTypeText = "CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					networkTypeText = "EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					networkTypeText = "EVDO rev. 0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					networkTypeText = "EVDO rev. A";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					networkTypeText = "GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					networkTypeText = "HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					networkTypeText = "HSPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					networkTypeText = "HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					networkTypeText = "UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					networkTypeText = "iDen";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					networkTypeText = "EVDO rev. B";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkTypeText = "LTE";
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					networkTypeText = "eHRPD";
					break;
				// HSPAP is shown as "HSPA+" rather than under its constant's name.
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					networkTypeText = "HSPA+";
					break;
			}
		}
		catch (Exception e)
		{

		}
		return networkTypeText;
	}
}
