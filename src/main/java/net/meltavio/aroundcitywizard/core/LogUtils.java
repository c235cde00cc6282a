/*
 * Sends info, warning and error messages to android.util.Log, under the fixed app tag for the
 * one-argument forms and under the caller's tag for the two-argument ones.
 */
package net.meltavio.aroundcitywizard.core;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log under the app's tag.
 */
public class LogUtils {
	private static final String TAG = "AroundCityWizard";

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void logWarning(String msg) {
		Log.w(TAG, msg);
	}

	public static void logWarning(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}
}
