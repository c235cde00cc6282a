/*
 * Answers connectivity questions from the ConnectivityManager's active network: the instance check
 * accepts any connected or connecting network, and the static check accepts only a fully connected
 * Wi-Fi network.
 */
package net.meltavio.aroundcitywizard.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
	private final Context context;

	public NetworkChecker(Context context) {
		this.context = context;
	}

	/**
	 * True when the active network is connected (or connecting).
	 */
	public boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network, so both checks return false.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
