package net.meltavio.aroundcitywizard.core;

import android.content.Context;

/**
 * Keeps the device id that identifies this installation to the server.
 */
public class ChannelUtil {
	private static final String PREFS = "app_dat";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * Returns "" when none is saved.
	 */
	public static String readDeviceId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DEVICE_ID, "");
	}

	public static void saveDeviceId(Context context, String deviceId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_DEVICE_ID, deviceId).apply();
	}
}
