// Stand-in for CityPicker's City model (com.zaaach.citypicker), which is not served; a() is the city code.
package com.zaaach.citypicker.e;

public class a {
    private final String name;
    private final String code;

    public a(String name, String province, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    /** The city code. */
    public String a() {
        return code;
    }
}
