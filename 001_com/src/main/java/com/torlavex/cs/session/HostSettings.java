package com.torlavex.cs.session;

import com.torlavex.cs.config.ConfigEntry;

/**
 * A CM host of the configuration ("[HOST name]"); enabled is "true" or "false".
 */
public class HostSettings extends ConfigEntry {
	public HostSettings(String name) {
		super("HOST", name);
	}

	public String getEnabled() {
		return get("enabled");
	}

	public void setEnabled(String enabled) {
		set("enabled", enabled);
	}
}
