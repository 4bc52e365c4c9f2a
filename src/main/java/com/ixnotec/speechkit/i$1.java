package com.ixnotec.speechkit;

import unnamed.m;

 final class i$1 implements Runnable {
	private i val$a;

	i$1(i core) {
		val$a = core;
	}

	@Override
	public final void run() {
		// Each run builds a fresh object and replaces whatever the field held before.
		val$a.c = new m(val$a.n);
	}
}
