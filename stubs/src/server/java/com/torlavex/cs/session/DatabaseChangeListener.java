/*
 * Stand-in for the listener of database changes of the larger server, which this code only creates.
 */
package com.torlavex.cs.session;

public class DatabaseChangeListener {
}
