/*
 * Handles a preloaded ad response: it queues the response, tries to cache its media, then reports
 * one of three cache statuses to the manager.
 */
package com.bellemex.internal.handler.task;

import android.content.Context;

import com.bellemex.AdResponse;
import com.bellemex.adspace.state.CacheStatus;
import com.bellemex.exception.ErrorCode;
import com.bellemex.exception.WSException;
import com.bellemex.internal.request.AssetCache;
import com.bellemex.internal.util.SdkUtils;

public class MediaCacheHandler extends ResultHandler {

	private AssetCache mediaCache;

	private Context appContext;

	public MediaCacheHandler(TaskContext context) {
		super(context);
		mediaCache = context.getMediaCache();
		appContext = context.getContext();
	}

	@Override
	public void handle(AdResponse response) {
		try {
			// The response is queued before any caching, so it stays queued even when caching
			// fails or throws.
			loader.getAdQueue().enqueue(response);
			if (response.hasContentObject()) {
				if (!mediaCache.hasEntry(response)) {
					// The && stops early, so addEntry is not tried when external storage is
					// unavailable; either failure reports MEDIA_NOT_CACHED.
					if (SdkUtils.isExternalCacheAvailable(appContext) && mediaCache.addEntry(response)) {
						mediaCache.preloadAssets(response);
						loader.notifyAdEvent(CacheStatus.MEDIA_CACHED);
					} else {
						loader.notifyAdEvent(CacheStatus.MEDIA_NOT_CACHED);
					}
				} else {
					loader.notifyAdEvent(CacheStatus.MEDIA_CACHED);
				}
			} else {
				loader.notifyAdEvent(CacheStatus.NO_MEDIA);
			}
		} catch (WSException exception) {
			loader.handleException(exception);
		} catch (Exception exception) {
			loader.handleError(ErrorCode.SDK_ERROR, exception.getMessage(), exception);
		}
	}

}
