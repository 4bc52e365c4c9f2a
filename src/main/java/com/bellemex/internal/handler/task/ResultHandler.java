/*
 * Base for what is done with a loaded ad response; the constructor gives subclasses the shared
 * TaskContext and its AdRequestManager.
 */
package com.bellemex.internal.handler.task;

import com.bellemex.AdResponse;
import com.bellemex.internal.request.AdRequestManager;

public abstract class ResultHandler {

	protected TaskContext context;
	protected AdRequestManager loader;

	public ResultHandler(TaskContext context) {
		this.context = context;
		loader = context.getLoader();
	}

	public abstract void handle(AdResponse response);
}
