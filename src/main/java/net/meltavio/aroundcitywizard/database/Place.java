package net.meltavio.aroundcitywizard.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Calendar;

/**
 * Each text field starts as an empty string, so an unset field reads as "" rather than null. Only
 * updatedAt starts null.
 */
public class Place extends BaseModel {
    public int count = 0;
    public int pageNumber = 0;

    public int type = 0;
    public String subtitle = "";
    public String title = "";
    public String address = "";
    public String phone = "";
    public String url = "";
    public String name = "";
    public String description = "";
    public Calendar updatedAt = null;

}
