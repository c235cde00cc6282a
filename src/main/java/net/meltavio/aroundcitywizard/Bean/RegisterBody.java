package net.meltavio.aroundcitywizard.Bean;

import net.meltavio.aroundcitywizard.core.AesUtils;
import net.meltavio.aroundcitywizard.core.AppSession;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterBody {
    public String image_header = "", data = "", user_mobile = "";

    /**
     * Uses the same return codes as PostBodyMsg.setOrderData: 1 for a JSON failure, 2 for an
     * encryption failure, 0 on success. The key is the session's device id, and deviceId only goes
     * into the payload. The password travels inside the encrypted data.
     */
    public int setData(String code, String password, String name, String deviceId) {
        String json;
        try {
            JSONObject object = new JSONObject();
            object.put("device_id", deviceId);
            object.put("code", code);
            object.put("user_password", password);
            object.put("name", name);
            json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }
        try {
            this.data = AesUtils.aesEncrypt(AppSession.getInstance().getDeviceId(), json);
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }

        return 0;
    }
}
