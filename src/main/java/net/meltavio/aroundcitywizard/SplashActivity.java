/*
 * Splash screen that reads a locally stored ad configuration, shows the ad image with a skip
 * countdown when a link is configured, and gets the web category list before opening MainActivity
 * with it. The flow runs loadSplashAd on an io thread, then loadCategories, which uses the cached
 * category file or fetches from the network, then either startCountdown or openMainActivity. The
 * paused and dataReady flags are shared by these callbacks: navigation does nothing while paused,
 * and onResume retries it once data is ready. Three Thread subclasses fetch a remote config flag,
 * store the device id and write the category cache.
 */
package net.meltavio.aroundcitywizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import es.dmoral.toasty.Toasty;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.meltavio.aroundcitywizard.Bean.WebCategory;
import net.meltavio.aroundcitywizard.UI.BaseActivity;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.core.ChannelUtil;
import net.meltavio.aroundcitywizard.core.NetworkChecker;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    TextView skipText;
    /**
     * Holds whichever subscription is current, first the category request and then the countdown,
     * so skip, exitApp and onDestroy dispose the active one.
     */
    Disposable countdownDisposable;
    Disposable adDisposable;
    Observable<ArrayList<WebCategory>> categoriesObservable;

    private ImageView adImageView;
    /**
     * Time of the previous back press in milliseconds; starting at zero makes the first press
     * always show the exit hint.
     */
    private long lastBackPressTime = 0L;
    /**
     * Countdown length in seconds, 3 unless the second field of the ad config replaces it.
     */
    private int countdownSeconds = 3;
    private boolean paused = false;
    /**
     * Tells onResume whether it may navigate: set true once categories are in hand or the
     * countdown ends, and false when loading starts and on each countdown tick.
     */
    private boolean dataReady = false;
    /**
     * Link from the ad config; an empty value means no ad, which skips both the countdown and the
     * ad image.
     */
    private String adLinkUrl;
    private ArrayList<WebCategory> webCategories = new ArrayList<>();
    /**
     * File name appended to the splash image URL; the third ad config field replaces this default.
     */
    private String adImageName = "ad";
    DeviceIdThread deviceIdThread = new DeviceIdThread();
    /**
     * Ad image options: crop to fill the view and show the fallback drawable when loading fails.
     */
    RequestOptions imageOptions = new RequestOptions()
            .centerCrop()
            .error(R.drawable.ic_fallback_content);

    private void startCountdown() {
        skipText.setVisibility(View.VISIBLE);
        adImageView.setVisibility(View.VISIBLE);
        dataReady = false;
        // intervalRange emits ticks 0 to countdownSeconds - 1, one per second starting at once,
        // then completes; with 3 seconds the label reads 3s, 2s, 1s and completion opens
        // MainActivity.
        countdownDisposable = Flowable.intervalRange(0L, countdownSeconds, 0L, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // If the activity is paused when the countdown ends, openMainActivity does
                        // nothing, and this true flag lets onResume open MainActivity later.
                        dataReady = true;
                        openMainActivity();
                    }
                }).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        int remaining = (int) (countdownSeconds - tick);
                        String msg = String.valueOf(remaining) + "s | 点击跳过";
                        skipText.setText(msg);
                        // Clearing the flag on every tick keeps onResume from leaving while the
                        // countdown is still showing.
                        dataReady = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A timer error takes the same path as completion, so it still leads on to
                        // MainActivity.
                        dataReady = true;
                        openMainActivity();
                    }
                });
    }

    private void exitApp() {
        // Ends the whole process with System.exit, not only this activity; the exit dialogs, empty
        // server responses and the double back press all come here.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        System.exit(0);
    }

    private void loadCategories() {
        dataReady = false;
        // The request is only set up here, with its work on the io scheduler; it is subscribed
        // only in the branches below that need the network.
        categoriesObservable = ApiClient.createServiceWithToken(WebApi.class, null, true)
                .getCategories().subscribeOn(Schedulers.io());
        NetworkChecker checker = new NetworkChecker(this);
        // Without a network the flow stops at a dialog that cannot be dismissed and whose only
        // button exits the app; a cached list is not used in this case.
        if (!checker.isNetworkAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("错误")
                    .setMessage(R.string.error_network)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            exitApp();
                        }
                    });
            builder.create();
            builder.show();
        } else {
            // A cache file that loads as null or as an empty list counts as missing and triggers a
            // fetch; a non-empty cache is used as is and no request is made.
            if (new File(AppSession.categoryCacheFile).exists()) {
                webCategories = (ArrayList<WebCategory>) AppUtils.loadObject(AppSession.categoryCacheFile);
                if (webCategories == null || webCategories.isEmpty()) {
                    webCategories = new ArrayList<>();
                    countdownDisposable = categoriesObservable
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<ArrayList<WebCategory>>() {
                                @Override
                                public void accept(ArrayList<WebCategory> categories) throws Exception {
                                    // An empty server list is treated as a failure: an error toast
                                    // is shown and the process exits.
                                    if (!categories.isEmpty()) {
                                        webCategories.clear();
                                        webCategories.addAll(categories);
                                        dataReady = true;
                                        // The fresh list is written to the cache on a started
                                        // low-priority thread, so the main thread does not wait
                                        // for the file write.
                                        Thread t = new CategorySaveThread();
                                        t.setPriority(Thread.MIN_PRIORITY);
                                        t.start();
                                        // With no ad link there is nothing to count down, so
                                        // MainActivity opens at once; otherwise the countdown
                                        // decides when to leave.
                                        if (TextUtils.isEmpty(adLinkUrl)) {
                                            openMainActivity();
                                        } else {
                                            startCountdown();
                                        }
                                    } else {
                                        Toasty.error(SplashActivity.this, "服务器开小差了，你重启我吧！").show();
                                        exitApp();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Any request error shows the same non-dismissable network
                                    // dialog as the offline case.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this)
                                            .setTitle("错误")
                                            .setMessage(R.string.error_network)
                                            .setCancelable(false)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    exitApp();
                                                }
                                            });
                                    builder.create();
                                    builder.show();
                                }
                            });
                } else {
                    // Cached data is ready at once, so the countdown or navigation starts without
                    // waiting on the network.
                    dataReady = true;
                    if (TextUtils.isEmpty(adLinkUrl)) {
                        openMainActivity();
                    } else {
                        startCountdown();
                    }
                }
            } else {
                webCategories = new ArrayList<>();
                countdownDisposable = categoriesObservable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ArrayList<WebCategory>>() {
                            @Override
                            public void accept(ArrayList<WebCategory> categories) throws Exception {
                                if (!categories.isEmpty()) {
                                    webCategories.clear();
                                    webCategories.addAll(categories);
                                    Thread t = new CategorySaveThread();
                                    // Calling run directly performs the cache write on the main
                                    // thread before dataReady is set, unlike the started thread in
                                    // the other fetch branch.
                                    t.run();
                                    dataReady = true;
                                    if (TextUtils.isEmpty(adLinkUrl)) {
                                        openMainActivity();
                                    } else {
                                        startCountdown();
                                    }
                                } else {
                                    Toasty.error(SplashActivity.this, "服务器开小差了，你重启我吧！").show();
                                    exitApp();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this)
                                        .setTitle("错误")
                                        .setMessage(R.string.error_network)
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                exitApp();
                                            }
                                        });
                                builder.create();
                                builder.show();
                            }
                        });
            }
        }
    }

    private void loadSplashAd() {
        // Reads the ad config on the io scheduler and emits the link, possibly empty, once; the
        // subscriber then handles it on the main thread.
        adDisposable = Observable.<String>create(e -> {
                // Resetting to empty first sends a missing or empty config file down the no-ad
                // path.
                adLinkUrl = "";
                String cacheDir = AppUtils.getFilesDirPath(SplashActivity.this, "splash");
                if (!TextUtils.isEmpty(cacheDir)) {
                    if (cacheDir.endsWith(File.separator)) {
                        // The path to ad.txt is kept in AppSession.adConfigFile.
                        AppSession.adConfigFile = cacheDir + "ad.txt";
                    } else {
                        AppSession.adConfigFile = cacheDir + File.separator + "ad.txt";
                    }
                    // ad.txt holds "link;seconds;image name"
                    String adCfg = AppUtils.readFileToString(AppSession.adConfigFile);
                    if (!TextUtils.isEmpty(adCfg)) {
                        // Fields are split on semicolons, so L;5;pic gives link L, a 5 second
                        // countdown and image name pic; missing trailing fields keep their
                        // defaults.
                        String[] arr = adCfg.split(";");
                        adLinkUrl = arr[0];
                        if (arr.length > 1) {
                            // A non-numeric second field throws NumberFormatException, which
                            // Observable.create routes to the error consumer below, opening
                            // MainActivity without loading categories.
                            countdownSeconds = Integer.parseInt(arr[1]);
                        }
                        if (arr.length > 2) {
                            adImageName = arr[2];
                        }
                    }
                }
                e.onNext(adLinkUrl);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (!TextUtils.isEmpty(s)) {
                            // Click handlers are only installed when a link exists, so without an
                            // ad tapping the image or label does nothing.
                            adImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!TextUtils.isEmpty(adLinkUrl)) {
                                        Uri uri = Uri.parse(adLinkUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                }
                            });
                            skipText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Disposes whatever countdownDisposable holds at that moment,
                                    // so a later countdown completion cannot open MainActivity a
                                    // second time.
                                    if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                                        countdownDisposable.dispose();
                                    }
                                    openMainActivity();
                                }
                            });
                        }
                        String imageUrl = "https://www.app-server.example/data/splash/" + adImageName;
                        if (!TextUtils.isEmpty(adLinkUrl)) {
                            Glide.with(SplashActivity.this)
                                    .load(imageUrl)
                                    .apply(imageOptions)
                                    .into(adImageView);
                        }
                        // Categories load only after the ad config is known, because
                        // loadCategories reads adLinkUrl to choose between the countdown and
                        // direct navigation.
                        loadCategories();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On this path loadCategories is never called, so the list passed to
                        // MainActivity is the initial empty one.
                        openMainActivity();
                    }
                });
    }

    private void openMainActivity() {
        // Passes the category list as a Serializable extra under WEB_CATS and finishes the splash
        // so back does not return to it; while paused nothing happens and onResume repeats the
        // call.
        if(!paused) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("WEB_CATS", webCategories);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initState(boolean fromState) {
        // The cache path must be set before loadSplashAd, since loadCategories and
        // CategorySaveThread both read AppSession.categoryCacheFile.
        AppSession.categoryCacheFile = getApplication().getFilesDir() + "/ax0c/cache_web_cat.dat";

        loadSplashAd();
    }

    @Override
    protected void initViews() {
        skipText = (TextView) findViewById(R.id.skipText);
        adImageView = (ImageView) findViewById(R.id.adImageView);
    }

    @Override
    protected void saveState(Bundle bundle) {
        // Saving instance state ends the process through exitApp.
        exitApp();
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void restoreState(Bundle bundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both threads run independently of the splash flow; DeviceIdThread is given maximum
        // thread priority.
        new ConfigFetchThread().start();

        deviceIdThread.setPriority(Thread.MAX_PRIORITY);
        deviceIdThread.start();

        Intent intent = getIntent();
        String intentAction = intent.getAction();
        // When opened through a VIEW intent, the link's "id" query parameter is stored in
        // AppSession.linkedPostId. If the parameter is absent, null is stored.
        if (Intent.ACTION_VIEW.equals(intentAction)) {
            Uri data = intent.getData();
            if (data != null) {
                AppSession.linkedPostId = data.getQueryParameter("id");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing both subscriptions stops their callbacks from touching views or starting
        // activities after this activity is gone.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        if (adDisposable != null && !adDisposable.isDisposed()) {
            adDisposable.dispose();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 1200 ms exit: presses at 0 and 800 ms end the process, while
            // presses at 0 and 1500 ms only show the hint again, the earlier one consumed by
            // returning true.
            if (System.currentTimeMillis() - lastBackPressTime > 1200) {
                lastBackPressTime = System.currentTimeMillis();
                Toasty.info(this, "再按一次返回键,退出程序").show();
                return true;
            } else {
                exitApp();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Navigation skipped while paused is retried here only with a non-empty list and dataReady
        // set, so a running countdown is not cut short.
        if(webCategories != null) {
            if(!webCategories.isEmpty()) {
                if(dataReady) {
                    openMainActivity();
                }
            }
        }
    }

    /**
     * Fetches a remote JSON flag on its own thread. Any failure, including a missing "use_img_cdn"
     * key, leaves AppSession.useImageCdn unchanged.
     */
    public class ConfigFetchThread extends Thread {

        @Override
        public void run() {
            try {
                URL apiUrl = new URL("https://www.app-server.example/data/ao.json");
                String inputLine;
                // Lines are joined without separators, which is enough for parsing JSON.
                String data = "";
                try (BufferedReader in = new BufferedReader(new InputStreamReader(apiUrl.openStream()))) {
                    while ((inputLine = in.readLine()) != null) {
                        data += inputLine;
                    }
                }
                JSONObject jsonRoot = new JSONObject(data);
                AppSession.useImageCdn = jsonRoot.getBoolean("use_img_cdn");
            } catch (Exception e) {
                return;
            }
        }
    }

    public class CategorySaveThread extends Thread {

        @Override
        public void run() {
            // Reads the activity's list at the moment it runs: a non-empty list is serialized to
            // the cache file, and anything else deletes the file.
            if (webCategories != null && !webCategories.isEmpty()) {
                AppUtils.saveObject(AppSession.categoryCacheFile, webCategories);
            } else {
                AppUtils.deleteFile(AppSession.categoryCacheFile);
            }
        }
    }

    public class DeviceIdThread extends Thread {

        @Override
        public void run() {
            try {
                String savedId = ChannelUtil.readDeviceId(SplashActivity.this);
                // A stored id is reused; otherwise one is derived through
                // AppUtils.createSignature, saved for the next launch and placed in AppSession.
                if (TextUtils.isEmpty(savedId)) {
                    String signUID = AppUtils.createSignature(SplashActivity.this);
                    ChannelUtil.saveDeviceId(SplashActivity.this, signUID);
                    AppSession.getInstance().setDeviceId(signUID);
                } else {
                    AppSession.getInstance().setDeviceId(savedId);
                }
            } catch (Exception e) {
                // The toast is posted to the UI thread because this code runs on a background
                // thread.
                runOnUiThread(() -> Toasty.error(SplashActivity.this, "程序出错, error-id:526").show());
            }
        }
    }
}
