/*
 * Request body whose data field carries a Gson-serialized map encrypted with AesUtils. setData
 * always returns 0.
 */
package net.meltavio.aroundcitywizard.Bean;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Map;

import net.meltavio.aroundcitywizard.core.AesUtils;

public class PostBody {
    public String mobile = "";
    public String data = "";

    public int setData(Map<String, String> param, String password) {
        String json = new Gson().toJson(param);
        // Only a 16-character password is used. A 15-character or empty password leaves data at
        // its previous value.
        if (!TextUtils.isEmpty(password) && password.length() == 16) {
            this.data = AesUtils.aesEncrypt(password, json);
        }

        return 0;
    }
}
