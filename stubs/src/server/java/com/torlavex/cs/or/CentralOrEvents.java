/*
 * Stand-in for the central server's object registry events of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.or;

public class CentralOrEvents implements OrEvents {
}
