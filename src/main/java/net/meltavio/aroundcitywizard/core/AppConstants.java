package net.meltavio.aroundcitywizard.core;

import android.os.Environment;

import com.amap.api.maps.model.LatLng;

import java.io.File;

public class AppConstants {
	// Sample city coordinates; the objects are created but not kept
	static {
		new LatLng(39.90403,116.407525);
		new LatLng(39.983456,116.315495);
		new LatLng(31.238068,121.501654);
		new LatLng(39.989614,116.481763);
		new LatLng(30.679879,104.064855);
		new LatLng(34.341568,108.940174);
		new LatLng(34.7466,113.625367);
	}
	/**
	 * Resolved once when the class loads.
	 */
	public static final File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
}
