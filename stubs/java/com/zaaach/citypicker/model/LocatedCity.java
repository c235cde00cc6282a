// Stand-in for CityPicker's LocatedCity (com.zaaach.citypicker), which is not served: the city shown as located.
package com.zaaach.citypicker.model;

public class LocatedCity extends City {
    public LocatedCity(String name, String province, String code) {
        super(name, province, code);
    }
}
