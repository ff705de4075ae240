/*
 * Stand-in for the factory of connections to remote servers of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.internal.services;

public class RemoteServerServiceFactory {
}
