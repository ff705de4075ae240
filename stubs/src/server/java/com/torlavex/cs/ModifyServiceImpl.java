/*
 * Stand-in for the CR modify service of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs;

public class ModifyServiceImpl {
}
