/*
 * Stand-in for the task strategy of the larger server, which this code only hands on.
 */
package com.torlavex.cs.task;

public interface TaskStrategy {
}
