/*
 * Stand-in for the CR process loader of the larger server, which this code only creates and hands on.
 */
package com.torlavex.cs.lifecycle;

public class XmlProcessLoader {
}
