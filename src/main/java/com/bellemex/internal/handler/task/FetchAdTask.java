/*
 * Fetches one ad on a worker thread and delivers it on the UI thread. fetchAd prefers a valid ad
 * that AdSelector takes from the manager's queue, and asks AdRequestManager to load the ad space
 * only when the selector yields null. showAd then hands the response, the request timer and a
 * ShowAdHandler to the manager's handleResponse, unless the task was cancelled.
 */
package com.bellemex.internal.handler.task;

import android.os.AsyncTask;

import com.bellemex.AdResponse;
import com.bellemex.adspace.control.AdSelector;
import com.bellemex.internal.model.RequestTimer;
import com.bellemex.internal.request.AdRequestManager;
import com.bellemex.internal.request.ItemPool;

public class FetchAdTask extends AsyncTask<Void, Void, AdResponse> {

	/**
	 * Set only when a network load happens; it stays null when the ad came from the queue.
	 */
	RequestTimer request;
	private AdRequestManager loader;
	private ItemPool timerPool;
	private AdSelector selector;
	private ResultHandler showHandler;

	public FetchAdTask(TaskContext context) {
		loader = context.getLoader();
		timerPool = context.getTimerPool();
		selector = new AdSelector(loader.getAdQueue());
		showHandler = new ShowAdHandler(context);
	}

	@Override
	protected void onPostExecute(AdResponse response) {
		showAd(response);
	}

	@Override
	protected AdResponse doInBackground(Void... params) {
		return fetchAd(params);
	}

	protected AdResponse fetchAd(Void... params) {
		AdResponse response = selector.nextValid();
		if (response == null) {
			request = timerPool.createItem();
			response = loader.loadAdSpace(request);
		}
		return response;
	}

	protected void showAd(AdResponse response) {
		if (!isCancelled()) {
			loader.handleResponse(showHandler, response, request);
		}
	}

}
