/*
 * Limits a file to owner read and write, using POSIX permissions where the file system has them
 * and java.io.File flags otherwise.
 */
package com.torlavex.cs.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

import org.apache.log4j.Logger;

/**
 * Restricts a file to its owner.
 */
public class SecureFile {
	private static final Logger log = Logger.getLogger(SecureFile.class);

	private SecureFile() {
	}

	/**
	 * Only the owner may read and write the file afterwards.
	 */
	public static void secure(String fileName) {
		try {
			Files.setPosixFilePermissions(Paths.get(fileName), PosixFilePermissions.fromString("rw-------"));
		} catch (UnsupportedOperationException e) {
			File file = new File(fileName);
			// Clears the flags for everyone first and then grants the owner; the reverse order
			// would strip the owner too.
			file.setReadable(false, false);
			file.setWritable(false, false);
			file.setReadable(true, true);
			file.setWritable(true, true);
		} catch (IOException e) {
			log.error("Failed to restrict " + fileName + " to its owner: " + e.getMessage());
		}
	}
}
