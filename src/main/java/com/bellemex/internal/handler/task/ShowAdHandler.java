/*
 * Puts a response into the ad queue, then refreshes the ad space, in that order.
 */
package com.bellemex.internal.handler.task;

import com.bellemex.AdResponse;

public class ShowAdHandler extends ResultHandler {

	public ShowAdHandler(TaskContext context) {
		super(context);
	}

	@Override
	public void handle(AdResponse response) {
		loader.getAdQueue().enqueue(response);
		loader.refreshAdSpace();
	}

}
