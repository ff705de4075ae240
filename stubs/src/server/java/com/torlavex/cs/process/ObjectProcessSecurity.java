/*
 * Stand-in for the object process security of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.process;

public class ObjectProcessSecurity {
}
