// Stand-in for CityPicker's City model (com.zaaach.citypicker), which is not served.
package com.zaaach.citypicker.model;

public class City {
    private final String name;
    private final String code;

    public City(String name, String province, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
