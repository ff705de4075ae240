/*
 * Holds static collection helpers and cannot be instantiated.
 */
package com.torlavex.cs.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for generic collections.
 */
public class Generic {
	private Generic() {
	}

	/**
	 * Returns a new, separate ArrayList holding the elements in the collection's iteration order.
	 */
	public static <T> List<T> arrayList(Collection<T> elements) {
		return new ArrayList<T>(elements);
	}
}
