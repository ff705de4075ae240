/*
 * Stand-in for the attachment service of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs;

public class AttachmentService {
}
