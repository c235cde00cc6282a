/*
 * Lets the user pick a city with the CityPicker library, opened from a button on this screen, and
 * reports whether the pick is a city the app serves. Only the city code 101110101 counts as
 * available. The preset located city uses that code, and the locate callback maps AMap's code 029
 * onto it, so both lead to a success message in onPick. The chosen city is kept in selectedCity.
 * The screen closes from the toolbar up arrow or through onBackPress.
 */
package net.meltavio.aroundcitywizard.UI;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.StatusBarUtil;

/**
 * 这个活动是用来选择用户所在城市的
 * 目前只开通了西安市
 */
public class SelectCityActivity extends android.support.v7.app.AppCompatActivity {
    private TextView selectCityButton;

    /**
     * The last city chosen in the picker, stored whether or not it is available.
     */
    private City selectedCity;

    /**
     * Hot cities are only picker shortcuts; choosing one still goes through the code check in onPick().
     */
    public void showCityPicker() {
        List<HotCity> hotCities = new ArrayList<>();
        hotCities.add(new HotCity("北京", "北京", "101010100"));
        hotCities.add(new HotCity("上海", "上海", "101020100"));
        hotCities.add(new HotCity("广州", "广东", "101280101"));
        hotCities.add(new HotCity("深圳", "广东", "101280601"));
        hotCities.add(new HotCity("杭州", "浙江", "101210101"));

        CityPicker cityPicker = CityPicker.from(this);

        cityPicker.enableAnimation(true);
        cityPicker.setAnimationStyle(R.style.city_picker_animation);
        // The default city uses code 101110101, the same code that onPick() accepts as the only
        // available city.
        cityPicker.setLocatedCity(new LocatedCity("西安", "陕西", "101110101"));
        cityPicker.setHotCities(hotCities);
        cityPicker.setOnPickListener(new OnPickListener() {
                    @Override
                    public void onLocate() {
                        // Uses the last location held in AppSession. When there is none,
                        // locateComplete is never called from here.
                        AMapLocation location = AppSession.currentLocation;

                        if (location != null) {
                            String city = location.getCity();
                            String province = location.getProvince();
                            // AMap gives the telephone area code (029 for Xi'an); the picker and
                            // onPick() use the city code 101110101 for it.
                            String cityCode = "029".equals(location.getCityCode()) ? "101110101" : location.getCityCode();

                            // Reports the located city back to the picker with a success state. A
                            // new CityPicker.from call is made here because the local picker
                            // reference is not reachable from this callback.
                            CityPicker.from(SelectCityActivity.this).locateComplete(new LocatedCity(city, province, cityCode), LocateState.SUCCESS);
                        }
                    }

                    @Override
                    public void onPick(int idx, City city) {
                        selectedCity = city;
                        // Any code other than 101110101, hot cities included, only gets a "not yet
                        // available" message, which is still shown with Toasty.success.
                        if (city.getCode().equalsIgnoreCase("101110101")) {
                            es.dmoral.toasty.Toasty.success(SelectCityActivity.this, "选择地区成功").show();
                        } else
                            es.dmoral.toasty.Toasty.success(SelectCityActivity.this, "选择的城市，目前未开通").show();
                    }

                    @Override
                    public void onCancel() {
                    }
                });

        cityPicker.show();
    }

    /**
     * Takes a View, so it fits a click handler declared in a layout. From API 21 on,
     * finishAfterTransition lets any exit transition play before closing.
     */
    public void onBackPress(View view) {
        if (Build.VERSION.SDK_INT >= 21)
            finishAfterTransition();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city_activity);

        setTitle("选择地区");
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);


        // light status bar icons, layout under the status bar and make it fully transparent
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.fully_transparent);
        }

        selectCityButton = (TextView) findViewById(R.id.text_view_select_city);
        selectCityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityPicker();
            }
        });

        TextView wechatText = (TextView) findViewById(R.id.text_view_wechat);
        // Html.fromHtml renders the paragraph and line-break tags of the fixed contact text.
        wechatText.setText(Html.fromHtml("<p> </p><p>更多城市，敬请期待<br />商业合作，请联系</p><p><br /><br /><br /></p><p>微信&电话：13800000000</p><p>邮箱：contact@mail.example</p>"));
    }

    // 标题栏后退按钮事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (Build.VERSION.SDK_INT >= 21)
                    finishAfterTransition();
                else
                    finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
