package com.torlavex.cs.config;

/**
 * A CM database of the configuration ("[DATABASE path]" with uid, alias and enabled).
 */
public class DatabaseConfigEntry extends ConfigEntry {
	DatabaseConfigEntry(String path) {
		super("DATABASE", path);
	}

	public String getUid() {
		return get("uid");
	}

	public String getAlias() {
		return get("alias");
	}

	public boolean isEnabled() {
		return !"false".equalsIgnoreCase(get("enabled"));
	}

	public void setEnabled(boolean enabled) {
		set("enabled", String.valueOf(enabled));
	}
}
