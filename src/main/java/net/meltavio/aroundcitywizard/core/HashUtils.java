package net.meltavio.aroundcitywizard.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashUtils {
	/**
	 * SHA-256 of the UTF-8 text as lower-case hex; the server computes the request "sign" the
	 * same way. Returns "" if the digest is unavailable.
	 */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
