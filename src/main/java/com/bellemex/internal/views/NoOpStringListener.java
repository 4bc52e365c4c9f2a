package com.bellemex.internal.views;

import com.bellemex.internal.rpc.dispatch.ScriptSink;

// Ignores every string it receives
class NoOpStringListener implements ScriptSink {
	@Override
	public void evaluate(String script) {

	}
}
