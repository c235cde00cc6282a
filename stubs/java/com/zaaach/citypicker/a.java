// Stand-in for CityPicker (com.zaaach.citypicker), which is not served, under the names the app calls:
// b(activity) = from, a = enableAnimation, d = setAnimationStyle, f = setLocatedCity, e = setHotCities,
// g = setOnPickListener, h = show, c = locateComplete. The picker is a dialog listing the located city and the
// hot cities; it calls the listener's b() on a pick, a() when asked to locate again, onCancel() when cancelled.
package com.zaaach.citypicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaaach.citypicker.c.d_2;
import com.zaaach.citypicker.e.b;
import com.zaaach.citypicker.e.c_2;

import java.util.ArrayList;
import java.util.List;

public class a {
    private static final String TAG = "CityPickerStandIn";
    /** The locate state that carries a located city. */
    private static final int LOCATE_SUCCESS = 132;

    private final FragmentManager manager;
    private boolean animate;
    private int animationStyle;
    private c_2 locatedCity;
    private List<b> hotCities = new ArrayList<>();
    private d_2 listener;

    private a(FragmentActivity activity) {
        this.manager = activity.getSupportFragmentManager();
    }

    public static a b(FragmentActivity activity) {
        return new a(activity);
    }

    public a a(boolean enable) {
        this.animate = enable;
        return this;
    }

    public a d(int style) {
        this.animationStyle = style;
        return this;
    }

    public a f(c_2 city) {
        this.locatedCity = city;
        return this;
    }

    public a e(List<b> cities) {
        this.hotCities = cities;
        return this;
    }

    public a g(d_2 listener) {
        this.listener = listener;
        return this;
    }

    public void h() {
        PickerDialog dialog = new PickerDialog();
        dialog.locatedCity = locatedCity;
        dialog.hotCities = hotCities;
        dialog.listener = listener;
        dialog.animationStyle = animate ? animationStyle : 0;
        Fragment shown = manager.findFragmentByTag(TAG);
        if (shown != null) {
            manager.beginTransaction().remove(shown).commitNowAllowingStateLoss();
        }
        dialog.show(manager, TAG);
    }

    /** Hands the located city to the picker that is showing. */
    public void c(c_2 city, int state) {
        Fragment shown = manager.findFragmentByTag(TAG);
        if (shown instanceof PickerDialog && state == LOCATE_SUCCESS) {
            ((PickerDialog) shown).showLocated(city);
        }
    }

    public static class PickerDialog extends DialogFragment {
        c_2 locatedCity;
        List<b> hotCities = new ArrayList<>();
        d_2 listener;
        int animationStyle;
        private TextView locatedView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout list = new LinearLayout(getContext());
            list.setOrientation(LinearLayout.VERTICAL);

            list.addView(header("当前定位城市"));
            locatedView = row("");
            locatedView.setOnClickListener(v -> pick(0, locatedCity));
            list.addView(locatedView);
            showLocated(locatedCity);
            TextView relocate = row("重新定位");
            relocate.setOnClickListener(v -> {
                if (listener != null) {
                    listener.a();
                }
            });
            list.addView(relocate);

            list.addView(header("热门城市"));
            for (int i = 0; i < hotCities.size(); i++) {
                final int position = i + 1;
                final b city = hotCities.get(i);
                TextView cityView = row(city.getName());
                cityView.setOnClickListener(v -> pick(position, city));
                list.addView(cityView);
            }

            TextView cancel = row("取消");
            cancel.setOnClickListener(v -> getDialog().cancel());
            list.addView(cancel);

            ScrollView scroll = new ScrollView(getContext());
            scroll.addView(list);
            return scroll;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.setTitle("选择城市");
            if (animationStyle != 0 && dialog.getWindow() != null) {
                dialog.getWindow().setWindowAnimations(animationStyle);
            }
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (listener != null) {
                listener.onCancel();
            }
        }

        void showLocated(c_2 city) {
            locatedCity = city;
            if (locatedView != null) {
                locatedView.setText(city == null ? "未定位" : city.getName());
            }
        }

        private void pick(int position, com.zaaach.citypicker.e.a city) {
            if (city == null) {
                return;
            }
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.b(position, city);
            }
        }

        private TextView header(String text) {
            TextView view = row(text);
            view.setTypeface(Typeface.DEFAULT_BOLD);
            return view;
        }

        private TextView row(String text) {
            TextView view = new TextView(getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            view.setPadding(padding * 2, padding, padding * 2, padding);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setText(text);
            return view;
        }
    }
}
