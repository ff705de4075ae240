package com.torlavex.cs.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

/**
 * Keeps the last number that a counter gave; the counter runs on the executor.
 */
public class CountCache<T extends Callable<V>, V> {
	private static final Logger log = Logger.getLogger(CountCache.class);

	private final T counter;
	private final ExecutorService executor;
	private volatile V count;

	public CountCache(T counter, ExecutorService executor) {
		this.counter = counter;
		this.executor = executor;
	}

	/**
	 * Counts again in the background; a failed count keeps the last number.
	 */
	public void updateCache() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					count = counter.call();
				} catch (Exception e) {
					log.error("Counting with " + counter.getClass().getSimpleName() + " failed: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * The last number counted; null until a count is done.
	 */
	public V getCount() {
		return count;
	}
}
