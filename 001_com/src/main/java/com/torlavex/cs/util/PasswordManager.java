/*
 * Encrypts and decrypts password text with AES-GCM under a key that every instance derives
 * identically, so any instance can decrypt what another encrypted. encrypt puts a fresh random
 * 12-byte IV in front of the cipher text; decrypt splits it back off and lets the GCM tag reject
 * altered input. Failures of the crypto calls surface as ChangeRuntimeException.
 */
package com.torlavex.cs.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.torlavex.cs.ChangeRuntimeException;

/**
 * Encrypts the passwords that the server stores in its configuration files (AES-GCM; the text
 * is Base64 of the IV followed by the cipher text).
 */
public class PasswordManager {
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private final SecretKeySpec key;

	public PasswordManager() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					"directory-server-security/stored-passwords".getBytes(StandardCharsets.UTF_8));
			// Keeps the first 16 of the digest's 32 bytes, so the key is AES-128.
			key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (GeneralSecurityException e) {
			throw new ChangeRuntimeException("Password encryption is not available.", e);
		}
	}

	public String encrypt(String password) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// Reusing an IV with one GCM key breaks its secrecy, so each call draws a fresh one.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
			// The layout is 12 IV bytes, then the cipher text with its 16-byte tag: an 8-byte
			// password gives 12 + 8 + 16 = 36 bytes, which is 48 Base64 characters.
			byte[] all = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, all, IV_LENGTH, encrypted.length);
			return Base64.getEncoder().encodeToString(all);
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new ChangeRuntimeException("Failed to encrypt the password.", e);
		}
	}

	/**
	 * Throws ChangeRuntimeException for a value that this class did not encrypt.
	 */
	public String decrypt(String encrypted) {
		try {
			byte[] all = Base64.getDecoder().decode(encrypted);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// Input shorter than 12 bytes fails here and a bad tag fails in doFinal; both, like
			// bad Base64 or null, end as ChangeRuntimeException.
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
			return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new ChangeRuntimeException("Failed to decrypt the password.", e);
		}
	}
}
