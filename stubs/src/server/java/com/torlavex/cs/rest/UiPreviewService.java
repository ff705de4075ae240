/*
 * Stand-in for the UI preview service of the larger server, which this code only loads, registers and reloads.
 */
package com.torlavex.cs.rest;

public class UiPreviewService {
	public static UiPreviewService load() {
		return new UiPreviewService();
	}

	public void reload() {
	}
}
