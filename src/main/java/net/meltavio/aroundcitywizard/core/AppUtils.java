package net.meltavio.aroundcitywizard.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static file, cache, object, bitmap, keyboard, phone and download helpers.
 */
public class AppUtils {
	private static final String ISO_TIME = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * A folder under the app's files: on external storage when it is mounted (DownloadManager can
	 * write there), else internal. Created when missing; "" on failure.
	 */
	public static String getFilesDirPath(Context context, String name) {
		File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context.getExternalFilesDir(null) : null;
		return folder(base != null ? base : context.getFilesDir(), name);
	}

	/**
	 * A folder under the app's cache: external when mounted, else internal (the settings screen
	 * measures and clears the same one). Created when missing; "" on failure.
	 */
	public static String getCacheDirPath(Context context, String name) {
		File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context.getExternalCacheDir() : null;
		return folder(base != null ? base : context.getCacheDir(), name);
	}

	private static String folder(File base, String name) {
		if (base == null) {
			return "";
		}
		File dir = new File(base, name);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return "";
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The body of an HTTP GET as text; "" when the request fails or the status is not 200.
	 */
	public static String fetchUrlContent(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return readAll(connection.getInputStream());
		} catch (Exception e) {
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Saves the body of an HTTP GET to filePath, creating its folder. False when the request or
	 * the write fails.
	 */
	public static boolean downloadFile(String url, String filePath) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File file = new File(filePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			new File(path).delete();
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteRecursively(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	/**
	 * Deletes everything inside a folder, and the folder too when deleteFolder is set.
	 */
	public static void deleteContents(String path, boolean deleteFolder) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File folder = new File(path);
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		if (deleteFolder) {
			folder.delete();
		}
	}

	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * Bytes as B, KB, MB or GB with up to two decimals, e.g. 1536 gives "1.5KB".
	 */
	public static String formatFileSize(long size) {
		String[] units = {"B", "KB", "MB", "GB"};
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#.##").format(value) + units[unit];
	}

	/**
	 * The whole file as UTF-8 text; null when it is missing or unreadable.
	 */
	public static String readFileToString(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		try {
			return readAll(new FileInputStream(path));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes the text (null as empty) as UTF-8, creating the folder. Returns 0 on success, 1 on
	 * failure.
	 */
	public static int writeTextFile(String path, String text) {
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
				writer.write(text == null ? "" : text);
			}
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * assets/region.json as one string, line breaks dropped; "" when it can't be read.
	 */
	public static String readRegionJson(Context context) {
		try {
			return readAll(context.getAssets().open("region.json")).replace("\n", "");
		} catch (Exception e) {
			return "";
		}
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		StringBuilder builder = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) > 0) {
				builder.append(buffer, 0, n);
			}
		}
		return builder.toString();
	}

	/**
	 * Reads an object that saveObject wrote; null when the file is missing or unreadable.
	 */
	public static Object loadObject(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes a Serializable object with Java serialization. Returns the path, or "" on failure.
	 */
	public static String saveObject(String path, Object object) {
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
				out.writeObject(object);
			}
			return path;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A name no other call returns, for cache files.
	 */
	public static String generateUniqueName() {
		return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * A new 16-character device id (hex of an MD5 over the Android id, the package and a random
	 * UUID); "" on failure.
	 */
	public static String createSignature(Context context) {
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String seed = androidId + context.getPackageName() + UUID.randomUUID();
			byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.substring(0, 16);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Opens the package installer for the APK (through the FileProvider from Android 7). A caller
	 * that is not an activity passes fromActivity false and the installer starts in a new task.
	 */
	public static void installApk(Context context, File apkFile, boolean fromActivity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apkFile);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		if (!fromActivity) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Decodes a Base64 image; null when the text is empty or not an image.
	 */
	public static Bitmap base64ToBitmap(String base64) {
		if (TextUtils.isEmpty(base64)) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The bitmap as Base64 of a PNG, which keeps the transparent corners of a round avatar.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * JPEG bytes of the bitmap (quality 100), recycling it afterwards when asked.
	 */
	public static byte[] bitmapToJpegBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * The largest centred circle of the bitmap, transparent outside.
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Whether the screen point (raw coordinates) lies inside the view.
	 */
	public static boolean isPointInView(View view, int x, int y) {
		if (view == null) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return x >= location[0] && x < location[0] + view.getWidth()
				&& y >= location[1] && y < location[1] + view.getHeight();
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus != null && manager != null) {
			manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1 and then 3 to 9.
	 */
	public static boolean isValidPhone(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * Drops a leading +86, 0086 or 86 when what follows is a valid mobile number; anything else
	 * comes back as it was.
	 */
	public static String stripChinaCountryCode(String mobile) {
		for (String prefix : new String[]{"+86", "0086", "86"}) {
			if (mobile.startsWith(prefix) && isValidPhone(mobile.substring(prefix.length()))) {
				return mobile.substring(prefix.length());
			}
		}
		return mobile;
	}

	/**
	 * The text of an HTML fragment without its tags and entities.
	 */
	public static String stripHtml(String html) {
		return Html.fromHtml(html == null ? "" : html).toString().trim();
	}

	/**
	 * A WordPress date ("yyyy-MM-dd'T'HH:mm:ss"); null when it does not parse.
	 */
	public static Date parseDate(String date) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		try {
			return new SimpleDateFormat(ISO_TIME, Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Now, in the same form, for the before/after queries.
	 */
	public static String currentIsoTime() {
		return new SimpleDateFormat(ISO_TIME, Locale.US).format(new Date());
	}
}
