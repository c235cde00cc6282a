/*
 * Hosts the app's four bottom tabs and keeps a shared device location updated for the session.
 * initViews builds the navigation bar, and initState relies on it because it selects a tab there.
 * initState reattaches restored fragments or starts a fresh load of the cached user and splash ad,
 * registers the social SDKs, prepares the location client, shows the saved tab and asks for
 * location permission. Location updates begin only after that request reports a grant. selectTab
 * creates each tab's fragment lazily and switchFragment hides the previous one before showing or
 * adding the next. Each new fix goes into AppSession.currentLocation, and the handler tells the
 * home and nearby fragments to refresh.
 */
package net.meltavio.aroundcitywizard;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.tauth.Tencent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.meltavio.aroundcitywizard.APP.APP;
import net.meltavio.aroundcitywizard.Bean.WebCategory;
import net.meltavio.aroundcitywizard.UI.BaseActivity;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUpdater;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.core.LocationHelper;
import net.meltavio.aroundcitywizard.core.LogUtils;
import net.meltavio.aroundcitywizard.core.StatusBarUtil;
import net.meltavio.aroundcitywizard.fragment.HomeFragment;
import net.meltavio.aroundcitywizard.fragment.NearbyFragment;
import net.meltavio.aroundcitywizard.fragment.PostListFragment;
import net.meltavio.aroundcitywizard.fragment.ShareProfileFragment;
import net.meltavio.aroundcitywizard.touch.TouchListener;
import net.meltavio.aroundcitywizard.widget.SearchView;

