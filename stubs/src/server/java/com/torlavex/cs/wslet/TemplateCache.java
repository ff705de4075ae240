/*
 * Stand-in for the cache of attribute controls of the larger server, which this code only creates and clears.
 */
package com.torlavex.cs.wslet;

public class TemplateCache {
	public void clear() {
	}
}
