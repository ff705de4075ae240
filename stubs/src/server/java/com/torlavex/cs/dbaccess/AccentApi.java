/*
 * Stand-in for the Accent database API of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.dbaccess;

public class AccentApi {
}
