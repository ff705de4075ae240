/*
 * Stand-in for the task tokens of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.user;

public class TaskTokens {
}
