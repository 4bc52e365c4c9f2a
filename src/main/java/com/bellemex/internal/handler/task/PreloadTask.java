/*
 * Loads one ad in the background to fill the ad queue, but only when the queue has nothing
 * pending; otherwise it reports a QueueOverflowException to the manager. Unlike FetchAdTask, it
 * passes the response to handleResponse with a MediaCacheHandler on the worker thread itself. That
 * step is skipped if the task was cancelled during the load.
 */
package com.bellemex.internal.handler.task;

import android.os.AsyncTask;

import com.bellemex.exception.QueueOverflowException;
import com.bellemex.AdResponse;
import com.bellemex.internal.model.RequestTimer;
import com.bellemex.internal.request.AdRequestManager;

public class PreloadTask extends AsyncTask<Void, Void, Void> {

	private TaskContext context;
	private final AdRequestManager loader;
	private final MediaCacheHandler cacheHandler;

	public PreloadTask(TaskContext context) {
		this.context = context;
		loader = context.getLoader();
		cacheHandler = new MediaCacheHandler(context);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (!loader.getAdQueue().hasPending()) {
			RequestTimer request = context.getTimerPool().createItem();
			AdResponse response = loader.loadAdSpace(request);
			if (!isCancelled()) {
				loader.handleResponse(cacheHandler, response, request);
			}
		} else {
			loader.handleException(new QueueOverflowException());
		}
		return null;
	}
}
