package net.meltavio.aroundcitywizard.core;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 with a 16-character key: the key's UTF-8 bytes, AES/ECB/PKCS5Padding, cipher text as
 * Base64 without line breaks. The server uses the same scheme for request bodies and replies.
 */
public class AesUtils {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * Returns null when encryption fails.
	 */
	public static String aesEncrypt(String key, String plain) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null when the text does not decrypt with the key.
	 */
	public static String aesDecrypt(String key, String cipherText) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			byte[] plain = cipher.doFinal(Base64.decode(cipherText.trim(), Base64.NO_WRAP));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The user/time handshake hands back a fresh code encrypted with the mobile number, right-padded
	 * with '0' to 16 characters. Returns the code, or "" when it does not decrypt.
	 */
	public static String decryptVerifyCode(String cipherText, String mobile) {
		if (TextUtils.isEmpty(cipherText) || mobile == null) {
			return "";
		}
		String code = aesDecrypt(mobileKey(mobile), cipherText);
		return code == null ? "" : code;
	}

	/**
	 * The mobile number as a 16-character key: right-padded with '0', or cut to 16.
	 */
	private static String mobileKey(String mobile) {
		return (mobile + "0000000000000000").substring(0, 16);
	}
}
