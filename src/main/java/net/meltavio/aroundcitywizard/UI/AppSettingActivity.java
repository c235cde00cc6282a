/*
 * Settings screen that mirrors three boolean options in the app_options preferences, shows and
 * clears the on-disk cache size, starts an update check and logs the user out. initViews finds the
 * views and wires the listeners, and initState uses those views, so it has to run after initViews;
 * releaseResources disposes the held RxJava subscriptions. Cache work and network calls run on the
 * io scheduler and deliver results on the main thread, where the views are touched. Logout clears
 * the stored user file, header image and in-memory user when the server confirms, and also when
 * every attempt fails.
 */
package net.meltavio.aroundcitywizard.UI;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raizlabs.android.dbflow.sql.language.Delete;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.meltavio.aroundcitywizard.Bean.PostBody;
import net.meltavio.aroundcitywizard.Bean.WebResult;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.core.AesUtils;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUpdater;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.database.Place;
import net.meltavio.aroundcitywizard.database.PostEntity;
import net.meltavio.aroundcitywizard.database.RelatedPostEntity;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;
import net.meltavio.aroundcitywizard.widget.LoadingDialog;
import net.meltavio.aroundcitywizard.widget.SwitchButton;

public class AppSettingActivity extends BaseActivity {
    /**
     * clearCache and refreshCacheSize both reassign loadDisposable, so it holds only the most
     * recent cache task; an earlier one is not disposed by releaseResources.
     */
    Disposable  loadDisposable, logoutDisposable;
    private RelativeLayout clearCacheLayout;
    private TextView cacheSizeView;
    private ImageView backView;
    private TextView titleView;
    SwitchButton autoUpdateSwitch, systemFontSwitch, cacheWebDataSwitch;
    RelativeLayout checkUpdateLayout;
    Button logoutButton;
    private AppUpdater updateDialog;
    /**
     * Signature for the logout body, built from the decrypted key plus the first eight characters
     * of the device id.
     */
    private String sign;

