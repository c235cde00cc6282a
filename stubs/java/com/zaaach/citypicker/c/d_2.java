// Stand-in for CityPicker's OnPickListener (com.zaaach.citypicker), which is not served, under the names the app
// implements: a() = locate asked, b() = city picked, onCancel().
package com.zaaach.citypicker.c;

import com.zaaach.citypicker.e.a;

public interface d_2 {
    void a();

    void b(int position, a city);

    void onCancel();
}
