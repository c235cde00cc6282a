/*
 * Keeps the latest device location from the platform LocationManager behind a lazily built
 * singleton. The constructor picks an enabled provider, seeds lastLocation from its last known fix
 * and registers for updates. The listener then overwrites lastLocation on each fix.
 * getLastLocation returns that value, which is null until a fix arrives or when setup stopped
 * early.
 */
package net.meltavio.aroundcitywizard.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.List;

public class LocationHelper {
	private static final String TAG = "ContentValues";

	private Context context;

	private static volatile LocationHelper instance;

	private LocationManager locationManager;
	private String provider;

	private Location lastLocation;

	private LocationHelper(Context context) {
		this.context = context;
		// Setup runs only here, so it is not retried if permission is granted later.
		initLocation();
	}

	/**
	 * Double-checked locking on the volatile field; only the first call's context is kept, later
	 * ones are ignored.
	 */
	public static LocationHelper getInstance(Context context) {
		if (null == instance) {
			synchronized (LocationHelper.class) {
				if (null == instance) {
					instance = new LocationHelper(context);
				}
			}
		}
		return instance;
	}

	@SuppressLint("MissingPermission")
	private void initLocation() {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providerList = locationManager.getProviders(true);
		// Network is preferred over GPS when both are enabled; with neither, no updates are
		// requested.
		if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (providerList.contains(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else {
			return;
		}
		// Setup stops without listening unless fine or coarse location permission is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Location currentLocation = locationManager.getLastKnownLocation(provider);
		if (currentLocation != null) {
			updateLocation(currentLocation);
		}
		// Zero interval and zero distance ask for every update the provider sends; this variant
		// delivers on the calling thread's Looper, so the first getInstance call must come from a
		// thread that has one.
		locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
	}

	private void updateLocation(Location location) {
		lastLocation = location;
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		Log.d(TAG, "纬度：" + latitude + "经度：" + longitude);
	}

	LocationListener locationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}
	};
	
	public Location getLastLocation() {
		return this.lastLocation;
	}
}