public class MainActivity
  extends BaseActivity
  implements BottomNavigationBar.OnTabSelectedListener
{
  /**
   * Static, so it is created once in initState and survives the activity being recreated.
   */
  public static Tencent tencentAuth;
  private BottomNavigationBar bottomNavigationBar;
  /**
   * Milliseconds of the last back press that showed the exit hint; 0 means the first press always
   * shows it.
   */
  private long lastBackPressTime = 0L;
  /**
   * Called only for ACTION_DOWN touch events, and only while a SearchView holds focus.
   */
  private ArrayList<TouchListener> touchListeners = new ArrayList<>();
  /**
   * The four tab fragments stay null until selectTab creates them or initState recovers them from
   * the fragment manager after recreation.
   */
  private HomeFragment contentFragment = null;
  private NearbyFragment findFragment = null;
  private ShareProfileFragment aboutFragment = null;
  private PostListFragment shopFragment = null;
  /**
   * Fragment on screen now, which switchFragment hides when another tab is chosen.
   */
  private Fragment currentFragment = null;
  private FragmentTransaction fragmentTransaction = null;
  /**
   * Tab index from 0 to 3, saved and restored under CUR_POSITION.
   */
  int currentPosition = 0;
  /**
   * Replaced in initState by the intent's WEB_CATS extra, which is handed to HomeFragment when it
   * is first built.
   */
  ArrayList<WebCategory> webCategories = new ArrayList<>();
  private AMapLocationClient locationClient = null;
  final RxPermissions rxPermissions = new RxPermissions(this);
  private Disposable backgroundDisposable = null;
  private Disposable splashDisposable = null;
  // Tells the location-dependent fragments that a new position is available.
  Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message message)
    {
      // 1 is the only value the location listener sends.
      if (message.what == 1)
      {
        if (MainActivity.this.contentFragment != null) {
          MainActivity.this.contentFragment.refreshFragments();
        }
        if (MainActivity.this.findFragment != null) {
          MainActivity.this.findFragment.refreshIfNeeded();
        }
      }
      super.handleMessage(message);
    }
  };
  AMapLocationListener locationListener = new AMapLocationListener()
  {
    @Override
    public void onLocationChanged(AMapLocation location)
    {
      // Only a successful fix is stored; any other result takes the fallback below.
      if ((location != null) && (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS))
      {
        Message message = new Message();
        // The first fix is always stored and posted. After that only an exact change in latitude
        // or longitude counts, so a repeat at the same coordinates triggers no refresh.
        if (AppSession.currentLocation == null)
        {
          AppSession.currentLocation = location;
          message.what = 1;
          MainActivity.this.handler.sendMessage(message);
        }
        else if ((AppSession.currentLocation.getLatitude() != location.getLatitude()) || (AppSession.currentLocation.getLongitude() != location.getLongitude()))
        {
          AppSession.currentLocation = location;
          message.what = 1;
          MainActivity.this.handler.sendMessage(message);
        }
        return;
      }
      // Falls back to the last known system location.
      Location lastLocation = LocationHelper.getInstance(MainActivity.this).getLastLocation();
      if (lastLocation != null)
      {
        // The fallback is stored without posting a message, so the fragments are not told to
        // refresh.
        AppSession.currentLocation = new AMapLocation(lastLocation);
      }
    }
  };
  private AppUpdater versionChecker;
  
  private void requestLocationPermission()
  {
    // requestEach emits one result per permission name, so onNext can run twice and, if both are
    // granted, call startLocation twice.
    this.rxPermissions.requestEach("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION").subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Permission>()
    {
      @Override
      public void onComplete() {}
      
      @Override
      public void onError(Throwable error)
      {
        LogUtils.logWarning("Yo: update check error.");
      }
      
      @Override
      public void onNext(Permission permission)
      {
        // Location starts when granted is set; when it is not and shouldShowRequestPermissionRationale
        // is set, the app settings page opens instead.
        if (permission.granted)
        {
          if ((permission.name.equals("android.permission.ACCESS_FINE_LOCATION")) || (permission.name.equals("android.permission.ACCESS_COARSE_LOCATION"))) {
            MainActivity.this.startLocation();
          }
        }
        else if (permission.shouldShowRequestPermissionRationale) {
          MainActivity.this.openAppSettings(MainActivity.this);
        }
      }
      
      @Override
      public void onSubscribe(Disposable disposable) {}
    });
  }
  
  private void releaseLocation()
  {
    // A second call does nothing because the client is nulled once it is destroyed.
    if (this.locationClient != null)
    {
      stopLocation();
      this.locationClient.onDestroy();
      // Clearing the field lets setupLocationClient build a new client later.
      this.locationClient = null;
    }
  }
  
  private void loadSplashAd()
  {
    final String splashDir = AppUtils.getFilesDirPath(this, "splash");
    // Without a splash directory there is nowhere to cache the ad, so no request is made.
    if (TextUtils.isEmpty(splashDir)) {
      return;
    }
    // The subscription is kept so that releaseResources can dispose of it if the fetch is still
    // pending.
    this.splashDisposable = Observable.create(new ObservableOnSubscribe<String>()
    {
      @Override
      public void subscribe(ObservableEmitter<String> emitter)
        throws Exception
      {
        // Emits one value and never completes. The network read runs on an io thread because
        // subscribeOn is Schedulers.io().
        emitter.onNext(AppUtils.fetchUrlContent("https://app.example/data/splash/ad.txt"));
      }
    }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new Consumer<String>()
    {
      @Override
      public void accept(String content)
        throws Exception
      {
        // An empty answer removes the cached ad; a changed one replaces it.
        if (TextUtils.isEmpty(content))
        {
          AppUtils.deleteFile(splashDir + File.separator + "ad.txt");
          return;
        }
        String adFile = splashDir + File.separator + "ad.txt";
        // The comparison ignores case, so content that differs only in letter case is not written
        // again.
        if (!content.equalsIgnoreCase(AppUtils.readFileToString(adFile))) {
          AppUtils.writeTextFile(adFile, content);
        }
      }
    }, new Consumer<Throwable>()
    {
      @Override
      public void accept(Throwable throwable)
        throws Exception
      {
        // A failed fetch leaves the cached ad as it is.
      }
    });
  }
  
  private void handleBackPress()
  {
    // Example: a press at t=0 shows the hint, and a second one at t=1200 exits. A second press at
    // t=2000 would show the hint again and restart the 1500 ms window.
    if (System.currentTimeMillis() - this.lastBackPressTime > 1500L)
    {
      es.dmoral.toasty.Toasty.info(this, "再按一次返回键,退出程序").show();
      this.lastBackPressTime = System.currentTimeMillis();
      return;
    }
    // The shared location is cleared before the process ends.
    AppSession.currentLocation = null;
    System.exit(0);
  }
  
  private void openAppSettings(Context context)
  {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // From API 9 the app's details page is opened by package URI. API 8 and below use the older
    // settings component with the package name as an extra, so every level is covered.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
    {
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", getPackageName(), null));
    }
    else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
    {
      intent.setAction("android.intent.action.VIEW");
      intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
      intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
    }
    startActivity(intent);
  }
  
  private AMapLocationClientOption createLocationOption()
  {
    AMapLocationClientOption option = new AMapLocationClientOption();
    // Continuous updates every 60 s in high-accuracy mode, without waiting for GPS first, with a
    // 30 s network timeout and an address in each result.
    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    option.setGpsFirst(false);
    option.setHttpTimeOut(30000L);
    option.setInterval(60000L);
    option.setNeedAddress(true);
    option.setOnceLocation(false);
    option.setOnceLocationLatest(false);
    // This is a static setter, so it affects every AMapLocationClient in the process, not only
    // this option.
    AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
    option.setSensorEnable(false);
    option.setWifiScan(true);
    option.setLocationCacheEnable(true);
    return option;
  }
  
  /**
   * The client is only configured here. Updates start in startLocation once permission is granted.
   */
  private void setupLocationClient()
  {
    if (this.locationClient == null) {
      this.locationClient = new AMapLocationClient(getApplicationContext());
    }
    this.locationClient.setLocationOption(createLocationOption());
    this.locationClient.setLocationListener(this.locationListener);
  }
  
  /**
   * Tab 0 is home, 1 is the recommended post list, 2 is nearby and 3 is profile. Any other value
   * only updates currentPosition. Example: the first visit to tab 1 builds a PostListFragment with
   * CATEGORY_ID 9, the header shown and LAYOUT_TYPE 1, and later visits reuse it.
   */
  private void selectTab(int position)
  {
    this.currentPosition = position;
    if (position != 0)
    {
      if (position != 1)
      {
        if (position != 2)
        {
          if (position == 3)
          {
            if (this.aboutFragment == null) {
              this.aboutFragment = new ShareProfileFragment();
            }
            switchFragment(this.aboutFragment, "TAG_ABOUT_FRAGMENT");
          }
        }
        else
        {
          if (this.findFragment == null)
          {
            this.findFragment = new NearbyFragment();
            Bundle bundle = new Bundle();
            this.findFragment.setArguments(bundle);
          }
          switchFragment(this.findFragment, "TAG_FIND_FRAGMENT");
        }
      }
      else
      {
        if (this.shopFragment == null)
        {
          this.shopFragment = new PostListFragment();
          Bundle bundle = new Bundle();
          bundle.putInt("CATEGORY_ID", 9);
          bundle.putBoolean("show_header", true);
          bundle.putInt("LAYOUT_TYPE", 1);
          this.shopFragment.setArguments(bundle);
        }
        switchFragment(this.shopFragment, "TAG_SHOP_FRAGMENT");
      }
    }
    else
    {
      if (this.contentFragment == null)
      {
        this.contentFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        // HomeFragment gets the category list as it is when the fragment is first created, and
        // that can be null if the intent had no WEB_CATS extra.
        bundle.putSerializable("WEB_CATS", this.webCategories);
        this.contentFragment.setArguments(bundle);
      }
      switchFragment(this.contentFragment, "TAG_CONTENT_FRAGMENT");
    }
  }
  
  private void startLocation()
  {
    if (this.locationClient != null) {
      this.locationClient.startLocation();
    }
  }
  
  private void stopLocation()
  {
    if (this.locationClient != null) {
      this.locationClient.stopLocation();
    }
  }
  
  // restored is true when the activity is recreated and its fragments already exist.
  @Override
  protected void initState(boolean restored)
  {
    // CacheInitThread reads the saved user from this path.
    AppSession.userFileName = getFilesDir() + "/ax0c/cache-xx.dat";
    AppSession.headerImageFile = getFilesDir() + "/ax0c/cache-user-header.dat";
    // getSerializableExtra returns null when the extra is missing.
    this.webCategories = (ArrayList<WebCategory>) getIntent().getSerializableExtra("WEB_CATS");
    if (restored)
    {
      // Restored fragments are put back into the fields so that selectTab reuses them instead of
      // adding second copies to the container.
      List<Fragment> fragments = getSupportFragmentManager().getFragments();
      if (fragments != null)
      {
        for (Fragment fragment : fragments)
        {
          if (fragment instanceof HomeFragment) {
            this.contentFragment = (HomeFragment) fragment;
          }
          if (fragment instanceof PostListFragment) {
            this.shopFragment = (PostListFragment) fragment;
          }
          if (fragment instanceof NearbyFragment) {
            this.findFragment = (NearbyFragment) fragment;
          }
          if (fragment instanceof ShareProfileFragment) {
            this.aboutFragment = (ShareProfileFragment) fragment;
          }
        }
      }
      // A process the system killed comes back here without the splash, which fills the device
      // id: read it and the saved user again.
      if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId()))
      {
        AppSession.getInstance().resolveDeviceId(this);
        new CacheInitThread().start();
      }
    }
    else
    {
      // On a fresh start the cached user loads and the splash ad refreshes in the background.
      new CacheInitThread().start();
      loadSplashAd();
    }
    AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
    WbSdk.install(this, authInfo);
    if (tencentAuth == null) {
      tencentAuth = Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());
    }
    if (this.locationClient == null) {
      setupLocationClient();
    }
    // currentPosition is 0 on a fresh start, or the value restoreState read from the saved bundle.
    this.bottomNavigationBar.selectTab(this.currentPosition);
    AppSession.getInstance().setSessionKey(getCacheDir().toString());
    // This request is the only path in this class that calls startLocation.
    requestLocationPermission();
    this.versionChecker = new AppUpdater(this, true);
    this.versionChecker.checkUpdate();
  }
  
  @Override
  protected void initViews()
  {
    this.bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
    this.bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
    this.bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
    BottomNavigationItem item = new BottomNavigationItem(R.drawable.ic_tab_home, "首页");
    item.setActiveColorResource(R.color.tab_home);
    this.bottomNavigationBar.addItem(item);
    item = new BottomNavigationItem(R.drawable.ic_tab_recommend, "优荐");
    item.setActiveColorResource(R.color.tab_recommend);
    this.bottomNavigationBar.addItem(item);
    item = new BottomNavigationItem(R.drawable.ic_tab_nearby, "附近");
    item.setActiveColorResource(R.color.light_teal);
    this.bottomNavigationBar.addItem(item);
    item = new BottomNavigationItem(R.drawable.ic_tab_profile, "我的");
    item.setActiveColorResource(R.color.tab_profile);
    this.bottomNavigationBar.addItem(item);
    // Clamped to 3, the last of the four items, so a saved index beyond the bar cannot be used as
    // the first selection.
    int position = this.currentPosition;
    if (position > 3) {
      position = 3;
    }
    // The first selection has to be set before initialise, which builds the bar from the items
    // added above.
    this.bottomNavigationBar.setFirstSelectedPosition(position);
    this.bottomNavigationBar.initialise();
    // The listener is attached after initialise, so building the bar does not call selectTab.
    this.bottomNavigationBar.setTabSelectedListener(this);
  }
  
  @Override
  protected void releaseResources()
  {
    // Drops the global reference set in onCreate.
    APP.setMainActivity(null);
    if ((this.backgroundDisposable != null) && (!this.backgroundDisposable.isDisposed())) {
      this.backgroundDisposable.dispose();
    }
    if ((this.splashDisposable != null) && (!this.splashDisposable.isDisposed())) {
      this.splashDisposable.dispose();
    }
    releaseLocation();
  }
  
  @Override
  protected void restoreState(Bundle bundle)
  {
    // getInt returns 0 when the key is missing, which falls back to the home tab.
    this.currentPosition = bundle.getInt("CUR_POSITION");
  }
  
  @Override
  protected void saveState(Bundle bundle)
  {
    bundle.putInt("CUR_POSITION", this.currentPosition);
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // Listeners only see the touch down while a SearchView has focus. The event is always passed
    // on to the normal dispatch afterwards.
    if ((event.getAction() == MotionEvent.ACTION_DOWN) && (getCurrentFocus() instanceof SearchView))
    {
      for (TouchListener listener : this.touchListeners) {
        listener.onTouchEvent(event);
      }
    }
    return super.dispatchTouchEvent(event);
  }
  
  @Override
  protected int getLayoutId()
  {
    return R.layout.activity_main;
  }
  
  // Tab listener callback that needs no action.
  @Override
  public void onTabUnselected(int position) {}
  
  // Tab listener callback that switches to the chosen tab.
  @Override
  public void onTabSelected(int position)
  {
    selectTab(position);
  }
  
  // Tab listener callback that needs no action.
  @Override
  public void onTabReselected(int position) {}
  
  /**
   * Duplicates are not checked, so a listener added twice is called twice per touch.
   * ArrayList.remove in removeTouchListener drops only the first match.
   */
  public void addTouchListener(TouchListener listener)
  {
    this.touchListeners.add(listener);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onBackPressed()
  {
    handleBackPress();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Registers this activity globally; releaseResources clears the reference.
    APP.setMainActivity(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      // On API 23 and above the layout extends under the status bar and the status bar uses dark
      // icons.
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      StatusBarUtil.setStatusBarColor(this, R.color.status_bar_white);
    }
  }
  
  public void removeTouchListener(TouchListener listener)
  {
    this.touchListeners.remove(listener);
  }
  
  /**
   * A null fragment is ignored. Choosing the current fragment only sets currentFragment again.
   * Otherwise the current fragment is hidden, and the new one is added with the tag on its first
   * use or shown if it is already added.
   */
  public void switchFragment(Fragment fragment, String tag)
  {
    if (fragment == null) {
      return;
    }
    // A fresh transaction is begun on every call because a committed transaction cannot be reused.
    // When the fragment is already current, this one is left uncommitted.
    this.fragmentTransaction = getSupportFragmentManager().beginTransaction();
    if (this.currentFragment != fragment) {
      if (!fragment.isAdded()) {
        if (this.currentFragment != null)
        {
          this.fragmentTransaction.hide(this.currentFragment);
          this.fragmentTransaction.add(R.id.fragment_container, fragment, tag);
          this.fragmentTransaction.commit();
        }
        else
        {
          this.fragmentTransaction.add(R.id.fragment_container, fragment, tag);
          this.fragmentTransaction.commit();
        }
      }
      else if (this.currentFragment != null)
      {
        this.fragmentTransaction.hide(this.currentFragment);
        this.fragmentTransaction.show(fragment);
        this.fragmentTransaction.commit();
      }
      else
      {
        this.fragmentTransaction.show(fragment);
        this.fragmentTransaction.commit();
      }
    }
    // Recorded even when no transaction ran, so the next switch hides the right fragment.
    this.currentFragment = fragment;
  }
  
  // Loads the cached user data in the background.
  public class CacheInitThread
    extends Thread
  {
    @Override
    public void run()
    {
      try
      {
        AppSession.getInstance().loadUser(AppSession.userFileName);
      }
      catch (Exception exception) {}
    }
  }
}