    /**
     * Deletes the contents of the cache directory and the apk files directory off the main thread,
     * then shows a toast and recounts the size. On failure it shows an error toast and recounts
     * anyway, so the label reflects whatever was removed.
     */
    private void clearCache() {
        loadDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                // External cache is used only when the storage state is mounted. refreshCacheSize
                // picks its directory the same way, so the two must change together.
                AppUtils.deleteContents("mounted".equals(Environment.getExternalStorageState()) ? getApplicationContext().getExternalCacheDir().getAbsolutePath()
                        : getApplicationContext().getCacheDir().getAbsolutePath(), false);
                AppUtils.deleteContents(AppUtils.getFilesDirPath(AppSettingActivity.this,
                        "apk"), false);

                e.onNext("sucess");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Toasty.success(AppSettingActivity.this, "").show();
                refreshCacheSize();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Toasty.error(AppSettingActivity.this, "清除缓存失败").show();
                refreshCacheSize();
            }
        });
        // The DBFlow table wipe runs synchronously on the calling thread right after subscribing.
        // It does not wait for the file deletion, and the error toast does not cover it.
        Delete.tables(PostEntity.class, RelatedPostEntity.class, Place.class);
    }

    /**
     * Adds the size of the apk directory to the size of the active cache directory on the io
     * thread and shows the formatted total. Errors are swallowed, so the label keeps its previous
     * text.
     */
    private void refreshCacheSize() {
        loadDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                String apkPath = AppUtils.getFilesDirPath(AppSettingActivity.this, "apk");
                long apkSize = AppUtils.getFolderSize(new File(apkPath));
                String cachePath = "mounted".equals(Environment.getExternalStorageState()) ? getApplicationContext().getExternalCacheDir().getAbsolutePath()
                        : getApplicationContext().getCacheDir().getAbsolutePath();
                long cacheSize = apkSize + AppUtils.getFolderSize(new File(cachePath));
                e.onNext(AppUtils.formatFileSize(cacheSize));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String text) throws Exception {
                    cacheSizeView.setText("" + text);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * Two-step logout. updateTime fetches an encrypted value, which is decrypted with the user's
     * mobile number and combined with the device id into sign. The logout request is then sent
     * with the token, mobile and expiry. The loading dialog cannot be cancelled, so each terminal
     * callback dismisses it. The return value is always 0.
     */
    private int logout() {
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        builder.setMessage("");
        builder.setCancelable(false);


        final LoadingDialog loadingDialog = builder.create();
        loadingDialog.show();

        // These headers serve only the updateTime request; the flatMap builds a fresh map for the
        // logout call.
        Map headers = AppSession.getInstance().buildRequestParams();
        headers.put("mobile", AppSession.currentUser.getMobile());

        // retry(3) further down resubscribes from this updateTime call on any error in the chain.
        // That includes the forced retry errors and exceptions thrown in doOnNext, so at most four
        // attempts are made before onError.
        ApiClient.createServiceWithHeaders(WebApi.class, headers, true).updateTime("").subscribeOn(Schedulers.io())
                .flatMap(new Function<WebResult, Observable<WebResult>>() {
                    @Override
                    public Observable<WebResult> apply(@NonNull WebResult webResult) throws Exception {
                        PostBody body = new PostBody();
                        Map headers = AppSession.getInstance().buildRequestParams();
                        if (webResult.getResult().equalsIgnoreCase("")) {
                            webResult.getTime();
                            Map<String, String> map = new HashMap<>();
                            map.put("token", AppSession.currentUser.getToken());
                            map.put("mobile", AppSession.currentUser.getMobile());
                            map.put("expire", AppSession.currentUser.getToken_expire_time());
                            String rawKey = AesUtils.decryptVerifyCode(webResult.getValue().trim(), AppSession.currentUser.getMobile());

                            if (TextUtils.isEmpty(rawKey)) {
                                // A failed decryption becomes an error so that retry repeats the
                                // whole chain from the updateTime call.
                                return Observable.error(new Throwable("retry"));
                            }

                            // substring(0, 8) throws if the device id is shorter than eight
                            // characters, and that exception also goes through retry.
                            sign = rawKey + AppSession.getInstance().getDeviceId().substring(0, 8);

                            headers.put("req", "user_logout_api");
                            headers.put("mobile", AppSession.currentUser.getMobile());
                            headers.put("token", AppSession.currentUser.getToken());
                            body.setData(map, sign);
                            return ApiClient.createServiceWithHeaders(WebApi.class, headers, true).logout(body);
                        } else {
                            return Observable.error(new Throwable("retry"));
                        }
                    }
                }).doOnNext(new Consumer<WebResult>() {
            @Override
            public void accept(WebResult webResult) {
                // Local user data is removed on the io thread as soon as the server confirms,
                // before the result reaches the main thread.
                if (webResult.getResult().equalsIgnoreCase("")) {
                    AppUtils.deleteFile(AppSession.userFileName);
                    AppUtils.deleteFile(AppSession.headerImageFile);
                    AppSession.currentUser.doEmpty();
                }

            }
        }).retry(3).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<WebResult>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Kept so releaseResources can cancel a logout still in progress when the screen
                // is released.
                logoutDisposable = d;
            }

            @Override
            public void onNext(@NonNull WebResult webResult) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // A logout response that fails the check keeps the session and only shows an error
                // toast.
                if (webResult.getResult().equalsIgnoreCase("")) {
                    goBack();
                } else {
                    Toasty.error(AppSettingActivity.this, "").show();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // Once all attempts fail, the local session is cleared anyway, so the user is
                // logged out on this device even though the server was not told.
                AppUtils.deleteFile(AppSession.userFileName);
                AppUtils.deleteFile(AppSession.headerImageFile);
                AppSession.currentUser.doEmpty();
                Toasty.error(AppSettingActivity.this, "").show();
            }

            @Override
            public void onComplete() {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        });
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initState(boolean isRestored) {
        // Each missing key defaults to true. The keys must match the ones the switch listeners in
        // initViews write.
        SharedPreferences prefs = getSharedPreferences("app_options", Context.MODE_PRIVATE);
        boolean enableCache = prefs.getBoolean("cache_web_data", true);
        boolean autoUpdate = prefs.getBoolean("auto_update_wifi", true);
        boolean useSystemFont = prefs.getBoolean("use_sys_font", true);
        autoUpdateSwitch.setChecked(autoUpdate);
        cacheWebDataSwitch.setChecked(enableCache);
        systemFontSwitch.setChecked(useSystemFont);
        if (AppSession.getInstance().isLoggedIn()) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
        // Starts the asynchronous size count; the label keeps its layout text until the result
        // arrives.
        refreshCacheSize();
    }

    @Override
    protected void initViews() {
        logoutButton = findViewById(R.id.mBtnLogout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        cacheWebDataSwitch = findViewById(R.id.mSwitchEnableCache);
        autoUpdateSwitch = findViewById(R.id.mSwitchAutoUpdate);
        systemFontSwitch = findViewById(R.id.mSwitchSystemFont);
        backView = findViewById(R.id.mIvLeftIcon);
        backView.setOnClickListener(view -> goBack());

        titleView = findViewById(R.id.mTvTitle);
        titleView.setText(getString(R.string.title_activity_setting));

        // Each switch writes its own key with apply, which updates memory at once and saves to
        // disk in the background.
        cacheWebDataSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> {
            SharedPreferences prefs = getSharedPreferences("app_options", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("cache_web_data", isChecked);
            editor.apply();
        });
        autoUpdateSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> {
            SharedPreferences prefs = getSharedPreferences("app_options", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("auto_update_wifi", isChecked);
            editor.apply();
        });

        systemFontSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> {
            SharedPreferences prefs = getSharedPreferences("app_options", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("use_sys_font", isChecked);
            editor.apply();
        });

        checkUpdateLayout = findViewById(R.id.layout_check_update);
        checkUpdateLayout.setOnClickListener(view -> {
            // Each click creates a new AppUpdater and stores it in updateDialog, replacing the
            // previous one.
            updateDialog = new AppUpdater(AppSettingActivity.this, false);
            updateDialog.checkUpdate();
        });

        clearCacheLayout = findViewById(R.id.layout_clear_cache);
        cacheSizeView = findViewById(R.id.mTvCacheSize);
        clearCacheLayout.setOnClickListener(view -> clearCache());
    }

    @Override
    protected void releaseResources() {
        // Disposing stops pending callbacks from touching views or showing toasts after the screen
        // is released.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        if (logoutDisposable != null && !logoutDisposable.isDisposed()) {
            logoutDisposable.dispose();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_setting;
    }

    /**
     * Nothing goes into the bundle; initState rebuilds the switches from preferences and the cache
     * size from disk.
     */
    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }
}
