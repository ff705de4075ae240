/*
 * Stand-in for the object registry's event broadcaster of the larger server, which this code only registers.
 */
package com.torlavex.cs.or;

public interface OrEvents {
}
