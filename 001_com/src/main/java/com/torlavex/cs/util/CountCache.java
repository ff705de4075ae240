package com.torlavex.cs.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class CountCache<T extends Callable<V>, V> {
	public CountCache(T counter, ExecutorService executor) {
	}

	public void updateCache() {
		throw new UnsupportedOperationException("J12");
	}
}
