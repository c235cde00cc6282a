// Stand-in for CityPicker (com.zaaach.citypicker), which is not served. The picker is a dialog listing the located
// city and the hot cities; it calls the listener's onPick() on a pick, onLocate() when asked to locate again,
// onCancel() when cancelled.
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

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPicker {
    private static final String TAG = "CityPickerStandIn";

    private final FragmentManager manager;
    private boolean animate;
    private int animationStyle;
    private LocatedCity locatedCity;
    private List<HotCity> hotCities = new ArrayList<>();
    private OnPickListener listener;

    private CityPicker(FragmentActivity activity) {
        this.manager = activity.getSupportFragmentManager();
    }

    public static CityPicker from(FragmentActivity activity) {
        return new CityPicker(activity);
    }

    public CityPicker enableAnimation(boolean enable) {
        this.animate = enable;
        return this;
    }

    public CityPicker setAnimationStyle(int style) {
        this.animationStyle = style;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        this.locatedCity = city;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> cities) {
        this.hotCities = cities;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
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
    public void locateComplete(LocatedCity city, int state) {
        Fragment shown = manager.findFragmentByTag(TAG);
        if (shown instanceof PickerDialog && state == LocateState.SUCCESS) {
            ((PickerDialog) shown).showLocated(city);
        }
    }

    public static class PickerDialog extends DialogFragment {
        LocatedCity locatedCity;
        List<HotCity> hotCities = new ArrayList<>();
        OnPickListener listener;
        int animationStyle;
        private TextView locatedView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The dialog lists only the located city, a relocate row, the hot cities and a cancel
            // row, unlike the library's picker, which also lists all cities with a letter index
            // and a search box.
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
                    listener.onLocate();
                }
            });
            list.addView(relocate);

            list.addView(header("热门城市"));
            for (int i = 0; i < hotCities.size(); i++) {
                final int position = i + 1;
                final HotCity city = hotCities.get(i);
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

        void showLocated(LocatedCity city) {
            locatedCity = city;
            if (locatedView != null) {
                locatedView.setText(city == null ? "未定位" : city.getName());
            }
        }

        private void pick(int position, City city) {
            if (city == null) {
                return;
            }
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onPick(position, city);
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
