/*
 * Stand-in for the error constants of the larger server, which this code only reads.
 */
package com.torlavex.cs.errors;

public class ErrorConstants {
	public enum ErrorComponent {
		DATABASE, HOST
	}
}
