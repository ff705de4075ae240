/*
 * Stand-in for the object registry events of a server without a cluster of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.or;

public class NullOrEvents implements OrEvents {
}
