package com.torlavex.cs.config;

/**
 * An attribute type mirrored between objects ("[MIRRORED_ATTRIBUTE type]").
 */
public class MirroredAttribute extends ConfigEntry {
	MirroredAttribute(String type) {
		super("MIRRORED_ATTRIBUTE", type);
	}
}
