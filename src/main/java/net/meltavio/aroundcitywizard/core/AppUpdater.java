/*
 * Checks a server for a newer build of this app, downloads and verifies the APK, and offers to
 * install it. It also keeps a splash image and its ad link in step with what the server sends.
 * checkUpdate starts a version request whose result sets the remote version, size, URL and force
 * flag; a newer version leads either to a prompt and a progress dialog, or, in silent mode,
 * straight to a background download. A worker thread writes the file and reports through a Handler
 * with message codes 1 (progress), 2 (finished) and 5 (failed). On code 2 the file's size and
 * signing certificates are checked before installing.
 */
package net.meltavio.aroundcitywizard.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import net.meltavio.aroundcitywizard.Bean.UpdateInfo;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;

public class AppUpdater {

    /**
     * Context for preferences, the package manager, dialogs, toasts and runOnUiThread; every
     * method here uses it.
     */
    private Activity       activity;
    private AlertDialog    updateDialog;
    /**
     * Set only by showDownloadDialog, so message 1 touches it only when not silent.
     */
    private ProgressBar    progressBar;
    private String         updateMessage         = "新版本已经发布，赶快下载安装体验吧！";
    private String         apkPath;
    /**
     * Set to the fixed default in checkVersion, then replaced by the server's URL when the check
     * returns "ok".
     */
    private String         downloadUrl           = "";
    /**
     * Byte size reported by the server, 0 until a check succeeds; both reusing an existing file
     * and accepting a finished download require the file length to equal it.
     */
    private long           apkSize               = 0;
    /**
     * Set by the cancel button on the UI thread and read by the download loop after each chunk.
     */
    private boolean        cancelled             = false;
    /**
     * Stays 99999 if the package lookup fails, so only a remote version code above 99999 then
     * counts as newer.
     */
    private int            currentVersionCode    = 99999;
    /**
     * -1 until a successful check parses the server's version number.
     */
    private int            remoteVersionCode     = -1;

    private String         splashUrl             = "";
    private String         splashPath            = "";
    private String         apkDir;
    private String         remoteVersionName     = "";
    private boolean        forceUpdate           = false;
    /**
     * True for background checks: no prompt, toast or progress bar, the Wi-Fi rule in
     * startDownload applies, and a verified file leads to showInstallDialog instead of installing
     * at once.
     */
    private boolean        silent;
    private String         updateLog             = "新的软件已经准备好了，更好的体验等着你呢~ 安装体验吧！";


    Disposable disposable;
    /**
     * True from subscription until completion or error; only non-silent checkUpdate calls are
     * refused while it is set.
     */
    boolean checking = false;

