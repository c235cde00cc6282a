/*
 * Serializable user record: device id, name, user name, mobile, token with expiry text, and a
 * header image string that getImageHeaderBitmap hands to AppUtils.base64ToBitmap. It round-trips
 * through JSON in two forms: toJson and readJson without the image, and toJsonEx and readJsonEx
 * with it. isEmpty checks whether mobile, token and device id are all present, and doEmpty resets
 * the record to the constructor's state.
 */
package net.meltavio.aroundcitywizard.Bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;

import net.meltavio.aroundcitywizard.core.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebUser implements Serializable {
    private static final long serialVersionUID = 7382351359868556990L;

    private String device_id;
    private String imgHeader;
    private String mobile;
    private String name;
    private String token;
    private String token_expire_time;
    private String user_name;

    /**
     * Every field starts as an empty string, so a new user is empty by isEmpty.
     */
    public WebUser() {
        this.device_id = "";
        this.name = "";
        this.mobile = "";
        this.token = "";
        this.imgHeader = "";
        this.token_expire_time = "";
        this.user_name = "";
    }

    /**
     * Sets the same seven fields to empty as the constructor, so isEmpty is true afterward.
     */
    public void doEmpty() {
        this.device_id = "";
        this.name = "";
        this.mobile = "";
        this.token = "";
        this.imgHeader = "";
        this.token_expire_time = "";
        this.user_name = "";
    }

    public String getDid() {
        return this.device_id;
    }

    /**
     * Converts imgHeader on every call; no bitmap is cached.
     */
    public Bitmap getImageHeaderBitmap() {
        return AppUtils.base64ToBitmap(this.imgHeader);
    }

    public String getImgHeader() {
        return this.imgHeader;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getName() {
        return this.name;
    }

    public String getToken() {
        return this.token;
    }

    public String getToken_expire_time() {
        return this.token_expire_time;
    }

    public String getUser_name() {
        return this.user_name;
    }

    /**
     * True when mobile, token or device_id is null or empty. For example, a user with mobile and
     * token set but device_id "" counts as empty. name, user_name and imgHeader are not checked.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.mobile) || TextUtils.isEmpty(this.token) || TextUtils.isEmpty(this.device_id);
    }

    /**
     * Reads six keys in order. On invalid JSON it returns false with nothing changed. On a missing
     * key it returns false with the earlier fields already overwritten. imgHeader is left as it
     * was, which is why EnWebUser.getUser sets it afterward.
     */
    public boolean readJson(String json) {
        boolean ok;
        try {
            JSONObject object = new JSONObject(json);
            this.user_name = object.getString("user_name");
            this.token = object.getString("token");
            this.token_expire_time = object.getString("token_expire_time");
            this.device_id = object.getString("device_id");
            this.name = object.getString("name");
            this.mobile = object.getString("mobile");
            ok = true;
        } catch (JSONException e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /**
     * Same as readJson, plus imgHeader read last. Input without imgHeader still overwrites the
     * other six fields before returning false.
     */
    public boolean readJsonEx(String json) {
        boolean ok;
        try {
            JSONObject object = new JSONObject(json);
            this.user_name = object.getString("user_name");
            this.token = object.getString("token");
            this.token_expire_time = object.getString("token_expire_time");
            this.device_id = object.getString("device_id");
            this.name = object.getString("name");
            this.mobile = object.getString("mobile");
            this.imgHeader = object.getString("imgHeader");
            ok = true;
        } catch (JSONException e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /**
     * The did accessors read and write device_id, the key that readJson and toJson use.
     */
    public void setDid(String did) {
        this.device_id = did;
    }

    public void setImgHeader(String imgHeader) {
        this.imgHeader = imgHeader;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setToken_expire_time(String token_expire_time) {
        this.token_expire_time = token_expire_time;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Writes the six non-image fields and pairs with readJson. A field set to null is dropped by
     * JSONObject.put, so readJson on the output would then fail at that key.
     */
    public String toJson() {
        String out = "";
        try {
            JSONObject object = new JSONObject();
            object.put("user_name", this.user_name);
            object.put("token", this.token);
            object.put("token_expire_time", this.token_expire_time);
            object.put("device_id", this.device_id);
            object.put("name", this.name);
            object.put("mobile", this.mobile);
            out = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns "" if a put threw, and readJson would reject that as not a JSON object.
        return out;
    }

    /**
     * Same as toJson plus imgHeader, matching readJsonEx. A large header image makes this string
     * large as well.
     */
    public String toJsonEx() {
        String out = "";
        try {
            JSONObject object = new JSONObject();
            object.put("user_name", this.user_name);
            object.put("token", this.token);
            object.put("token_expire_time", this.token_expire_time);
            object.put("device_id", this.device_id);
            object.put("name", this.name);
            object.put("mobile", this.mobile);
            object.put("imgHeader", this.imgHeader);
            out = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }
}
