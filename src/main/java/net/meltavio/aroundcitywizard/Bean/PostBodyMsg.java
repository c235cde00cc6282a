/*
 * Message body whose data field holds an AES-encrypted JSON payload of device id, verification,
 * type and location.
 */
package net.meltavio.aroundcitywizard.Bean;

import net.meltavio.aroundcitywizard.core.AesUtils;
import net.meltavio.aroundcitywizard.core.AppSession;

import org.json.JSONException;
import org.json.JSONObject;

public class PostBodyMsg {
    public String token = "";
    public String data = "";
    public String user_mobile = "";

    /**
     * Returns 0 on success, 1 if building the JSON failed and 2 if encryption threw. On either
     * failure, data keeps its old value.
     */
    public int setOrderData(String verification, String deviceId, String type, String location) {
        String json;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_id", deviceId);
            jsonObject.put("verification", verification);
            jsonObject.put("type", type);
            jsonObject.put("location", location);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }
        try {
            // The key is the session's device id, not the deviceId argument, which only goes into
            // the payload.
            this.data = AesUtils.aesEncrypt(AppSession.getInstance().getDeviceId(), json);
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
        return 0;
    }
}
