/*
 * Shows posts near the device's location within a radius picked from a spinner, and runs keyword
 * searches whose results open in SearchResultActivity. requestLocation asks for the location
 * permissions and takes the position from AppSession.currentLocation, or else from
 * LocationHelper's last system fix. It then calls loadNearbyPosts, which fetches nearby post ids
 * and then the full posts in one chained request. Loaded posts live in the posts field, which
 * saveState writes to a cache file and restoreState reads back, so lazyLoad can show them without
 * asking for a location. Both network subscriptions are kept in fields so onDestroy can dispose
 * them.
 */
package net.meltavio.aroundcitywizard.fragment;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import es.dmoral.toasty.Toasty;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.meltavio.aroundcitywizard.Bean.NearbyPost;
import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.UI.SearchResultActivity;
import net.meltavio.aroundcitywizard.adapter.PostListAdapter;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.core.LocationHelper;
import net.meltavio.aroundcitywizard.core.LogUtils;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;
import net.meltavio.aroundcitywizard.order.DisposablePresenter;
import net.meltavio.aroundcitywizard.order.DisposableView;
import net.meltavio.aroundcitywizard.widget.LoadingDialog;
import net.meltavio.aroundcitywizard.widget.SearchView;

/**
 * @Description: 查询
 */
public class NearbyFragment extends LazyFragment implements DisposableView {

    /**
     * Holds only the latest keyword search subscription, and onDestroy disposes it. Nearby loads
     * are stored in nearbyDisposable.
     */
    Disposable disposable;
    /**
     * Subscription of the current two-step nearby load, disposed in onDestroy.
     */
    Disposable nearbyDisposable;
    DisposablePresenter presenter;

    private TextView searchButton;
    SearchView searchView;
    RecyclerView recyclerView;
    private PostListAdapter adapter;
    Spinner distanceSpinner;
    LinearLayout loadingLayout;

    private List<String> distanceOptions;
    private ArrayAdapter<String> distanceAdapter;
    /**
     * First position a nearby load was made from; it is set only while null, so every later 500
     * metre check measures from that first position, not from the most recent one.
     */
    private AMapLocation lastLocation;

    private ArrayList<PostJson> posts = new ArrayList<>();

    /**
     * Tracked by onResume and onPause so refreshIfNeeded only asks for a location while the
     * fragment is in the foreground.
     */
    private boolean resumed = false;
    /**
     * True while a nearby request is in flight; loadNearbyPosts ignores calls until the success or
     * error consumer resets it.
     */
    boolean loading = false;
    /**
     * Search radius in kilometres; the default of 10 matches the first spinner option, "10km".
     */
    private int radius = 10;
    /**
     * Set by a spinner change so the next location result reloads even if the device has moved 500
     * metres or less.
     */
    boolean forceRefresh = false;

