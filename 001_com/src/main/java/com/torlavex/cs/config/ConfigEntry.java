package com.torlavex.cs.config;

import com.torlavex.cs.util.PTUtility;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One named section of a configuration ("[KIND name]"): its key=value settings and, under the
 * key "values", a '|'-separated list of values.
 */
public class ConfigEntry {
	static final String VALUES = "values";

	final String kind;
	final String name;
	final Map<String, String> props = new LinkedHashMap<String, String>();
	final Vector<String> values = new Vector<String>();

	protected ConfigEntry(String kind, String name) {
		this.kind = kind;
		this.name = name;
	}

	public String GetName() {
		return name;
	}

	public int SizeValues() {
		return values.size();
	}

	public String GetValuebyIndex(int index) {
		return values.elementAt(index);
	}

	/**
	 * The list named for the role ("lists.<role>"), else the one for every role ("lists").
	 */
	public String GetLists(String role) {
		String lists = props.get("lists." + role);
		return lists != null ? lists : props.get("lists");
	}

	public String GetFile(String key) {
		return props.get("file." + key);
	}

	public String GetLoadAction() {
		return props.get("load_action");
	}

	public String GetLDAPAlias() {
		return props.get("ldap_alias");
	}

	public boolean GetUseDB() {
		return Boolean.parseBoolean(props.get("use_db"));
	}

	/** the setting key of this entry; null when it has none */
	public String GetValue(String key) {
		return props.get(key);
	}

	protected String get(String key) {
		return props.get(key);
	}

	protected void set(String key, String value) {
		if (VALUES.equals(key)) {
			values.clear();
			values.addAll(PTUtility.parseValues(value, "|"));
		} else {
			props.put(key, value);
		}
	}

	void write(StringBuilder out, String delimiter) {
		out.append('[').append(kind);
		if (name.length() > 0) {
			out.append(' ').append(name);
		}
		out.append(']').append(delimiter);
		for (Map.Entry<String, String> prop : props.entrySet()) {
			out.append(prop.getKey()).append('=').append(prop.getValue()).append(delimiter);
		}
		if (!values.isEmpty()) {
			out.append(VALUES).append('=').append(String.join("|", values)).append(delimiter);
		}
	}
}
