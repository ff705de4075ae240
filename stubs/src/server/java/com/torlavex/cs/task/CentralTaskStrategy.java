/*
 * Stand-in for the central server's task strategy of the larger server, which this code only creates.
 */
package com.torlavex.cs.task;

public class CentralTaskStrategy implements TaskStrategy {
}
