package com.torlavex.cs.util.date;

import java.text.SimpleDateFormat;

/**
 * The server's date format, with the same patterns as SimpleDateFormat.
 */
public class CsDateFormat extends SimpleDateFormat {
	private static final long serialVersionUID = 1L;

	public CsDateFormat(String pattern) {
		super(pattern);
	}
}
