/*
 * Stand-in for the CM system's router client: the router's address comes from
 * etc/router.adr of the CM home, and the process attribute is kept here.
 */
package com.torlavex.cm.jrfc.router;

import com.torlavex.cm.errorapi.CcmException;

public class CcmRouter {
	private final String address;
	private String processAttribute;

	CcmRouter(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setProcessAttribute(String processAttribute) throws CcmException {
		this.processAttribute = processAttribute;
	}
}
