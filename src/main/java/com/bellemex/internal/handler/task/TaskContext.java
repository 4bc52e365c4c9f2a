/*
 * Bundles what the ad tasks share: the request manager, Android context and config passed in, plus
 * one ItemPool and one AssetCache created here. The getters return these same instances. Every
 * task and handler built from one TaskContext therefore shares the same timer pool and media
 * cache.
 */
package com.bellemex.internal.handler.task;

import android.content.Context;

import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.request.AdRequestManager;
import com.bellemex.internal.request.AssetCache;
import com.bellemex.internal.request.ItemPool;

public class TaskContext {

	private AdRequestManager loader;
	private Context context;
	private AdConfig config;
	private ItemPool timerPool;
	private AssetCache mediaCache;

	public TaskContext(AdRequestManager loader, Context context, AdConfig config) {
		this.loader = loader;
		this.context = context;
		this.config = config;
		timerPool = new ItemPool();
		mediaCache = new AssetCache(context, config);
	}

	public AdRequestManager getLoader() {
		return loader;
	}

	public Context getContext() {
		return context;
	}

	public AdConfig getConfig() {
		return config;
	}

	public ItemPool getTimerPool() {
		return timerPool;
	}

	public AssetCache getMediaCache() {
		return mediaCache;
	}

}
