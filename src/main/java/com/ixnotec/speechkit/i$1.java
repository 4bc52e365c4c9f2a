package com.ixnotec.speechkit;

import unnamed.m;

 final class i$1 implements Runnable {
	private EngineCore val$a;

	i$1(EngineCore core) {
		val$a = core;
	}

	@Override
	public final void run() {
		// Each run builds a fresh object and replaces whatever the field held before.
		val$a.component = new m(val$a.settings);
	}
}
