/*
 * Stand-in for the central server's bulletin board of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.internal.services;

public class BulletinBoard {
}
