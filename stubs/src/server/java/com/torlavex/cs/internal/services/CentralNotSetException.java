/*
 * Stand-in for the exception that says no central server is set of the larger server, which this code only catches.
 */
package com.torlavex.cs.internal.services;

public class CentralNotSetException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
