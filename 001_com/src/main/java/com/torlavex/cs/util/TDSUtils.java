/*
 * Reads four attributes of the RDS password policy entry through the TDSClient's derived context.
 * Each attribute that is present becomes an English sentence, and the sentences are joined with
 * spaces and trimmed. The context is closed in finally, and a naming failure is logged and gives
 * null.
 */
package com.torlavex.cs.util;

import com.torlavex.cs.ldap.TDSClient;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

import org.apache.log4j.Logger;

public class TDSUtils {
	private static final Logger log = Logger.getLogger(TDSUtils.class);

	/**
	 * The RDS password policy (the pwdPolicy entry cn=PasswordPolicy,ou=Change) as text for the
	 * user who must change a password; null when the RDS cannot be read.
	 */
	public static String getPasswordPolicy() {
		try {
			DirContext ctx = TDSClient.getInstance().getDerivedContext();
			try {
				Attributes policy = ctx.getAttributes("cn=PasswordPolicy,ou=Change", new String[] { "pwdMinLength", "pwdMaxAge",
						"pwdInHistory", "pwdMaxFailure" });
				StringBuilder text = new StringBuilder();
				append(text, policy.get("pwdMinLength"), "A password has at least %s characters.");
				Attribute maxAge = policy.get("pwdMaxAge");
				if (maxAge != null) {
					// The value is taken as seconds: dividing by 86400 gives whole days, so
					// 7776000 becomes 90 and any remainder is dropped.
					text.append(String.format("A password expires after %d days. ", Long.parseLong((String) maxAge.get()) / 86400));
				}
				append(text, policy.get("pwdInHistory"), "The last %s passwords cannot be used again.");
				append(text, policy.get("pwdMaxFailure"), "The account is locked after %s failed log-ins.");
				return text.toString().trim();
			} finally {
				ctx.close();
			}
		} catch (NamingException e) {
			log.error("Cannot read the RDS password policy: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Puts the attribute's first value in place of %s and adds a separating space, which the
	 * caller trims at the end. An absent attribute adds nothing.
	 */
	private static void append(StringBuilder text, Attribute attribute, String sentence) throws NamingException {
		if (attribute != null) {
			text.append(String.format(sentence, attribute.get())).append(' ');
		}
	}
}
