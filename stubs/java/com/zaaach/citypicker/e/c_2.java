// Stand-in for CityPicker's LocatedCity (com.zaaach.citypicker), which is not served: the city shown as located.
package com.zaaach.citypicker.e;

public class c_2 extends a {
    public c_2(String name, String province, String code) {
        super(name, province, code);
    }
}
