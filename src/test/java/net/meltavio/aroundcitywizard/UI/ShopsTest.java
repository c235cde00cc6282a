/*
 * Robolectric tests that walk the shop screens the way a user reaches them. Each test logs in,
 * puts a location into AppSession and opens the shops screen from MainActivity's profile tab, then
 * drives the application form against the stub server's SMS code. Each screen is built from the
 * intent the previous one started, so it gets only the extras its predecessor actually sent.
 * AppSession.currentLocation is static and shared between tests, and the test that clears it
 * restores it in a finally block. Replies to network requests arrive asynchronously, so each check
 * that follows a request polls with TestSupport.waitFor.
 */
package net.meltavio.aroundcitywizard.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import net.meltavio.aroundcitywizard.Bean.ShopItem;
import net.meltavio.aroundcitywizard.MainActivity;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.TestSupport;
import net.meltavio.aroundcitywizard.adapter.ShopAdapter;
import net.meltavio.aroundcitywizard.core.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

    /** Logged in and located, the shops screen from the profile tab's shop card. */
    private static Activity openShops() throws Exception {
        TestSupport.logIn("123456");
        // The fix AMap's location client hands MainActivity's listener.
        AMapLocation location = new AMapLocation("test");
        location.setProvince("陕西省");
        location.setCity("西安市");
        location.setDistrict("碑林区");
        location.setAddress("陕西省西安市碑林区钟楼");
        location.setLatitude(TestSupport.LATITUDE);
        location.setLongitude(TestSupport.LONGITUDE);
        // Writes the session field that MainActivity's location listener would otherwise fill, and
        // does it before the tab is built so MainActivity already sees a position.
        AppSession.currentLocation = location;
        MainActivity main = TestSupport.profileTab().get();
        main.findViewById(R.id.shop_card_lay).performClick();
        // Under Robolectric the card click only records the started intent, so building
        // ShopsActivity from that intent is what opens the screen.
        return Robolectric.buildActivity(ShopsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens the application form from the shops screen and gets the server's SMS code. */
    private static Activity formWithCode(Activity shops) throws Exception {
        shops.findViewById(R.id.shop_add).performClick();
        Intent intent = shadowOf(shops).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(NewShopActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.editText_shop_name)).setText("老孙家泡馍");
        form.findViewById(R.id.btn_request_code).performClick();
        // The button turns disabled once the code request has gone out; callers read the code from
        // the server, so they must not go on before that.
        TestSupport.waitFor("the SMS code", () -> !form.findViewById(R.id.btn_request_code).isEnabled());
        return form;
    }

    @Test
    public void applicationReachesTheServerAndShowsInTheList() throws Exception {
        Activity shops = openShops();
        Activity form = formWithCode(shops);
        ((EditText) form.findViewById(R.id.editText_code)).setText(TestSupport.server().smsCode("13800138000"));
        form.findViewById(R.id.button_submit).performClick();
        // The form finishing itself is the sign that the submit reply was handled.
        TestSupport.waitFor("the submit reply", form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        shops.findViewById(R.id.shop_list).performClick();
        Activity list = Robolectric.buildActivity(ShopApplicationListActivity.class, shadowOf(shops).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_user_shop_applications);
        // Rows exist only after the list reply has been bound, so the test waits for at least one
        // child.
        TestSupport.waitFor("the application list", () -> rows.getChildCount() > 0);
        assertEquals("老孙家泡馍", ((TextView) rows.getChildAt(0).findViewById(R.id.shop_name)).getText().toString());
        assertEquals("待审核", ((TextView) rows.getChildAt(0).findViewById(R.id.shop_verify)).getText().toString());

        // A reviewed shop (status 2) bound to the pending shop's row shows no 待审核.
        ShopAdapter adapter = (ShopAdapter) rows.getAdapter();
        ShopItem reviewed = new ShopItem();
        reviewed.n_name = "德发长饺子馆";
        reviewed.n_status = 2;
        adapter.addShops(new ArrayList<>(Collections.singletonList(reviewed)));
        // One holder is bound first to position 0, the pending application, and then to position
        // 1, the reviewed shop added above. The assertion therefore checks that rebinding clears
        // the pending label instead of keeping it from the earlier bind.
        ShopAdapter.ShopViewHolder row = adapter.onCreateViewHolder(rows, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.shop_verify)).getText().toString());
    }

    @Test
    public void theApplicationListOpensWithoutALocation() throws Exception {
        TestSupport.logIn("123456");
        AMapLocation located = AppSession.currentLocation;
        // The saved value is put back in finally, so later tests still find a location.
        AppSession.currentLocation = null;
        try {
            Activity list = Robolectric.buildActivity(ShopApplicationListActivity.class).setup().get();
            RecyclerView rows = list.findViewById(R.id.rv_user_shop_applications);
            // Either outcome passes: the list finishing or filling up shows that setup handled a
            // missing location without throwing.
            TestSupport.waitFor("the list's reply", () -> list.isFinishing() || rows.getAdapter().getItemCount() > 0);
        } finally {
            AppSession.currentLocation = located;
        }
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Activity form = formWithCode(openShops());
        ((EditText) form.findViewById(R.id.editText_code)).setText("000000x");
        form.findViewById(R.id.button_submit).performClick();
        // The toast is checked right after the click with no waitFor, so the refusal must be shown
        // synchronously.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void downloadEnqueuesTheClientApkAndStoresItsId() throws Exception {
        Activity shops = openShops();
        shops.findViewById(R.id.shop_download).performClick();
        // The screen stores the enqueued download's id under this key; getLong returns 0 when
        // nothing was stored.
        long id = shops.getSharedPreferences("app_dat", Context.MODE_PRIVATE).getLong("download_id_acw", 0);
        DownloadManager.Request request = shadowOf((DownloadManager) shops.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        assertEquals("https://downloads.example/data/download/apk/ACWClient.apk", shadowOf(request).getUri().toString());
        // The destination must name a file, not a directory.
        assertFalse(new File(shadowOf(request).getDestination().getPath()).isDirectory());
    }
}
