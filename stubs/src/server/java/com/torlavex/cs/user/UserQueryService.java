/*
 * Stand-in for the user query service of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.user;

public class UserQueryService {
}
