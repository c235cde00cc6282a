/*
 * Checks the Nearby tab under Robolectric: each test starts the app against the stub server with a
 * given network position, reports an AMap failure so the app falls back on that position, clicks
 * the tab, and polls the main looper until the list's adapter holds the expected titles. Static
 * location state is cleared before each test, so no test sees an earlier one's position.
 */
package net.meltavio.aroundcitywizard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.adapter.PostListAdapter;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.LocationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @Before
    public void forgetEarlierPositions() throws Exception {
        // Both are process-wide: an earlier test's fix, or a LocationHelper bound to an earlier
        // test's application, would stand in for this test's platform position.
        AppSession.currentLocation = null;
        // getDeclaredField throws NoSuchFieldException if the field is renamed; passing null as
        // the target to set works only because the field is static.
        Field helper = LocationHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** Starts the app from its launcher and opens the Nearby tab. */
    private static MainActivity openNearby() throws Exception {
        // The position has to exist before MainActivity starts, since the fallback after the AMap
        // failure reads this last known network location.
        TestSupport.givePosition(TestSupport.LATITUDE, TestSupport.LONGITUDE);
        MainActivity main = TestSupport.startApp(new Intent());
        TestSupport.amapReportsNoFix(main);
        View tab = TestSupport.withText(main.getWindow().getDecorView(), "附近");
        // The label found is a TextView inside the tab; the click handler sits on an ancestor, so
        // the loop climbs until it reaches a clickable view.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        TestSupport.waitFor("the Nearby tab", () -> main.findViewById(R.id.fn_nearby_list) != null);
        return main;
    }

    @Test
    public void listsThePostsWithinTheDistanceNearestFirst() throws Exception {
        TestSupport.allowLocation();
        MainActivity main = openNearby();
        RecyclerView list = main.findViewById(R.id.fn_nearby_list);
        List<String> within10 = Arrays.asList("钟楼夜景观光", "回民街小吃套餐", "古城青年旅舍", "城墙骑行体验",
                "凉皮老店", "大雁塔音乐喷泉", "汉城湖公园", "曲江精品酒店");
        TestSupport.waitFor("the 10 km list", () -> titles(list).equals(within10));
        // Child 0 is the nearest post; its distance text gets its own wait because matching titles
        // do not guarantee the row has been filled.
        TextView distance = list.getChildAt(0).findViewById(R.id.text_distance);
        TestSupport.waitFor("the distance of the nearest post", () -> distance.getText().toString().startsWith("距离:"));

        ((Spinner) main.findViewById(R.id.search_nearby_distance)).setSelection(1);
        // Arrays.asList is fixed-size, so adding to within10 would throw
        // UnsupportedOperationException; the copy keeps the eight nearer titles first and expects
        // the wider radius to append one further post last.
        List<String> within30 = new ArrayList<>(within10);
        within30.add("温泉度假村");
        TestSupport.waitFor("the 30 km list", () -> titles(list).equals(within30));
    }

    @Test
    public void reloadsOnAMoveOfMoreThan500m() throws Exception {
        TestSupport.allowLocation();
        MainActivity main = openNearby();
        RecyclerView list = main.findViewById(R.id.fn_nearby_list);
        TestSupport.waitFor("the first list", () -> titles(list).contains("钟楼夜景观光"));

        // An AMap fix far from the first load, delivered to the listener MainActivity registers.
        AMapLocation fix = new AMapLocation("test");
        // From the start point (34.26, 108.94) this is about 0.11° north and 0.27° east, roughly
        // 28 km, far past the 500 m threshold.
        fix.setLatitude(34.37);
        fix.setLongitude(109.21);
        main.locationListener.onLocationChanged(fix);
        TestSupport.waitFor("the list at the new position", () -> titles(list).equals(Arrays.asList("温泉度假村")));
    }

    @Test
    public void anEntryWithoutAPostIsSkipped() throws Exception {
        TestSupport.allowLocation();
        // The nearby query answers with a place whose post id is empty, then post 101.
        TestSupport.server().register("www.acme.example", "/wp-json/acme_plugin/v1/post",
                r -> r.json(200, JsonParser.parseString("[{\"post_id\":\"\"},{\"post_id\":\"101\"}]")));
        try {
            MainActivity main = openNearby();
            RecyclerView list = main.findViewById(R.id.fn_nearby_list);
            TestSupport.waitFor("the list", () -> titles(list).equals(Arrays.asList("钟楼夜景观光")));
            assertEquals(View.VISIBLE, list.getVisibility());
        } finally {
            StubServer.stop(); // the next start has the stand-in's own nearby query
        }
    }

    @Test
    public void withoutThePermissionSaysItIsNeeded() throws Exception {
        MainActivity main = openNearby();
        ShadowActivity shadow = shadowOf(main);
        // A one-element array is used because the lambda can only capture effectively final locals
        // but must remember the last request it answered.
        Object[] answered = {null};
        // Denies each location permission request (the app's own and the tab's) as the user would.
        TestSupport.waitFor("the permission toast", () -> {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Requests are compared by identity, so each request object is denied once; the tab's
            // later request is a new object and gets its own denial.
            if (request != null && request != answered[0]) {
                answered[0] = request;
                // A new int array holds zeros, which equal PERMISSION_GRANTED, so it is filled
                // with PERMISSION_DENIED.
                int[] denied = new int[request.requestedPermissions.length];
                Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
            }
            return "此功能需要位置权限".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /**
     * Reads the adapter's data, not the laid-out rows, so off-screen posts count too; the cast
     * fails if the list has another adapter.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (PostJson post : ((PostListAdapter) list.getAdapter()).getPosts()) {
            titles.add(post.getTitle().GetRendered());
        }
        return titles;
    }
}
