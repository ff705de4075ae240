/*
 * Stand-in for the object registrars of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.or;

public class ObjectRegistrars {
}
