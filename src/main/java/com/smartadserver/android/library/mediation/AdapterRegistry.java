package com.smartadserver.android.library.mediation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Registry that holds the supported adapters classes  
 * Uses factory methods.
 *         
 */
public class AdapterRegistry {
	// Millennial mediation ID
	private static final int MILLENIAL_SDK_ID = 100;
	
	// InMobi mediation ID
	private static final int INMOBI_SDK_ID = 200;
	
	// Facebook mediation ID
	private static final int FACEBOOK_SDK_ID = 300;
	
	// List of supported SDKs for mediation
	private static final int[] sdkIds = { MILLENIAL_SDK_ID, INMOBI_SDK_ID, FACEBOOK_SDK_ID };
	
	// Actually available SDKs for mediation
	private static int[] supportedIds;

	// Static initializer that loads available adapters
	static {
		// This runs once, when the class loads, so the set of available SDKs is fixed for the life
		// of the process.
		loadSupportedAdapters();
	}

	/**
	 * Factory method to get the Class of an adapter 
	 * @param	sdkId	The ID of the SDK used for mediation
	 * @return 	the associated adapter class, or null if not declared in the registry.
	 * */
	public static Class<? extends AdapterInterface> getAdapterClass(int sdkId) {
		Class<? extends AdapterInterface> adapterClass = null;
		// IDs missing from this switch give null. loadSupportedAdapters only passes IDs taken from
		// sdkIds.
		switch (sdkId) {
			case MILLENIAL_SDK_ID:
				adapterClass = MillennialAdapter.class;
				break;
			case INMOBI_SDK_ID:
				adapterClass = InMobiAdapter.class;
				break;
			case FACEBOOK_SDK_ID:
				adapterClass = FacebookAdapter.class;
				break;
		}
		return adapterClass;
	}
	
	/**
	 * Filters in supported adapters (i.e. that are available in the actual environment (physical or emulated)
	 */
	private static void loadSupportedAdapters() {
		// check for supported SDKs
		HashSet<Integer> supportedSdkSet = new HashSet<Integer>();
		for (int i = 0; i < sdkIds.length; i++) {
			int sdkId = sdkIds[i];
			Class <? extends AdapterInterface> adapterClass = getAdapterClass(sdkId);
			try {
				// Each adapter is built with its no-arg constructor. An exception from
				// construction or from the availability check only leaves that ID out, instead of
				// failing class initialisation.
				AdapterInterface adapter = adapterClass.getConstructor().newInstance();
				if (adapter.isSdkAvailable()) {
					supportedSdkSet.add(sdkId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Loading results into final list
		
		Iterator<Integer> it = supportedSdkSet.iterator();
		supportedIds = new int[supportedSdkSet.size()];
		int count = 0;
		while (it.hasNext()) {
			int sdkId = it.next();
			supportedIds[count] = sdkId;
			count++;
		}
		
		// The sort is needed because HashSet iteration order is unspecified, and isSupported
		// relies on a sorted array.
		Arrays.sort(supportedIds);
	}
	
	/**
	 * @return a copy of the array containing the ID of available SDKs for mediation.
	 */
	public static int[] getSupportedIds() {
		// A copy is handed out so callers cannot reorder the shared array and break the binary
		// search in isSupported.
		return supportedIds.clone(); 
	}

	/**
	 * @param	sdkId	The ID of the SDK used for mediation
	 * @return true if the SDK with the given ID is available for mediation, i.e. if the associated adapter class is supported, false otherwise
	 */
	public static boolean isSupported(int sdkId) {
		// The binary search only works because the IDs were sorted once, at load time; callers
		// never see the shared array itself.
		return Arrays.binarySearch(supportedIds, sdkId) >= 0; 
	}
}
