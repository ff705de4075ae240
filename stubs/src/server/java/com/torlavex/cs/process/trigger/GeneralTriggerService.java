/*
 * Stand-in for the general trigger service of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.process.trigger;

public class GeneralTriggerService {
}
