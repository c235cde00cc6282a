package net.meltavio.aroundcitywizard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import net.meltavio.aroundcitywizard.UI.SelectCityActivity;
import net.meltavio.aroundcitywizard.core.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTest {

    @Test
    public void cityPickerShowsTheLocatedCityAndOpensOnlyXian() {
        AMapLocation location = new AMapLocation("test");
        location.setCity("宝鸡");
        location.setProvince("陕西");
        location.setCityCode("0917");
        AppSession.currentLocation = location;
        SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();

        activity.findViewById(R.id.text_view_select_city).performClick();
        click("西安");
        assertEquals("选择地区成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.text_view_select_city).performClick();
        click("重新定位");
        click("宝鸡");
        assertEquals("选择的城市，目前未开通", ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the row with this text in the dialog on top. */
    private static void click(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
