package net.meltavio.aroundcitywizard.core;

import android.os.Environment;

import java.io.File;

public class AppConstants {
	/**
	 * Resolved once when the class loads.
	 */
	public static final File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
}