    /**
     * Nearby id list from the first request, written on the io thread in flatMap and read on the
     * main thread to order the final posts.
     */
    ArrayList<NearbyPost> nearbyPosts = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_nearby; //布局文件id
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    /**
     * Disposes both subscriptions so their callbacks cannot touch views or a detached context
     * after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        if (nearbyDisposable != null && !nearbyDisposable.isDisposed())
            nearbyDisposable.dispose();
        if (presenter != null)
            presenter.dispose();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Reads the list that saveState wrote to the same cache path; a missing or unreadable file
        // leaves null, which the next line turns into an empty list.
        this.posts = (ArrayList<PostJson>)
                AppUtils.loadObject(AppUtils.getCacheDirPath(this.getContext(), "cache_posts") + File.separator + "fn_posts_restore_find_cache_1258960.dat");
        if (this.posts == null) this.posts = new ArrayList<>();
    }

    @Override
    public void saveState(Bundle outState) {
        // Writes the current posts to a fixed file in the "cache_posts" cache directory,
        // overwriting the previous copy.
        AppUtils.saveObject(AppUtils.getCacheDirPath(this.getContext(), "cache_posts") + File.separator + "fn_posts_restore_find_cache_1258960.dat", this.posts);
    }

    @Override
    public void attach(DisposablePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Relies on adapter and distanceSpinner, which initView assigns, so initView must have run
     * first.
     */
    @Override
    protected void lazyLoad() {
        WebApi api = ApiClient.createService(WebApi.class);
        new DisposablePresenter(this);

        // Cached posts are shown straight away with footer state 3 and no location request; only
        // an empty cache triggers a location lookup and load.
        if (this.posts.isEmpty()) {
            // 加载当前位置帖子
            this.requestLocation();
        } else {
            this.adapter.appendPosts(this.posts);
            this.adapter.setFooterState(3);
        }

        // The order of these labels must match the position-to-radius switch in the spinner
        // listener: position 2 is "50km", which sets radius to 50.
        this.distanceOptions = new ArrayList<>();
        this.distanceOptions.add("10km");
        this.distanceOptions.add("30km");
        this.distanceOptions.add("50km");
        this.distanceOptions.add("100km");

        // Uses the activity as context and custom row layouts, and fills the label into the
        // android.R.id.text1 view of each row.
        this.distanceAdapter = new ArrayAdapter<>(this.getActivity(), R.layout.row_simple_spinner_item, android.R.id.text1, this.distanceOptions);
        this.distanceAdapter.setDropDownViewResource(R.layout.row_simple_spinner_dropdown_item);
        this.distanceSpinner.setAdapter(this.distanceAdapter);
    }

