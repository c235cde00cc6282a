/*
 * Shows a post's destination on an AMap map, marks its related posts, and plans bus, drive, walk
 * or cross-city bus routes from the user's current location to that destination. onCreate reads
 * the post from the intent and takes the start point from the session location. It then builds the
 * views and places the destination either from its latitude/longitude text or by a POI search on
 * its address. The tab click handlers call searchRoute, and its asynchronous results arrive in the
 * route callbacks, which draw the first path, show a summary and let a tap start external
 * navigation. startPoint and endPoint are shared state, and route searches are refused until both
 * are set.
 */
package net.meltavio.aroundcitywizard.amap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.NaviPara;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;

import java.util.List;

import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.RelatedJson;
import net.meltavio.aroundcitywizard.UI.PostActivity;
import net.meltavio.aroundcitywizard.amap.marker.PostMarkers;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.FormatUtils;
import net.meltavio.aroundcitywizard.core.SearchErrorHandler;
import net.meltavio.aroundcitywizard.overlay.DriveRouteOverlay;
import net.meltavio.aroundcitywizard.overlay.PoiMarkerOverlay;
import net.meltavio.aroundcitywizard.overlay.WalkRouteOverlay;

import static com.amap.api.services.core.AMapException.CODE_AMAP_SUCCESS;

/**
 * Registers itself as the map's click, marker, info-window and info-window-adapter listener, and
 * as the listener for both route search and POI search, so every map event and search result comes
 * back to this one instance.
 */
