/*
 * Stand-in for the standalone server's task strategy of the larger server, which this code only creates.
 */
package com.torlavex.cs.task;

public class StandaloneTaskStrategy implements TaskStrategy {
}
