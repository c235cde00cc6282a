package net.meltavio.aroundcitywizard.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Calendar;

/**
 * Each text field starts as an empty string, so an unset field reads as "" rather than null. Only
 * expireDate starts null.
 */
public class Place extends BaseModel {
    public int count = 0;
    public int pageNumber = 0;

    public int userType = 0;
    public String subtitle = "";
    public String title = "";
    public String address = "";
    public String phone = "";
    public String url = "";
    public String name = "";
    public String description = "";
    public Calendar expireDate = null;

    public int userId = 0;
    public String userName = "";
    public String userInfo = "";
    public String token = "";
    public String mobile1 = "";
    public String mobile = "";
    public String telephone = "";
    public int isLogin = 0;

}