    /**
     * Finds the views and wires the search button, the keyboard search action and the distance
     * spinner; it assigns the adapter that lazyLoad and the callbacks use.
     */
    @Override
    protected void initView(View view) {
        this.searchButton = view.findViewById(R.id.search_nearby_start);
        this.searchView = view.findViewById(R.id.search_nearby_key);
        this.recyclerView = view.findViewById(R.id.fn_nearby_list);

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });


        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));     //创建默认的线性LayoutManager
        this.adapter = new PostListAdapter(getActivity(), 0, 0);                       //创建并设置Adapter
        this.recyclerView.setAdapter(adapter);
        // Scrolling is left to the enclosing layout rather than the list itself.
        this.recyclerView.setNestedScrollingEnabled(false);
        this.searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        this.distanceSpinner = view.findViewById(R.id.search_nearby_distance);
        // Changing the radius clears the list and forces a reload around the current position with
        // the new radius.
        this.distanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps spinner positions to kilometres; any position outside 0 to 3 falls back to
                // 10.
                switch (position) {
                    case 0:
                        radius = 10;
                        break;
                    case 1:
                        radius = 30;
                        break;
                    case 2:
                        radius = 50;
                        break;
                    case 3:
                        radius = 100;
                        break;
                    default:
                        radius = 10;
                        break;
                }

                // Without this flag, requestLocation would skip the reload whenever the device has
                // not moved more than 500 metres from lastLocation.
                forceRefresh = true;

                // Empties the list at once so posts for the old radius are not shown while the new
                // ones load.
                adapter.setPosts(new ArrayList<>());
                adapter.setFooterState(3);
                requestLocation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        loadingLayout =  view.findViewById(R.id.fn_linear_loading);
    }

    /**
     * Sends the keyword to searchPosts behind a non-cancelable loading dialog, and opens
     * SearchResultActivity when there are results.
     */
    public void search() {
        final ArrayList<PostJson> list = new ArrayList<>();
        final String keyword = this.searchView.getText().toString();

        // An empty keyword only shows a hint toast and sends no request.
        if (TextUtils.isEmpty(keyword)) {
            Toasty.info(getContext(), "请输入搜索内容").show();
            return;
        }

        // The dialog cannot be cancelled, so it stays up until one of the callbacks below
        // dismisses it.
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this.getContext());
        builder.setMessage("搜索中...");
        builder.setCancelable(false);
        final LoadingDialog dialog = builder.build();

        dialog.show();
        this.disposable = ApiClient.createServiceWithToken(WebApi.class, null, true)
                .searchPosts(keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        // Each dismiss call is guarded by isShowing, because the success,
                        // completion and error paths can each reach it.
                        if (dialog.isShowing()) dialog.dismiss();
                    }
                })
                .subscribe(new Consumer<ArrayList<PostJson>>() {
                    @Override
                    public void accept(ArrayList<PostJson> postJsons) throws Exception {
                        // An empty result keeps the user on this screen with a warning instead of
                        // opening an empty result page.
                        if (!postJsons.isEmpty()) {
                            list.clear();
                            list.addAll(postJsons);

                            Intent intent = new Intent(getContext(), SearchResultActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("SEARCH_KEY", keyword);
                            // The results are serialized to a uniquely named file in the
                            // "cache_post" directory, and the string that saveObject returns is
                            // passed under "SEARCH-RESULT" rather than the list itself.
                            bundle.putString("SEARCH-RESULT", AppUtils.saveObject(AppUtils.getCacheDirPath(getContext(), "cache_post") + File.separator + AppUtils.generateUniqueName() + ".dat", list));
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else {
                            Toasty.warning(getContext(), "没有相关内容，请更换关键词").show();
                        }

                        if (dialog.isShowing()) dialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure, network or otherwise, dismisses the dialog and shows the
                        // generic network error string.
                        if (dialog.isShowing()) dialog.dismiss();
                        Toasty.warning(getContext(), getString(R.string.network_error)).show();
                    }
                });
    }

    /**
     * Called from outside this fragment; it only asks for a location while resumed, and the 500
     * metre check still decides whether posts reload.
     */
    public void refreshIfNeeded() {
        if (this.resumed) {
            this.requestLocation();
        }
    }

    /**
     * requestEach emits one Permission per requested permission, so with both granted onNext runs
     * twice; the loading guard in loadNearbyPosts makes the second call return while the first
     * request is still pending.
     */
    private void requestLocation() {
        RxPermissions rxPermissions = new RxPermissions(this.getActivity());
        rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Observer<Permission>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Permission permission) {
                // 处理逻辑
                if (permission.granted) {
                    // 用户已经同意该权限
                    if (permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.name.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Either source ends in the same rule: load if no position has been
                        // recorded yet, or if the new one is more than 500 metres away, or if
                        // forceRefresh is set.
                        AMapLocation location;
                        String latitude;
                        String longitude;

                        if (AppSession.currentLocation != null) {
                            location = AppSession.currentLocation;

                            latitude = Double.toString(location.getLatitude());
                            longitude = Double.toString(AppSession.currentLocation.getLongitude());

                            // The first fix always loads, and forceRefresh is left as it is in
                            // this branch.
                            if (lastLocation == null) {
                                lastLocation = AppSession.currentLocation;
                                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                                    loadNearbyPosts(radius, latitude, longitude);
                                }
                            } else {
                                // calculateLineDistance returns metres: a position 600 metres from
                                // lastLocation reloads, while one 300 metres away reloads only
                                // when forceRefresh is set.
                                if (AMapUtils.calculateLineDistance(new LatLng(AppSession.currentLocation.getLatitude(), AppSession.currentLocation.getLongitude()),
                                        new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())) > 500 || forceRefresh) {
                                    forceRefresh = false;
                                    if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                                        loadNearbyPosts(radius, latitude, longitude);
                                    }
                                }
                            }

                        } else {
                            // Used when the map location service has no position; the system's
                            // last known position is checked against lastLocation in the same way.
                            LocationHelper locationHelper = LocationHelper.getInstance(getContext());
                            Location systemLocation = locationHelper.getLastLocation();
                            if (systemLocation != null) {
                                // 如果高德地图没有定位到, 则使用系统服务定位
                                latitude = Double.toString(systemLocation.getLatitude());
                                longitude = Double.toString(systemLocation.getLongitude());

                                if (lastLocation == null) {
                                    // Wraps the system Location in an AMapLocation so the distance
                                    // check can use it like a map fix.
                                    lastLocation = new AMapLocation(systemLocation);
                                    if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                                        loadNearbyPosts(radius, latitude, longitude);
                                    }
                                } else {
                                    if (AMapUtils.calculateLineDistance(new LatLng(systemLocation.getLatitude(), systemLocation.getLongitude()),
                                            new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())) > 500 || forceRefresh) {
                                        forceRefresh = false;
                                        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                                            loadNearbyPosts(radius, latitude, longitude);
                                        }
                                    }
                                }
                            } else {
                                // With no position from either source, the footer is set to state
                                // 3 and the user is told that location is needed.
                                adapter.setFooterState(3);
                                Toasty.error(getContext(), "此功能需要位置权限").show();
                            }
                        }
                    } else {
                        Toasty.error(getContext(), "此功能需要位置权限").show();
                    }

                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了该权限, 但是没有选中"以后不再询问"
                    Toasty.error(getContext(), "此功能需要位置权限").show();
                } else {
                    // 用户拒绝了该权限, 并且选中了"以后不再询问"
                    Toasty.error(getContext(), "此功能需要位置权限").show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Permission request errors are only logged; the list is left as it is.
                LogUtils.logInfo("Yo: update check error.");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Fetches nearby post ids for the radius and coordinates, then the full posts for those ids in
     * a second request chained with flatMap.
     */
    private void loadNearbyPosts(final int radius, final String lat, final String lng) {
        // Drops overlapping calls, so a spinner change made while a load is pending does not start
        // a second request.
        if (loading) return;

        loadingLayout.setVisibility(View.VISIBLE);
        loading = true;

        // Only the first request has subscribeOn(io); the second request, made inside flatMap, is
        // created on that same io thread, and results are observed on the main thread.
        nearbyDisposable = ApiClient.createServiceWithToken(WebApi.class, null, true)
                .getNearbyPosts(radius, lat, lng)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<ArrayList<NearbyPost>, ObservableSource<ArrayList<PostJson>>>() {
                    @Override
                    public ObservableSource<ArrayList<PostJson>> apply(ArrayList<NearbyPost> postList) throws Exception {
                        nearbyPosts = postList;
                        // Builds a comma-separated id list: ids "7", "" and "12" give "7,12". An
                        // empty or null list leaves the string empty, and it is still sent.
                        String includePostIds = "";

                        if (postList != null && postList.size() > 0) {
                            for (int i = 0; i < postList.size(); i++) {
                                if (!postList.get(i).getPost_id().isEmpty()) {
                                    includePostIds += (postList.get(i).getPost_id() + ",");
                                }
                            }

                            // Removes the trailing comma left by the loop: "7,12," becomes "7,12".
                            if (includePostIds.endsWith(",")) {
                                includePostIds = includePostIds.substring(0, includePostIds.length() - 1);
                            }
                        }

                        // The included posts are what the subscriber receives; the ordering comes
                        // from nearbyPosts.
                        return ApiClient.createServiceWithToken(WebApi.class, null, true).getPostsByInclude(includePostIds);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<PostJson>>() {
                    @Override
                    public void accept(final ArrayList<PostJson> postJsons) throws Exception {
                        // Output follows nearbyPosts order. For example, nearby ids [7, 12] with
                        // returned posts [12, 7] give [7, 12]. Empty ids and ids with no returned
                        // post are dropped.
                        posts.clear();
                        for (int x = 0; x < nearbyPosts.size(); x++) {
                            for (int y = 0; y < postJsons.size(); y++) {
                                // parseInt throws on a non-numeric id; RxJava sends an exception
                                // thrown in this consumer to the error consumer, which resets
                                // loading.
                                if (!nearbyPosts.get(x).getPost_id().isEmpty() && Integer.parseInt(nearbyPosts.get(x).getPost_id()) == postJsons.get(y).getId()) {
                                    posts.add(postJsons.get(y));
                                }
                            }
                        }

                        // An empty result does not call setPosts, so the list keeps whatever the
                        // adapter already held, such as the empty list set on a spinner change.
                        if (posts != null && posts.size() > 0) {
                            adapter.setPosts(posts);
                        }
                        loading = false;
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Resetting loading lets the next location result try again; the list is
                        // hidden instead of showing stale posts.
                        loading = false;
                        loadingLayout.setVisibility(View.GONE);
                        // Nothing reshows the list here; it becomes visible again only after a
                        // later load succeeds.
                        recyclerView.setVisibility(View.GONE);
                    }
                });
    }
}
