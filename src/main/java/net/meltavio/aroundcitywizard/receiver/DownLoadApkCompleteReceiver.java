/*
 * Handles DownloadManager's download-complete broadcast and installs the finished APK when the
 * download is one this app requested. The download id must already be stored under
 * "download_id_acw" in the "app_dat" preferences before the broadcast arrives. When the ids match,
 * the receiver queries that download, resolves its local file path and checks that the status is
 * successful. It then installs the file only if the archive declares this app's package name and
 * carries the same signature set as the installed app.
 */
package net.meltavio.aroundcitywizard.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.meltavio.aroundcitywizard.core.AppUtils;

//broadcastreceiver,downloadmanager监听下载完成
public class DownLoadApkCompleteReceiver extends BroadcastReceiver {

	/**
	 * Instance fields, overwritten by every matching broadcast before they are read.
	 */
	String localUri;
	String apkPath;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			SharedPreferences sharedPreferences = context.getSharedPreferences("app_dat", Context.MODE_PRIVATE);
			long storedDownloadId = sharedPreferences.getLong("download_id_acw", 0);

			// A missing preference reads as 0 and a missing extra as -1, so neither can pass this
			// check.
			if (storedDownloadId > 0 && downloadApkId == storedDownloadId) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadApkId);

				Cursor cursor = downloadManager.query(query);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							apkPath = "";

							// Above M the path is parsed from the local URI, and a null URI leaves
							// apkPath empty so nothing is installed. On older versions the
							// "local_filename" column is read instead.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
								if(localUri!=null)
								apkPath = Uri.parse(localUri).getPath();
							} else {
								apkPath = cursor.getString(cursor.getColumnIndex("local_filename"));
							}

							if (!TextUtils.isEmpty(apkPath)) {
								int statusColumnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
								if (DownloadManager.STATUS_SUCCESSFUL  == cursor.getInt(statusColumnIndex)) {
									File apkFile = new File(apkPath);
									if (isSignedAsThisApp(context, apkFile)) {
										AppUtils.installApk(context, apkFile, false);
									}
								}
							}
						}
					} catch (Exception e) {
						// Any failure in column lookup, parsing or installing is printed and
						// swallowed, and the finally block still closes the cursor.
						e.printStackTrace();
					} finally {
						cursor.close();
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the archive parses, declares this package name and has a non-empty
	 * signature set equal to the installed app's.
	 */
	private static boolean isSignedAsThisApp(Context context, File apkFile) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			// Comparing as sets ignores order and duplicates, so {A,B} matches {B,A}, but {A} does
			// not match {A,B}.
			Set<Signature> archiveSignatures = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
			Set<Signature> installedSignatures = new HashSet<Signature>(Arrays.asList(installedInfo.signatures));
			return archiveSignatures.equals(installedSignatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this package cannot be looked up, the archive is treated as not matching.
			return false;
		}
	}
}
