/*
 * Encrypts values with AES under the key given at construction and keeps them in files.
 */
package net.meltavio.aroundcitywizard.core;

import android.text.TextUtils;

public class SecureStorage {
	private String storageKey;
	
	public SecureStorage(String key) {
		this.storageKey = key;
	}
	
	public String readValue(String fileName) throws Exception {
		String value = null;
		String encryptedValue = AppUtils.readFileToString(fileName);
		if (encryptedValue != null) {
			value = AesUtils.aesDecrypt(storageKey, encryptedValue);
		}
		return value;
	}
	
	/**
	 * Returns 1 when the value is empty or encryption returns null; otherwise returns the file
	 * write's result.
	 */
	public int writeValue(String value, String fileName) throws Exception {
		
		if (TextUtils.isEmpty(value)) {
			return 1;
		}
		value = AesUtils.aesEncrypt(storageKey, value);
		if (value == null) {
			return 1;
		} else {
			return AppUtils.writeTextFile(fileName, value);
		}
	}
}
