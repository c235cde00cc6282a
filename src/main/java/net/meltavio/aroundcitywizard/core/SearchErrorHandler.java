/*
 * Maps AMap search error codes to short Chinese toast messages and shows them briefly. showError
 * is the only entry point, and the private lookup groups related codes onto one text.
 */
package net.meltavio.aroundcitywizard.core;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

/**
 * Tells the user why an AMap route or place search failed.
 */
public class SearchErrorHandler {
	public static void showError(Context context, int errorCode) {
		Toast.makeText(context, message(errorCode), Toast.LENGTH_SHORT).show();
	}

	private static String message(int errorCode) {
		switch (errorCode) {
			case AMapException.CODE_AMAP_CLIENT_SOCKET_TIMEOUT_EXCEPTION:
				return "网络连接超时，请稍后重试";
			case AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION:
			case AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION:
			case AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION:
				return "网络异常，请检查网络连接";
			case AMapException.CODE_AMAP_INVALID_USER_KEY:
				return "地图服务鉴权失败";
			case AMapException.CODE_AMAP_ROUTE_FAIL:
			case AMapException.CODE_AMAP_OVER_DIRECTION_RANGE:
				return "起点或终点附近找不到路线";
			// Any code not listed, success codes included, falls through to a generic text that
			// ends with the raw code.
			default:
				return "搜索失败，错误码: " + errorCode;
		}
	}
}
