package com.torlavex.cs.util;

/**
 * Gives the date format of the configuration.
 */
public interface DateFormatProvider {
	String getAccentJavaFormat();
}
