package com.torlavex.cs.user;

/**
 * A user's name together with the name shown for the user.
 */
public class DisplayName {
	private final String displayName;
	private final String name;

	public DisplayName(String displayName, String name) {
		this.displayName = displayName;
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getName() {
		return name;
	}

	/**
	 * The shown name in the format: userID gives the user name, FIRSTLAST "First Last" and
	 * LASTFIRST "Last, First". Without a first or last name the one present is used, and
	 * without either the user name.
	 */
	public static String formatDisplayName(String format, String userName, String firstName, String lastName) {
		boolean first = firstName != null && !firstName.isEmpty();
		boolean last = lastName != null && !lastName.isEmpty();
		if ("userID".equals(format) || (!first && !last)) {
			return userName;
		}
		if (!first || !last) {
			return first ? firstName : lastName;
		}
		return "LASTFIRST".equals(format) ? lastName + ", " + firstName : firstName + " " + lastName;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DisplayName && name.equals(((DisplayName) other).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
