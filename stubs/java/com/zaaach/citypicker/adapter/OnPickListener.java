// Stand-in for CityPicker's OnPickListener (com.zaaach.citypicker), which is not served: onLocate() = locate asked,
// onPick() = city picked, onCancel().
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

public interface OnPickListener {
    void onLocate();

    void onPick(int position, City city);

    void onCancel();
}
