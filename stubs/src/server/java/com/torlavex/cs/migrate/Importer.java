/*
 * Stand-in for the migration importer of the larger server, which this code only creates and hands on.
 */
package com.torlavex.cs.migrate;

public class Importer {
}
