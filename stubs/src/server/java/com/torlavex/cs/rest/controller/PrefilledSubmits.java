/*
 * Stand-in for the prefilled submit forms of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.rest.controller;

public class PrefilledSubmits {
}