    public AppUpdater(Activity activity, boolean silent) {
        this.activity = activity;
        try {
            // versionCode of the installed package, compared against the server's version_no and a
            // downloaded file's version.
            currentVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        apkDir     = AppUtils.getFilesDirPath( activity, "apk");
        splashPath = AppUtils.getFilesDirPath( activity, "splash");

        // The same fixed file name is reused for every download, so an earlier file is found and
        // checked again by downloadTask.
        apkPath    = apkDir + File.separator + "AroundCityWizard.apk";

        this.silent = silent;
    }

    /**
     * Created during construction with the no-argument Handler, so messages run on the
     * constructing thread's looper; progressBar and dialogs are touched here rather than on the
     * download thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LogUtils.logWarning("acw-updater", "update download finish.");

            switch (msg.what) {
                case 1:
                    LogUtils.logWarning("acw-updater", "update downloading.");
                    if (!silent)
                        progressBar.setProgress(progress);
                    break;
                case 2:
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                    File f = new File(apkPath);

                    LogUtils.logWarning("acw-updater", "download ok:" + apkSize + ";" + f.length());

                    // Example: the server says 2048000 bytes; a file of 2048000 bytes whose
                    // certificates equal the installed app's is accepted, while a truncated file
                    // or one signed differently is deleted.
                    if (f.length() == apkSize && hasMatchingSignature(apkPath)) {
                        // download ok
                        if (silent) {
                            // The user saw no prompt in silent mode, so a dialog asks before
                            // installing; after a user-started download it installs directly.
                            showInstallDialog();
                        } else {
                            if (!TextUtils.isEmpty(apkPath))
                                AppUtils.installApk(activity, new File(apkPath), true);
                        }
                    } else {
                        LogUtils.logWarning("acw-123", "更新文件校验失败，文件错误，删除处理。");
                        AppUtils.deleteRecursively(f);
                    }
                    break;
                case 5:
                    LogUtils.logWarning("acw-updater", "update download fail.");
                    // dl fail
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                    break;
            }
        }

    };
    /**
     * Percentage written by the download thread and read by message 1.
     */
    private int progress;

    /**
     * Runs on its own thread from startDownload; reuses a valid earlier file, or streams
     * downloadUrl into apkPath, then ends with message 2 on success or 5 on an exception.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                LogUtils.logWarning("acw-updater", "update download start.");
                File f = new File(apkPath);
                if (f.exists()) {
                    int ver = getApkVersionCode(apkPath);
                    long fsize = f.length();
                    // An unparseable archive (-1) or a length other than the expected size means a
                    // partial or broken file, so it is removed before downloading again.
                    if (ver == -1 || fsize != apkSize) {
                        AppUtils.deleteRecursively(f);
                    } else {
                        // Example with installed 10 and remote 12: a file of version 12 is reused
                        // and message 2 fires without a network request; a file of version 9 is
                        // neither the remote version nor newer than the installed one, so it is
                        // deleted.
                        if (remoteVersionCode != ver  // local version is old
                                && ver <= currentVersionCode) {
                            LogUtils.logWarning("acw-updater", "delete old apk.");
                            AppUtils.deleteRecursively(f);
                        } else {
                            // local apk is already complete.
                            handler.sendEmptyMessage(2);
                            return;
                        }
                    }
                }

                URL url = new URL(downloadUrl);

                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.connect();

                // Content length from the response header, used only as the divisor for progress.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                // The directory is created before the stream opens the file inside it.
                File fd = new File(apkDir);
                if (!fd.exists()) {
                    fd.mkdir();
                }



                // Writes from the start of the file, replacing anything left there.
                FileOutputStream fos = new FileOutputStream(f);
                int lenDone = 0;
                byte[] buffer = new byte[1024];
                int len;
                // The loop checks the cancel flag after each chunk of up to 1024 bytes; once
                // cancelled it stops without sending message 2 or 5, and the cancel button has
                // already deleted the file.
                do {
                    len = is.read(buffer);
                    // End of stream means the whole body has been written, so message 2 starts
                    // verification and install.
                    if (len == -1) {
                        handler.sendEmptyMessage(2);
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        break;
                    }
                    lenDone += len;
                    // Example: 512000 of 2048000 bytes gives 0.25 * 100, so progress 25; the float
                    // division keeps this from truncating to 0.
                    progress = (int) (((float) lenDone / length) * 100);
                    if (!silent)
                        handler.sendEmptyMessage(1);

                    fos.write(buffer, 0, len);
                } while (!cancelled);

                fos.close();
                is.close();
                conn.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Any connection or I/O failure dismisses the progress dialog through message 5;
                // no retry happens here.
                handler.sendEmptyMessage(5);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(5);
            }

        }
    };

    /**
     * With "auto_update_wifi" on (the default), a silent download starts only on Wi-Fi. A download
     * the user asked for starts on any network.
     */
    private void startDownload() {

        // check download strategy
        SharedPreferences pref = activity.getSharedPreferences("app_options", Context.MODE_PRIVATE);
        // Missing preference counts as Wi-Fi only.
        boolean wifiOnly = pref.getBoolean("auto_update_wifi", true);

        if (wifiOnly && silent) {
            boolean bWifi = NetworkChecker.isWifiConnected(activity);
            if (bWifi) {
                new Thread(downloadTask).start();
            }
        } else {
            // Reached for user-started downloads, or when the Wi-Fi-only option is off.
            new Thread(downloadTask).start();
        }

    }

    /**
     * Clears the splash directory before fetching, so a failed fetch leaves no old image behind.
     */
    private void downloadSplash(final UpdateInfo result) {
        LogUtils.logWarning("acw-updater", "update download splash.");
        splashUrl = result.splash_url;

        AppUtils.deleteRecursively(new File(splashPath));

        fetchSplashImage(splashUrl, splashPath, "splash_ad", result);
    }

    /**
     * Downloads url to path/name on an I/O thread; on success saves the ad link to the ad config
     * file, on failure clears the stored splash_url.
     */
    private void fetchSplashImage(final String url, final String path, final String name, final UpdateInfo result) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The emitter sends "ok" only when the download reports success, otherwise an
                // error goes to the second consumer.
                boolean downloaded = AppUtils.downloadFile(url, path + File.separator + name);
                if (downloaded)
                    emitter.onNext("ok");
                else
                    emitter.onError( new Throwable("error"));
            }
        })
                .subscribeOn( Schedulers.io())
                .observeOn(Schedulers.newThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // The ad link is written only after the image exists, so the link and image are
                // saved together.
                AppUtils.writeTextFile(AppSession.adConfigFile, result.ad_link);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Forget the URL, so the next check fetches the image again.
                activity.getSharedPreferences("app_options", Context.MODE_PRIVATE).edit().remove("splash_url").apply();
            }
        });

    }

    /**
     * Shows a progress dialog with a cancel button and starts the download; the progress bar it
     * inflates is the one message 1 updates.
     */
    private void showDownloadDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("软件版本更新");

        View v = LayoutInflater.from(activity).inflate(R.layout.download_progressbar, null);
        progressBar = v.findViewById(R.id.progress);

        builder.setView(v);
        builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Stops the download loop at its next chunk; the partial file is removed right
                // away.
                cancelled = true;
                AppUtils.deleteFile(apkPath);
            }
        });

        updateDialog = builder.create();
        updateDialog.show();
        Button btnNegative = updateDialog.getButton( DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextColor( Color.GRAY);

        // A download cancelled before does not stop this one.
        cancelled = false;
        startDownload();
    }

    /**
     * Asks the user to download the newer version; choosing download opens the progress dialog,
     * the other button just closes the prompt.
     */
    private void showUpdatePrompt() {

        // Returns without a dialog when there is no activity to attach it to.
        if (activity == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("软件版本更新");
        builder.setMessage(updateMessage);

        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });

        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        Button btPositive = dialog.getButton( DialogInterface.BUTTON_POSITIVE);
        btPositive.setTextColor( Color.RED);

        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextColor(Color.GRAY);
    }

    /**
     * Offers the verified APK for install after a silent download, showing the remote version name
     * and the server's log text.
     */
    private void showInstallDialog() {
        if (activity == null) return;
        LogUtils.logWarning("acw-updater", "show install.");
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_update_layout, null);
        builder.setView(dialogView);

        TextView text = dialogView.findViewById(R.id.sLogText);
        TextView textVersioName = dialogView.findViewById(R.id.sVersionName);
        textVersioName.setText("新软件:v"+ remoteVersionName);
        text.setText(updateLog);

        TextView posBtnView = dialogView.findViewById(R.id.sOkButton);
        TextView negBtnView = dialogView.findViewById(R.id.sCancelButton);
        View divView = dialogView.findViewById(R.id.sBottomDiv);

        final AlertDialog myDialog = builder.create();

        // Not cancelable with back or outside taps, so with forceUpdate the install button is the
        // only way to close it.
        myDialog.setCancelable(false);
        myDialog.show();

        if (forceUpdate) { // forced update: no cancel option
            negBtnView.setVisibility(View.GONE);
            divView.setVisibility(View.GONE);
        }

        posBtnView.setOnClickListener(v -> {
            myDialog.dismiss();

            AppUtils.installApk(activity, new File(apkPath), true);
        });

        negBtnView.setOnClickListener(v -> myDialog.dismiss());
    }

    /**
     * Sends the device id, the last stored splash URL and the installed version code; the response
     * drives both the APK update and the splash refresh.
     */
    private void checkVersion() {
        LogUtils.logWarning("acw-updater", "acw-updater:update check version.");

        Map<String, String> parmsMap = AppSession.getInstance().buildRequestParams();
        parmsMap.put("req", "update_check");

        SharedPreferences pref = activity.getSharedPreferences("app_options", Context.MODE_PRIVATE);
        // Read before the request, so it can be compared with the URL in the response.
        String upLastAdUrl = pref.getString("splash_url", "");
        String upDeviceId = AppSession.getInstance().getDeviceId();

        Observable<UpdateInfo> updateCheck = ApiClient.createServiceWithHeaders(WebApi.class, parmsMap, true).checkUpdate(upDeviceId, upLastAdUrl, String.valueOf(currentVersionCode));

        // Used as the download URL unless an "ok" response replaces it.
        downloadUrl = "https://downloads.example/data/download/apk/AroundCityWizard.apk";

        // Results arrive on a new worker thread, so UI work below is posted with runOnUiThread
        // while startDownload just launches another thread.
        updateCheck.subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(new Observer<UpdateInfo>() {

            @Override
            public void onNext(UpdateInfo result) {
                LogUtils.logWarning("acw-updater", "acw-updater:check result=" + result.result + ":" + result.log);

                if (result.result.equalsIgnoreCase("ok")) {
                    // it's ok
                    LogUtils.logWarning("acw-updater", "acw-updater:ok");
                    downloadUrl = result.download_url;    // full apk url
                    remoteVersionName = result.version;
                    remoteVersionCode = Integer.parseInt(result.version_no);
                    apkSize = result.apk_size;
                    // Only "must", in any letter case, hides the cancel option in the install
                    // dialog.
                    if (result.force.equalsIgnoreCase("must")) {
                        forceUpdate = true;
                    } else {
                        forceUpdate = false;
                    }
                    updateLog = result.log;
                    LogUtils.logWarning("acw-updater", "acw-updater:" + remoteVersionCode + ":" + currentVersionCode);
                    // Example: server version_no 12 against installed 10 leads to an update; 10
                    // against 10 only shows the up-to-date toast in non-silent mode.
                    if (remoteVersionCode > currentVersionCode) {
                        // update now
                        if (silent) {
                            startDownload();
                        } else {
                            activity.runOnUiThread(() -> showUpdatePrompt());
                        }
                    } else {
                        if (!silent) {
                            activity.runOnUiThread(() -> Toasty.info( activity, activity.getResources().getString( R.string.toast_version_new)).show());
                        }
                    }

                    // An empty splash URL means no splash should be shown, so any stored image is
                    // removed.
                    if (TextUtils.isEmpty(result.splash_url)) {
                        AppUtils.deleteRecursively(new File(splashPath));
                    } else {
                        // check if new splash
                        SharedPreferences pref = activity.getSharedPreferences("app_options", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // Stored before the fetch; if the fetch fails, its error handler removes
                        // this entry so the next check fetches again.
                        editor.putString("splash_url", result.splash_url);
                        editor.apply();

                        // A changed URL, compared case-insensitively, triggers the new download.
                        if (!upLastAdUrl.equalsIgnoreCase(result.splash_url)) {
                            // new splash
                            // dl
                            downloadSplash(result);
                        }
                    }
                } else {
                    LogUtils.logWarning("acw-updater", "acw-updater:false");
                    if (!silent) {
                        // A non-ok result whose log is "new" means the app is current, which only
                        // a user-started check reports.
                        if (result.log.equalsIgnoreCase("new")) {
                            activity.runOnUiThread(() -> Toasty.info( activity, activity.getResources().getString( R.string.toast_version_new)).show());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logWarning("acw-updater", "acw-updater:onError.");
                // Clearing the flag on error lets a later manual check run.
                checking = false;
            }

            @Override
            public void onComplete() {
                LogUtils.logWarning("acw-updater", "acw-updater:complete.");
                checking = false;
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                checking = true;
            }
        });
    }

    /**
     * Public entry point; non-silent calls are refused with a toast while a check is still
     * running, and silent calls always go ahead.
     */
    public void checkUpdate() {
        if (!silent && checking) {
            Toasty.info( activity, "正在检查新版本中...").show();
            return;
        } else {
            if (!silent)
                Toasty.info( activity, "开始检查新版本").show();
        }

        checkVersion();
    }

    /**
     * The APK must parse, carry this app's package name and have a non-empty signature array equal
     * in order and content to the installed package's; any exception counts as a mismatch.
     */
    private boolean hasMatchingSignature(String apkFullPath) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFullPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !activity.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            // Arrays.equals compares element by element, so a null or empty archive array is
            // rejected first.
            return archiveSigs != null && archiveSigs.length > 0
                    && Arrays.equals(archiveSigs, installed.signatures);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads the versionCode stored in an APK file without installing it; returns -1 when the
     * archive cannot be parsed or the lookup throws.
     */
    public int getApkVersionCode(String apkFullPath) {
        int ver = -1;
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFullPath, PackageManager.GET_ACTIVITIES);

            if (packageInfo != null) {
                ver = packageInfo.versionCode;
            }
        } catch (Exception ex) {
            ver = -1;
        }

        return ver;
    }

}
