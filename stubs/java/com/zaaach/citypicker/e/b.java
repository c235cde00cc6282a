// Stand-in for CityPicker's HotCity (com.zaaach.citypicker), which is not served: a city listed under the hot cities.
package com.zaaach.citypicker.e;

public class b extends a {
    public b(String name, String province, String code) {
        super(name, province, code);
    }
}
