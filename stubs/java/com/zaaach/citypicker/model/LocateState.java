// Stand-in for CityPicker's LocateState (com.zaaach.citypicker), which is not served: the locate state that carries a
// located city.
package com.zaaach.citypicker.model;

public class LocateState {
    public static final int SUCCESS = 132;
}
