/*
 * Public Pictures directory as an absolute File, resolved once at class load.
 */
package net.meltavio.aroundcitywizard.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import java.util.HashMap;
import java.util.Map;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.WebUser;

public class AppSession {
	/**
	 * Built during static initialization, before the later static initializers run; currentUser
	 * and currentPost keep the constructor's objects only because they have no initializer of
	 * their own.
	 */
	private static final AppSession instance = new AppSession();
	private String deviceId = "";
	public String payInfo = "";
	public String orderDescription = "";
	public String tradeNo = "";
	public int payType = 0;
	public static boolean useImageCdn = true;
	public static String userFileName = "";
	public static String headerImageFile = "";
	public static String adConfigFile = "";
	public static WebUser currentUser;
	public static PostJson currentPost;
	public static AMapLocation currentLocation = null;
	public static String linkedPostId = "";
	public static String categoryCacheFile = "";
	
	private AppSession() {
		currentUser = new WebUser();
		currentPost = new PostJson();
	}
	
	public static AppSession getInstance() {
		return instance;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	/**
	 * Needs the trimmed token to be longer than three characters: " abc " trims to "abc", length
	 * 3, so that user counts as logged out.
	 */
	public boolean isLoggedIn() {
		if (currentUser != null) {
			String token = currentUser.getToken().trim();
			if (!token.isEmpty() && token.length() > 3) {
				return true;
			}
		}
		return false;
	}
	
	public WebUser loadUser(String key) throws Exception {
		WebUser tmpUser = new WebUser();
		String jsonStr, deviceId = getDeviceId();
		SecureStorage storage = new SecureStorage(deviceId);
		jsonStr = storage.readValue(userFileName);
		// When the file is empty or the JSON does not parse, the new empty user is returned and
		// currentUser is left as it was.
		if (!TextUtils.isEmpty(jsonStr) && tmpUser.readJson(jsonStr)) {
			String headerImage = AppUtils.readFileToString(headerImageFile);
			
			tmpUser.setImgHeader(headerImage);
			currentUser = tmpUser;
		}
		return tmpUser;
	}
	
	public void saveUser(WebUser tmpUser, String key) throws Exception {
		String jsonStr, deviceId = getDeviceId();
		jsonStr = tmpUser.toJson();
		// Empty JSON writes nothing and leaves currentUser unchanged.
		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		SecureStorage storage = new SecureStorage(deviceId);
		storage.writeValue(jsonStr, userFileName);
		AppUtils.writeTextFile(headerImageFile, tmpUser.getImgHeader());
		currentUser = tmpUser;
	}
	
	public String resolveDeviceId(Context context) {
		if (TextUtils.isEmpty(deviceId)) {
			String deviceId = ChannelUtil.readDeviceId(context);
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = AppUtils.createSignature(context);
				if (TextUtils.isEmpty(deviceId)) {
					// A failed signature is not cached, so the next call tries again.
					return "";
				}
				ChannelUtil.saveDeviceId(context, deviceId);
			}
			this.deviceId = deviceId;
			return deviceId;
		} else {
			return this.deviceId;
		}
	}
	
	@SuppressWarnings("unused")
	public void setSessionKey(String key) {
	}
	
	/**
	 * The device and app version, as an order records them: maker, model, Android release and
	 * the app's version name.
	 */
	public String getDeviceInfo(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// the version stays empty
		}
		return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + "; app " + version;
	}

	public Map<String, String> buildRequestParams() {
		Map<String, String> params = new HashMap<>();
		params.put("from", "is_acme_app_client");
		params.put("did", deviceId);
		params.put("model", Build.MODEL);
		params.put("time", String.valueOf(System.currentTimeMillis()));
		return params;
	}
}
