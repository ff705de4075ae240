/*
 * Stand-in for the ad hoc central server service factory of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.internal.services;

public class AdHocCentralServerServiceFactory {
}
