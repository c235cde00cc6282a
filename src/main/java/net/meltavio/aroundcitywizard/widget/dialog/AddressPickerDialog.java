/*
 * Shows a three-level list of AddressBean entries as chained NumberPicker wheels at the bottom of
 * the screen. It reports the chosen position indexes, not labels. The wheels exist only after
 * onCreate; until then setSelectedIndexes just stores the indexes, and onCreate applies them.
 * applySelection checks the stored indexes and cascades through fillCities and fillAreas, which
 * the wheel listeners also call with 0 for the levels below. Confirm dismisses the dialog and
 * passes three indexes when the area wheel is visible, and two otherwise.
 */
package net.meltavio.aroundcitywizard.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import net.meltavio.aroundcitywizard.Bean.AddressBean;
import net.meltavio.aroundcitywizard.R;

import java.util.List;

/**
 * Bottom dialog with three wheels: province, city and area. Turning a wheel refills the ones after
 * it. The area wheel is hidden for a city without areas, and the pick then has two indexes.
 */
public class AddressPickerDialog extends Dialog {
    private final List<AddressBean> addresses;
    private OnAddressSelectedListener listener;
    /**
     * May be null or shorter than three. Any level that is missing or out of range falls back to 0
     * through indexAt.
     */
    private int[] selectedIndexes;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker areaPicker;

    public AddressPickerDialog(Context context, int themeResId, List<AddressBean> addresses) {
        super(context, themeResId);
        this.addresses = addresses;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The wheels start at these indexes (province, city, area) the next time the dialog shows;
     * null starts them at the first entries.
     */
    public void setSelectedIndexes(int[] indexes) {
        this.selectedIndexes = indexes;
        // provincePicker is set only in onCreate, so a non-null value means the wheels exist and
        // can be moved now.
        if (provincePicker != null) {
            applySelection();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_address_picker);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        provincePicker = (NumberPicker) findViewById(R.id.address_picker_province);
        cityPicker = (NumberPicker) findViewById(R.id.address_picker_city);
        areaPicker = (NumberPicker) findViewById(R.id.address_picker_area);
        // No wrapping, so the first and last entries are true ends of each list.
        provincePicker.setWrapSelectorWheel(false);
        cityPicker.setWrapSelectorWheel(false);
        areaPicker.setWrapSelectorWheel(false);

        String[] provinces = new String[addresses.size()];
        for (int i = 0; i < provinces.length; i++) {
            provinces[i] = addresses.get(i).getLabel();
        }
        fill(provincePicker, provinces);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new province sends the city and area wheels back to their first entries.
                fillCities(newVal, 0, 0);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillAreas(provincePicker.getValue(), newVal, 0);
            }
        });

        findViewById(R.id.address_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.address_picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels keep their values after dismiss, so they can still be read below.
                dismiss();
                if (listener == null) {
                    return;
                }
                // The area wheel's visibility records whether the chosen city has areas, as set by
                // fillAreas.
                if (areaPicker.getVisibility() == View.VISIBLE) {
                    listener.onAddressSelected(provincePicker.getValue(), cityPicker.getValue(), areaPicker.getValue());
                } else {
                    listener.onAddressSelected(provincePicker.getValue(), cityPicker.getValue());
                }
            }
        });
        applySelection();
    }

    private void applySelection() {
        int[] indexes = selectedIndexes;
        // Each level is checked against the size of the list chosen above it. For example, indexes
        // {2, 9, 1} with 5 cities in province 2 give province 2, city 0, and the area is then
        // checked against city 0's areas.
        int province = indexAt(indexes, 0, addresses.size());
        provincePicker.setValue(province);
        List<AddressBean.CityBean> cities = addresses.get(province).getChildren();
        int city = indexAt(indexes, 1, cities.size());
        // A province with no cities has no city to read areas from, so the area falls back to 0.
        int area = cities.isEmpty() ? 0 : indexAt(indexes, 2, cities.get(city).getChildren().size());
        fillCities(province, city, area);
    }

    private static int indexAt(int[] indexes, int level, int count) {
        // A missing level, a negative index or an index past the end gives 0. With a count of 0,
        // every index gives 0.
        if (indexes == null || indexes.length <= level || indexes[level] < 0 || indexes[level] >= count) {
            return 0;
        }
        return indexes[level];
    }

    private void fillCities(int province, int city, int area) {
        List<AddressBean.CityBean> cities = addresses.get(province).getChildren();
        String[] labels = new String[cities.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = cities.get(i).getLabel();
        }
        fill(cityPicker, labels);
        // setValue comes after fill, so the range already covers the index.
        cityPicker.setValue(city);
        fillAreas(province, city, area);
    }

    private void fillAreas(int province, int city, int area) {
        List<AddressBean.CityBean> cities = addresses.get(province).getChildren();
        // For a province without cities, the city wheel shows a single blank entry and the area
        // wheel is hidden.
        List<AddressBean.CityBean.AreaBean> areas = cities.isEmpty() ? null : cities.get(city).getChildren();
        if (areas == null || areas.isEmpty()) {
            // A hidden wheel keeps its last labels. Confirm therefore checks visibility, not
            // content, to decide between two and three indexes.
            areaPicker.setVisibility(View.GONE);
            return;
        }
        String[] labels = new String[areas.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = areas.get(i).getLabel();
        }
        fill(areaPicker, labels);
        areaPicker.setValue(area);
        areaPicker.setVisibility(View.VISIBLE);
    }

    private static void fill(NumberPicker picker, String[] labels) {
        // The old labels go first: NumberPicker refuses a range longer than the labels it holds.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // An empty list still gets the range 0 to 0 and one blank label, so the range and the
        // labels match.
        picker.setMaxValue(Math.max(labels.length - 1, 0));
        picker.setDisplayedValues(labels.length == 0 ? new String[]{""} : labels);
    }

    public interface OnAddressSelectedListener {
        /**
         * Receives two or three indexes, in province, city, area order.
         */
        void onAddressSelected(int... indexes);
    }
}
