package com.torlavex.cs.config;

/**
 * An attribute defined in the configuration ("[ATTRIBUTE name]").
 */
public class AttributeEntry extends ConfigEntry {
	AttributeEntry(String name) {
		super("ATTRIBUTE", name);
	}
}
