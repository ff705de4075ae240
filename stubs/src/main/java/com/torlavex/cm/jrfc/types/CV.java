/*
 * Stand-in for the CM system's object version identifier (cvid).
 */
package com.torlavex.cm.jrfc.types;

import java.io.Serializable;

public class CV implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int cvid;

	public CV(int cvid) {
		this.cvid = cvid;
	}

	public int getCvid() {
		return cvid;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CV && ((CV) other).cvid == cvid;
	}

	@Override
	public int hashCode() {
		return cvid;
	}

	@Override
	public String toString() {
		return String.valueOf(cvid);
	}
}
