/*
 * Stand-in for the database event poller of the larger server, which this code only stops at shut-down.
 */
package com.torlavex.cs.session;

public class PeriodicDBEventPoller {
	private static final PeriodicDBEventPoller instance = new PeriodicDBEventPoller();
	private volatile boolean stopped;

	public static PeriodicDBEventPoller getInstance() {
		return instance;
	}

	public void setStopState(boolean stopped) {
		this.stopped = stopped;
	}
}
