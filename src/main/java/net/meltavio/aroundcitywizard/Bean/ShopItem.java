package net.meltavio.aroundcitywizard.Bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shop record filled by readJson. Before a successful read, every string is null and n_status is
 * -1.
 */
public class ShopItem {
    public String mobile;
    public String n_address;
    public String n_brief;
    public String n_business;
    public String n_contact;
    public int n_status;
    public String others;
    public String n_name;
    public String imgs;
    public String login_mobile;

    public ShopItem() {
        // others is still null here, so every string field starts out null
        imgs
                = n_brief
                = n_business
                = n_address
                = n_contact
                = n_name
                = login_mobile
                = mobile
                = others;
        n_status = -1;
    }

    /**
     * Returns false if json is not a JSON object or any key is missing. Fields are assigned in
     * order, so on failure the values read before the bad key remain.
     */
    public boolean readJson(String json) {
        boolean ok = true;
        try {
            JSONObject object = new JSONObject(json);
            this.mobile = object.getString("mobile");
            this.login_mobile = object.getString("login_mobile");
            this.n_name = object.getString("n_name");
            this.n_contact = object.getString("n_contact");
            this.n_address = object.getString("n_address");
            this.mobile = object.getString("s_mobile");
            this.n_business = object.getString("n_business");
            this.n_brief = object.getString("n_brief");
            this.n_status = object.getInt("n_status");
            this.imgs = object.getString("imgs");
            this.others = object.getString("others");
        } catch (JSONException e) {
            ok = false;
            e.printStackTrace();
        }
        return ok;
    }

}
