package net.meltavio.aroundcitywizard.core;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Map point conversion and friendly route texts.
 */
public class FormatUtils {
	public static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	/**
	 * Seconds as "N小时M分钟", "M分钟" or, under a minute, "1分钟".
	 */
	public static String formatDuration(int seconds) {
		int minutes = Math.max(1, (seconds + 59) / 60);
		if (minutes < 60) {
			return minutes + "分钟";
		}
		int hours = minutes / 60;
		int rest = minutes % 60;
		return rest == 0 ? hours + "小时" : hours + "小时" + rest + "分钟";
	}

	/**
	 * Metres as "N米" under a kilometre, else "X.Y公里".
	 */
	public static String formatDistance(int metres) {
		if (metres < 1000) {
			return metres + "米";
		}
		return String.format(java.util.Locale.US, "%.1f公里", metres / 1000.0);
	}
}