public class AmapActivity extends AppCompatActivity
        implements
        AMap.OnMapClickListener,
        AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener,
        AMap.InfoWindowAdapter,
        RouteSearch.OnRouteSearchListener,
        PoiSearch.OnPoiSearchListener{
    /**
     * Holds the application context rather than the activity. It is used for toasts, for starting
     * PostActivity and for the drive overlay, and it is assigned only partway through onCreate.
     */
    private Context context;
    private MapView mapView;
    private AMap aMap;
    private PostJson postData;
    private String title;//地图上的标记文字
    private String address;//地址
    private String latitudeText = "";//纬度文字
    private String longitudeText = "";//经度文字
    private LatLng target;//目的地坐标
    private RelatedMarkerOverlay relatedOverlay;//post覆盖
    private RouteSearch routeSearch;//路线搜索类
    private DriveRouteResult driveResult;//路线查询结果
    private BusRouteResult busResult;//路线查询结果
    private WalkRouteResult walkResult;//路线查询结果
    private PoiResult poiResult; // poi返回的结果
    /**
     * startPoint comes only from AppSession.currentLocation in onCreate. endPoint is set either
     * from the post's coordinates in showDestinationMarker or from the first POI hit in
     * onPoiSearched.
     */
    private LatLonPoint startPoint = null;
    private LatLonPoint endPoint = null;
    private LatLonPoint crosstownStartPoint = null;//互跨城换乘开始位置
    private LatLonPoint crosstownEndPoint = null;//互跨城换乘结束位置
    /**
     * This city scopes both the address POI search and the ordinary bus route query.
     */
    private String cityName = "西安";//市名
    private ProgressDialog progressDialog = null;// 搜索时进度条
    private LinearLayout routeListPanel;//公交列表面板
    private RelativeLayout routeInfoPanel;//路线显示面板
    private TextView durationText;
    private TextView taxiCostText;
    private ImageView driveTab;
    private ImageView walkTab;
    private ImageView busTab;
    private ListView routeList;
    private PoiSearch.Query poiQuery;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    /**
     * searchPois resets this to zero, so only the first page of POI results is ever requested.
     */
    private int pageNum = 0;//poi查询页码

    /**
     * Draws each related post as a marker whose icon is the related-list item layout rendered to a
     * bitmap, with the marker's title text in it.
     */
    public class RelatedMarkerOverlay extends PostMarkers{
        public RelatedMarkerOverlay(AMap map, PostJson post) {
            super(map, post);
        }

        @Override
        protected BitmapDescriptor getMarkerIcon(int index){
            // The view is inflated without a parent because fromView only renders it to a bitmap
            // and never attaches it to the screen.
            View view =  View.inflate(AmapActivity.this, R.layout.nav_drawer_related_list_item, null);
            TextView textView=(TextView)view.findViewById(R.id.title);
            textView.setText(getMarkerTitle(index));
            return BitmapDescriptorFactory.fromView(view);
        }
    }
    //在地图上显示相关路线坐标
    public void showRelatedMarkers(){
        // A new overlay is built from postData on every call, so the related markers can be drawn
        // again after a route callback has cleared the map with aMap.clear.
        relatedOverlay = new RelatedMarkerOverlay(aMap, postData);
        relatedOverlay.removeFromMap();
        relatedOverlay.addToMap();
        relatedOverlay.zoomToSpan();
    }
    //按地址搜索目的地
    protected void searchPois() {
        // The dialog shown here stays up until onPoiSearched dismisses it.
        showProgress();
        pageNum = 0;
        // 第一个参数表示搜索字符串，也就是你要检索的关键字，第二个参数表示poi搜索类型，第三个参数表示城市
        poiQuery = new PoiSearch.Query(address, "", cityName);
        // 设置每页最多返回多少条poiitem
        poiQuery.setPageSize(5);
        // 设置查第一页
        poiQuery.setPageNum(pageNum);
        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        // The result arrives in onPoiSearched, which only acts on it if its query equals the
        // poiQuery stored here.
        poiSearch.searchPOIAsyn();
    }


    //InfoWindow上的内容会显示被点击的Marker的Snippet字段内容。
    public void fillInfoWindow(Marker marker, View infoWindow) {
        // A marker without a snippet shows an empty content line instead of the layout's default
        // text.
        String snippet = marker.getSnippet();
        TextView content = ((TextView) infoWindow.findViewById(R.id.marker_content));
        if (snippet != null) {
            content.setText(snippet);
        } else {
            content.setText("");
        }
    }
    //请求驾车公交行走路线， 互跨城模式
    public void searchRoute(int routeType, int mode) {
        // Both checks run before showProgress, so a missing point shows a toast and leaves no
        // progress dialog open.
        if (startPoint == null) {
            Toast.makeText(context, "起点未设置", Toast.LENGTH_SHORT).show();
            return;
        }
        if (endPoint == null) {
            Toast.makeText(context, "终点未设置", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress();
        // The same start and end pair feeds whichever query the branches below build.
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        // 公交路线查询，可设置城市名、起终点、公交路线计算策略
        if (routeType == 1) {
            RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, mode, cityName,
                    0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
            routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
        }
        // 驾车路径规划
        else if (routeType == 2) {
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
        // 步行路径查询
        else if (routeType == 3) {
            final RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, mode);
            routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }
        // 互跨城路径查询
        else if (routeType == 4){
            // Crosstown mode plans between the same start and end as the other modes.
            RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, mode, "西安市",
                    0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
            // setCityd gives the cross-city query its destination city. Its start city is fixed in
            // the constructor above rather than taken from cityName.
            query.setCityd("农安县");
            routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
        }
    }

    //初始化地图、路线搜索和界面控件
    private void initViews(){
        // The map object is fetched only once and is reused by every later call that draws on it.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Listeners are bound here so the first destination marker, drawn in
        // showDestinationMarker, already uses this info-window adapter.
        bindMapListeners();
        // searchRoute depends on this routeSearch, so initViews must run before any tab click can
        // start a search.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        routeInfoPanel = (RelativeLayout) findViewById(R.id.route_bottom);
        routeListPanel = (LinearLayout) findViewById(R.id.route_list_panel);
        durationText = (TextView) findViewById(R.id.firstline);
        taxiCostText = (TextView) findViewById(R.id.secondline);
        driveTab = (ImageView) findViewById(R.id.ic_drive);
        busTab = (ImageView) findViewById(R.id.ic_bus);
        walkTab = (ImageView) findViewById(R.id.ic_walk);
        routeList = (ListView) findViewById(R.id.bus_path_list);
    }
    //绑定地图点击监听器
    private void bindMapListeners(){
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    //显示目的地标记
    private void showDestinationMarker(){
        // Coordinates take priority over the address, and both strings must be non-empty.
        // Double.parseDouble throws NumberFormatException on text that is not numeric.
        if(!latitudeText.isEmpty() && !longitudeText.isEmpty()){
            MarkerOptions markerOptions = new MarkerOptions();
            // Setting endPoint here lets route searches and navigation run without any POI search.
            target = new LatLng(Double.parseDouble(latitudeText), Double.parseDouble(longitudeText));
            endPoint = new LatLonPoint(target.latitude, target.longitude);
            markerOptions.snippet(title);
            markerOptions.position(target);
            markerOptions.visible(true);
            markerOptions.draggable(false);
            // showInfoWindow opens the title bubble at once, built through getInfoWindow from the
            // snippet set above.
            aMap.addMarker(markerOptions).showInfoWindow();
            // The camera centres on the target at zoom level 14, with no tilt and north up.
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, 14, 0, 0)));
            // The start marker appears only when a current location was known in onCreate.
            if(startPoint != null){
                aMap.addMarker(new MarkerOptions()
                        .position(FormatUtils.toLatLng(startPoint))
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.point4)));
            }
            showRelatedMarkers();
        }
        else if(!address.isEmpty() && address.length() > 3){
            searchPois();
        }

    }

    /**
     * A single dialog is created once and reused for every search. Because it is cancelable, the
     * user can close it while a search is still running.
     */
    private void showProgress() {
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在搜索");
        progressDialog.show();
    }

    private void dismissProgress(){
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Hands the target to the installed AMap app as a congestion-avoiding driving route. If that
     * throws AMapException, it shows a toast and calls getLatestAMapApp so the app can be
     * obtained.
     */
    private void startNavigation(LatLng target) {
        NaviPara naviPara = new NaviPara();
        naviPara.setTargetPoint(target);
        naviPara.setNaviStyle(NaviPara.DRIVING_AVOID_CONGESTION);
        try {
            AMapUtils.openAMapNavi(naviPara, getApplicationContext());
        } catch (AMapException e) {
            Toast.makeText(context,"导航需要安装高德地图",Toast.LENGTH_SHORT).show();
            AMapUtils.getLatestAMapApp(getApplicationContext());
        }
    }
    /**
     * Taps on empty map areas are deliberately ignored.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * marker点击事件监听。自定义的坐标点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers that carry an Integer object are handled. That object is read as an index
        // into the post's related list, and -1 means the marker is not a related post.
        if(marker.getObject() != null) {
            int index = (Integer) marker.getObject();
            if (index != -1) {
                //点击标记后进入该标记的内容
                Intent intent = new Intent(context, PostActivity.class);
                Bundle bundle = new Bundle();
                // The next PostActivity gets IS_LOADED false together with the related post's id.
                bundle.putBoolean("IS_LOADED", false);
                RelatedJson related = postData.getExtras_post_info().getPost_related().get(index);
                if (related != null) {
                    bundle.putInt("POST_ID", related.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing here replaces this map with the opened post instead of leaving it
                    // on the back stack.
                    this.finish();
                }
            }
        }
        // Returning true for every marker consumes the click, so the map's default marker handling
        // does not run.
        return true;
    }
    /**
     * 监听点击infowindow窗口事件回调
     */

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Behaves exactly like onMarkerClick, so tapping a related marker's bubble also opens that
        // post.
        if(marker.getObject() != null){
            int index = (Integer)marker.getObject();
            if (index != -1) {
                //点击标记后进入该标记的内容
                Intent intent = new Intent(context, PostActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_LOADED", false);
                RelatedJson related = postData.getExtras_post_info().getPost_related().get(index);
                if (related != null) {
                    bundle.putInt("POST_ID", related.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    this.finish();
                }
            }
        }
    }

    /**
     * 监听自定义infowindow窗口的infocontents事件回调
     */
    @Override
    public View getInfoContents(Marker marker) {
        // getInfoContents and getInfoWindow inflate and fill the same layout, so both give the
        // same bubble.
        View infoContent = getLayoutInflater().inflate(R.layout.infowindow_layout, null);
        fillInfoWindow(marker, infoContent);
        return infoContent;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.infowindow_layout, null);
        fillInfoWindow(marker, infoWindow);
        return infoWindow;
    }
    /**
     * Bus results are shown as a list, so the map is hidden and the list panel shown. The search
     * is only started here, and the list is filled later in onBusRouteSearched.
     */
    public void onBusClick(View view){
        searchRoute(1, RouteSearch.BUS_DEFAULT);
        driveTab.setImageResource(R.drawable.tab_bar_route_drive);
        busTab.setImageResource(R.drawable.tab_bar_dark_route_bus);
        walkTab.setImageResource(R.drawable.tab_bar_route_walk);
        mapView.setVisibility(View.GONE);
        routeListPanel.setVisibility(View.VISIBLE);
    }
    /**
     * 公共交通路线搜索结果的回调接口
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
        // The bottom summary panel is hidden because bus plans appear in the list. aMap.clear also
        // removes the destination and related markers, and this branch does not draw them again.
        dismissProgress();
        routeInfoPanel.setVisibility(View.GONE);
        aMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    busResult = result;
                    // The adapter receives the whole result, so every bus plan is listed rather
                    // than only the first one.
                    routeList.setAdapter(new BusResultListAdapter(context, busResult));
                } else {
                    Toast.makeText(context,R.string.no_result,Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context,R.string.no_result,Toast.LENGTH_SHORT).show();
            }
        } else {
            SearchErrorHandler.showError(
                    getApplicationContext(), errorCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The start point must be set before showDestinationMarker draws it. Without a location,
        // having permission still lets the map open, but route searches will later stop at the
        // missing start point.
        if(AppSession.currentLocation != null){
            startPoint = new LatLonPoint(AppSession.currentLocation.getLatitude(), AppSession.currentLocation.getLongitude());
        }else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // permission has not been granted.
            Toast.makeText(this, "没有定位权限，无法打开地图。", Toast.LENGTH_SHORT).show();
            // finish does not end onCreate, so the lines below still run before the activity
            // closes.
            finish();
        }else{
            // 缺少定位information。
            Toast.makeText(this, "没有定位到您的位置，无法提供路线信息。", Toast.LENGTH_SHORT).show();
        }
        setTitle("地图");
        Bundle bundle = getIntent().getExtras();
        // context is still null above this line, which is why the earlier toasts use this instead.
        context = getApplicationContext();
        this.mapView = (MapView)findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is called in
        // initViews. The other lifecycle methods below forward to it in the same way.
        mapView.onCreate(savedInstanceState);
        postData = (PostJson)bundle.getSerializable("POST_DATA");
        if (postData != null)
        {
            // If POST_DATA is missing, title and address stay null and the coordinate text stays
            // empty.
            title = postData.getTitle().GetRendered();
            address = postData.getExtras_post_info().getAddress();
            latitudeText = postData.getExtras_post_info().getLatitude();
            longitudeText = postData.getExtras_post_info().getLongitude();
        }
        // initViews must come first, because showDestinationMarker draws on aMap.
        initViews();
        showDestinationMarker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_amap, menu);
        return true;
    }
    /**
     * Uses the default bus strategy with fixed cities, and shows the result in the same list as
     * the ordinary bus search. All three tab icons return to their unselected look.
     */
    public void onCrosstownBusClick(View view){
        searchRoute(4, RouteSearch.BUS_DEFAULT);
        driveTab.setImageResource(R.drawable.tab_bar_route_drive);
        busTab.setImageResource(R.drawable.tab_bar_route_bus);
        walkTab.setImageResource(R.drawable.tab_bar_route_walk);
        mapView.setVisibility(View.GONE);
        routeListPanel.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Drive results are drawn on the map, so the map is shown and the bus list hidden. The drive
     * tab gets the dark, selected icon.
     */
    public void onDriveClick(View view){
        searchRoute(2, RouteSearch.DRIVING_SINGLE_DEFAULT);
        driveTab.setImageResource(R.drawable.tab_bar_dark_route_drive);
        busTab.setImageResource(R.drawable.tab_bar_route_bus);
        walkTab.setImageResource(R.drawable.tab_bar_route_walk);
        mapView.setVisibility(View.VISIBLE);
        routeListPanel.setVisibility(View.GONE);
    }
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Only the first returned path is drawn. Clearing the map removes the destination marker
        // and any earlier overlay, so showRelatedMarkers draws the related posts again on top of
        // the route.
        dismissProgress();
        aMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveResult = result;
                    final DrivePath drivePath = driveResult.getPaths().get(0);
                    DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(context, aMap, drivePath,
                            driveResult.getStartPos(),
                            driveResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisible(false);// 不显示起点终点图标
                    drivingRouteOverlay.setTrafficVisible(true);//显示实时路况
                    drivingRouteOverlay.addToMap();// 添加驾车路线添加到地图上显示
                    drivingRouteOverlay.drawRouteDetails();
                    drivingRouteOverlay.zoomToSpan();
                    showRelatedMarkers();
                    routeInfoPanel.setVisibility(View.VISIBLE);

                    // The casts drop any fraction before formatting. For example, 1234.6 m becomes
                    // 1234 and is shown together with the formatted duration as
                    // "duration(distance)".
                    int dis = (int) drivePath.getDistance();
                    int dur = (int) drivePath.getDuration();
                    String des = FormatUtils.formatDuration(dur) + "(" + FormatUtils.formatDistance(dis) + ")";
                    durationText.setText(des);
                    taxiCostText.setVisibility(View.VISIBLE);
                    // The taxi estimate is also truncated, so 23.7 is shown as 23.
                    int taxiCost = (int) driveResult.getTaxiCost();
                    taxiCostText.setText("打车约" + taxiCost + "元");
                    // Tapping the summary panel starts external navigation to endPoint, which must
                    // be set because searchRoute refused to run without it.
                    routeInfoPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startNavigation(new LatLng(endPoint.getLatitude(), endPoint.getLongitude()));
                        }
                    });
                } else {
                    Toast.makeText(context,R.string.no_result,Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context,R.string.no_result,Toast.LENGTH_SHORT).show();
            }
        } else {
            SearchErrorHandler.showError(
                    getApplicationContext(), errorCode);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        switch (item.getItemId()){
            // The Up arrow closes this screen instead of starting a parent activity.
            case android.R.id.home:
                finish(); // close this activity and return to preview activity (if there is any)
                return true;
            case R.id.menu_navigate:
                // endPoint is set by the coordinates or by a POI result; without it there is no target.
                if (endPoint == null) {
                    Toast.makeText(context, "终点未设置", Toast.LENGTH_SHORT).show();
                    return true;
                }
                startNavigation(new LatLng(endPoint.getLatitude(), endPoint.getLongitude()));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Single-item POI lookups are never requested, so this callback has nothing to do.
     */
    @Override
    public void onPoiItemSearched(PoiItem item, int errorCode) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        dismissProgress();
        if (rcode == CODE_AMAP_SUCCESS) {// 返回成功
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关的suggestion信息
                    if (poiItems!= null && poiItems.size() > 0) {
                        // The clear removes earlier POI markers before the new ones are drawn and
                        // the camera fits their span.
                        aMap.clear();// 清理之前的图标
                        PoiMarkerOverlay poiMarkers = new PoiMarkerOverlay(aMap, poiItems);
                        poiMarkers.removeFromMap();
                        poiMarkers.addToMap();
                        poiMarkers.zoomToSpan();
                        // The first hit becomes the route destination. No titled destination
                        // marker is added in this path.
                        endPoint = poiItems.get(0).getLatLonPoint();
                    } else {
                        // The message ends with the code and a full stop, so a code of 1000 would
                        // read as the text followed by "1000.".
                        String error = String.format("%s%d.", "地址没找到！错误代码=", rcode);
                        Toast.makeText(getApplicationContext(),
                                error, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            } else {
                String error =String.format("%s%d.", "地址没找到！错误代码=", rcode);
                Toast.makeText(getApplicationContext(),
                        error, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            String error = String.format("%s%d.", "地址没找到！错误代码=",rcode);
            Toast.makeText(getApplicationContext(),
                    error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    /**
     * Walk results are drawn on the map, so the map is shown and the bus list hidden. The walk tab
     * gets the dark, selected icon.
     */
    public void onWalkClick(View view){
        searchRoute(3, RouteSearch.WALK_DEFAULT);
        driveTab.setImageResource(R.drawable.tab_bar_route_drive);
        busTab.setImageResource(R.drawable.tab_bar_route_bus);
        walkTab.setImageResource(R.drawable.tab_bar_dark_route_walk);
        mapView.setVisibility(View.VISIBLE);
        routeListPanel.setVisibility(View.GONE);
    }
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // Handled like the drive result, except that walking has no taxi estimate, so that line is
        // hidden.
        dismissProgress();
        aMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    walkResult = result;
                    final WalkPath walkPath = walkResult.getPaths().get(0);
                    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
                            this, aMap, walkPath,
                            walkResult.getStartPos(),
                            walkResult.getTargetPos());
                    walkRouteOverlay.addToMap();// 添加步行路线添加到地图上显示
                    walkRouteOverlay.drawRouteDetails();
                    walkRouteOverlay.zoomToSpan();
                    showRelatedMarkers();
                    routeInfoPanel.setVisibility(View.VISIBLE);
                    int dis = (int) walkPath.getDistance();
                    int dur = (int) walkPath.getDuration();
                    String des = FormatUtils.formatDuration(dur) + "(" + FormatUtils.formatDistance(dis) + ")";
                    durationText.setText(des);
                    taxiCostText.setVisibility(View.GONE);
                    routeInfoPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startNavigation(new LatLng(endPoint.getLatitude(), endPoint.getLongitude()));
                        }
                    });
                }  else {
                    Toast.makeText(context, R.string.no_result,Toast.LENGTH_SHORT).show();

                }

            } else {
                Toast.makeText(context, R.string.no_result,Toast.LENGTH_SHORT).show();

            }
        } else {
            SearchErrorHandler.showError(
                    getApplicationContext(), errorCode);
        }
    }
    /**
     * Riding routes are never requested by searchRoute, so this callback stays empty.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
    }
}
