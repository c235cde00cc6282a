/*
 * Seven public string fields from a payment response, all null until assigned.
 */
package net.meltavio.aroundcitywizard.Bean;

public class WxResponse {
    public String appid;
    public String mch_id;
    public String sign;
    public String wx_package;
    public String prepay_id;
    public String nonce_str;
    public String timestamp;
}
