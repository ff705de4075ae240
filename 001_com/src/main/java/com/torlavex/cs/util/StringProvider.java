/*
 * Looks up a localized message text by key, with no parameters, one, two or an array of them to
 * fill in.
 */
package com.torlavex.cs.util;

/**
 * Gives the server's localized message texts.
 */
public interface StringProvider {
	String getResourceString(String resourceKey);

	String getResourceString(String resourceKey, Object msgParam);

	String getResourceString(String resourceKey, Object msgParam1, Object msgParam2);

	String getResourceString(String resourceKey, Object[] msgParams);
}
