/*
 * Robolectric tests of the map screen opened for a post. They cover markers for the destination,
 * the user's position and related posts, the drive, walk and bus route tabs, geocoding of a post
 * that has only an address, navigation, and the toasts for missing data. Each test opens the
 * activity with a TestSupport post in the POST_DATA extra, after setUp has put a known position
 * into the static AppSession.currentLocation; tearDown clears it again. Map contents are read back
 * by reflection from the map delegate's overlay layer. Route and search results come from the stub
 * server asynchronously and are polled with waitFor.
 */
package net.meltavio.aroundcitywizard.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.meltavio.aroundcitywizard.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.interfaces.IGlOverlayLayer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.TestSupport;
import net.meltavio.aroundcitywizard.UI.PostActivity;
import net.meltavio.aroundcitywizard.core.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AmapActivityTest {

    @Before
    public void setUp() throws Exception {
        // Obtained first, as the other tests do before any network use; the returned StubServer is
        // not kept.
        TestSupport.server();
        // Where MainActivity's location listener puts the fix: 1223 m due south of post 101.
        Location fix = new Location("gps");
        fix.setLatitude(34.2500);
        fix.setLongitude(108.9430);
        // The activity reads its start position from this static field. The gap from 34.250 here
        // to the post's 34.261 is 0.011 degrees, the distance given above, which the route panel
        // shows rounded to 1.2 km.
        AppSession.currentLocation = new AMapLocation(fix);
    }

    @After
    public void tearDown() {
        // The field is static and outlives the activity, so it is cleared after every test.
        AppSession.currentLocation = null;
    }

    /** Opens the map as PostActivity.OpenMap does. */
    private static AmapActivity open(PostJson post) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmapActivity.class);
        intent.putExtra("POST_DATA", post);
        return Robolectric.buildActivity(AmapActivity.class, intent).setup().get();
    }

    /** What the map holds, as the renderer would find it. */
    @SuppressWarnings("unchecked")
    private static List<Object> overlays(AmapActivity activity) throws Exception {
        // Reaches the SDK's private mapDelegate field. Below it, the layer and its overlay map are
        // found by field type, not by field name.
        Object delegate = field(((MapView) activity.findViewById(R.id.map)).getMap(), "mapDelegate");
        for (Field f : delegate.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            // The first field holding an IGlOverlayLayer is used, and inside it the first field
            // holding a Map; that map's values are the markers, polylines and other overlays.
            if (f.get(delegate) instanceof IGlOverlayLayer) {
                Object layer = f.get(delegate);
                for (Field g : layer.getClass().getDeclaredFields()) {
                    g.setAccessible(true);
                    if (g.get(layer) instanceof Map) {
                        // Copies the values into a new list, in the map's own iteration order.
                        return new ArrayList<>(((Map<String, Object>) g.get(layer)).values());
                    }
                }
            }
        }
        // Reached when no such layer, or no Map inside it, is found.
        throw new AssertionError("no overlay layer");
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared on a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Marker marker(AmapActivity activity, String titleOrSnippet) throws Exception {
        for (Object o : overlays(activity)) {
            // A marker matches on either its title or its snippet, and the first match is
            // returned.
            if (o instanceof Marker && (titleOrSnippet.equals(((Marker) o).getTitle())
                    || titleOrSnippet.equals(((Marker) o).getSnippet()))) {
                return (Marker) o;
            }
        }
        // The message lists every overlay, to show what was there instead.
        throw new AssertionError("no marker " + titleOrSnippet + " in " + overlays(activity));
    }

    private static boolean found(AmapActivity activity, String title) {
        try {
            return marker(activity, title) != null;
        } catch (Exception | AssertionError e) {
            return false;
        }
    }

    @Test
    public void postShowsDestinationStartAndRelatedMarkers() throws Exception {
        AmapActivity activity = open(TestSupport.post(101));
        assertEquals(new LatLng(34.261, 108.943), marker(activity, "钟楼夜景观光").getPosition());
        TextView bubble = activity.getInfoWindow(marker(activity, "钟楼夜景观光")).findViewById(R.id.marker_content);
        assertEquals("钟楼夜景观光", bubble.getText().toString());
        // Counts the markers at the setUp position. Exactly one means the start is drawn once.
        int starts = 0;
        for (Object o : overlays(activity)) {
            if (o instanceof Marker && new LatLng(34.25, 108.943).equals(((Marker) o).getPosition())) starts++;
        }
        assertEquals(1, starts);
        // The two related markers carry 0 and 1 as their objects.
        assertEquals(0, marker(activity, "城墙骑行体验").getObject());
        assertEquals(1, marker(activity, "大雁塔音乐喷泉").getObject());
    }

    @Test
    public void eachTabShowsTheComputedRoute() throws Exception {
        AmapActivity activity = open(TestSupport.post(101));
        TextView panel = activity.findViewById(R.id.firstline);
        ((View) activity.findViewById(R.id.ic_drive).getParent()).performClick();
        waitFor("the drive route", () -> panel.getText().length() > 0);
        assertEquals("3分钟(1.2公里)", panel.getText().toString());
        assertEquals("打车约9元", ((TextView) activity.findViewById(R.id.secondline)).getText().toString());
        Polyline line = null;
        // Keeps the last Polyline found, which must run from the start position to the
        // destination.
        for (Object o : overlays(activity)) if (o instanceof Polyline) line = (Polyline) o;
        assertEquals(new LatLng(34.25, 108.943), line.getPoints().get(0));
        assertEquals(new LatLng(34.261, 108.943), line.getPoints().get(line.getPoints().size() - 1));

        // The panel is emptied so the next wait sees the walk route's text, not the drive text
        // left from before.
        panel.setText("");
        ((View) activity.findViewById(R.id.ic_walk).getParent()).performClick();
        waitFor("the walk route", () -> panel.getText().length() > 0);
        assertEquals("17分钟(1.2公里)", panel.getText().toString());

        ListView list = activity.findViewById(R.id.bus_path_list);
        ((View) activity.findViewById(R.id.ic_bus).getParent()).performClick();
        waitFor("the bus routes", () -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("钟楼专线", ((TextView) row.findViewById(R.id.bus_path_title)).getText().toString());
        assertEquals("4分钟 | 1.2公里", ((TextView) row.findViewById(R.id.bus_path_des)).getText().toString());

        // Dropping the adapter lets the wait detect the crosstown reply instead of the bus list
        // that is already set.
        list.setAdapter(null);
        activity.findViewById(R.id.route_crosstown).performClick();
        waitFor("the crosstown routes", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void routeSearchErrorIsShown() throws Exception {
        AmapActivity activity = open(TestSupport.post(101));
        // The server is stopped after the map opened, so the markers are already in place but the
        // route request fails.
        StubServer.stop();
        ((View) activity.findViewById(R.id.ic_drive).getParent()).performClick();
        waitFor("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络异常，请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPositionToasts() throws Exception {
        // With no position and no permission granted, the map finishes at once with the permission
        // toast. With the permission granted but still no position, it stays open and warns that
        // no route can be given. The drive tab then refuses because there is no start.
        AppSession.currentLocation = null;
        AmapActivity denied = open(TestSupport.post(101));
        assertEquals("没有定位权限，无法打开地图。", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        AmapActivity noFix = open(TestSupport.post(101));
        assertEquals("没有定位到您的位置，无法提供路线信息。", ShadowToast.getTextOfLatestToast());
        ((View) noFix.findViewById(R.id.ic_drive).getParent()).performClick();
        assertEquals("起点未设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postWithOnlyAnAddressFindsItsPlace() throws Exception {
        PostJson post = TestSupport.post(101);
        // Blank coordinates leave only the address, which the activity geocodes to place the
        // marker.
        post.getExtras_post_info().setLatitude("");
        post.getExtras_post_info().setLongitude("");
        AmapActivity activity = open(post);
        // found polls without throwing until the geocoded marker appears.
        waitFor("the place marker", () -> found(activity, "钟楼"));
        assertEquals(new LatLng(34.261, 108.943), marker(activity, "钟楼").getPosition());

        // The same post object is reused with an address the search cannot resolve, so the map
        // finishes with the not-found toast.
        post.getExtras_post_info().setAddress("无此地址的小巷");
        AmapActivity missing = open(post);
        waitFor("the map to close", missing::isFinishing);
        assertEquals("地址没找到！错误代码=1000.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationWithoutTheAmapAppToasts() throws Exception {
        AmapActivity activity = open(TestSupport.post(101));
        // The menu selection is simulated. Robolectric has no navigation app installed, so the
        // activity shows a toast and starts an activity for the app's site.
        shadowOf(activity).clickMenuItem(R.id.menu_navigate);
        assertEquals("导航需要安装高德地图", ShadowToast.getTextOfLatestToast());
        // ... and offers the app.
        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("wap.amap.com", offer.getData().getHost());
    }

    @Test
    public void navigationWithoutADestinationSaysSo() throws Exception {
        PostJson post = TestSupport.post(101);
        post.getExtras_post_info().setLatitude("");
        post.getExtras_post_info().setLongitude("");
        post.getExtras_post_info().setAddress(""); // nothing to search for either
        AmapActivity activity = open(post);
        shadowOf(activity).clickMenuItem(R.id.menu_navigate);
        assertEquals("终点未设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void relatedMarkerOpensItsPost() throws Exception {
        AmapActivity activity = open(TestSupport.post(101));
        // Called directly with the related marker instead of through touch handling; post id 104
        // must reach PostActivity, and the map must finish.
        activity.onMarkerClick(marker(activity, "大雁塔音乐喷泉"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(104, next.getIntExtra("POST_ID", 0));
        assertTrue(activity.isFinishing());
    }
}
