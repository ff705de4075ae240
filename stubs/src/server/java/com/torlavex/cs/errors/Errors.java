/*
 * Stand-in for the server's error records of the larger server, which this code only initializes and reads at start-up.
 */
package com.torlavex.cs.errors;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import com.torlavex.cs.errors.ErrorConstants.ErrorComponent;

public class Errors {
	private static final Errors instance = new Errors();
	private final Map<ErrorComponent, List<Object>> errors = new EnumMap<ErrorComponent, List<Object>>(ErrorComponent.class);

	public static Errors getInstance() {
		return instance;
	}

	/**
	 * Starts with no recorded errors.
	 */
	public synchronized void initialize() {
		errors.clear();
		for (ErrorComponent component : ErrorComponent.values()) {
			errors.put(component, new ArrayList<Object>());
		}
	}

	public synchronized List<Object> getErrors(ErrorComponent component) {
		return new ArrayList<Object>(errors.get(component));
	}

	synchronized void remove(Object error) {
		for (List<Object> list : errors.values()) {
			list.remove(error);
		}
	}
}
