/*
 * Stand-in for the cluster information of a central or remote server of the larger server, which this code only reads.
 */
package com.torlavex.cs.internal.services.types;

public class ClusterInfo {
	private final String clusterGuid;
	private final String centralServerName;

	public ClusterInfo(String clusterGuid, String centralServerName) {
		this.clusterGuid = clusterGuid;
		this.centralServerName = centralServerName;
	}

	public String getClusterGuid() {
		return clusterGuid;
	}

	public String getCentralServerName() {
		return centralServerName;
	}
}
