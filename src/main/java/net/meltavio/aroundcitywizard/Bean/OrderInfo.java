/*
 * Serializable order record with sixteen fields, filled either one by one through setters or all
 * at once by readJson from a JSON object. String fields start empty except pay and img, which
 * start null. Numeric fields start at 0. The getters return the stored values directly, and
 * nothing checks consistency between fields.
 */
package net.meltavio.aroundcitywizard.Bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 7382351359868566984L;

    private String address = "";
    /**
     * Plain int that readJson fills with getInt. A JSON string such as "3" is coerced to 3, but
     * non-numeric text makes readJson fail.
     */
    private int amount = 0;
    private String brief = "";
    private String comment = "";
    private String create_time = "";
    private String mobile = "";
    private String name = "";
    /**
     * No initializer, so getPay returns null until a setter or readJson assigns it.
     */
    private String pay;
    /**
     * Held as a string here, while OrderItem keeps pay_type as an int. getString coerces a JSON
     * number such as 2 into "2".
     */
    private String pay_type = "";
    /**
     * Filled by getInt, so a fractional JSON number like 5.7 is truncated to 5.
     */
    private int post_id = 0;
    private String price = "";
    /**
     * Starts at 0, which is also a value readJson can assign, so 0 alone does not show whether the
     * record was filled.
     */
    private int status = 0;
    private String title = "";
    private String trade_no = "";
    /**
     * Starts null like pay, and is the last key readJson reads. A failure on any earlier key
     * leaves it untouched.
     */
    private String img;
    private String content = "";

    public String getAddress() {
        return address;
    }

    public int getAmount() {
        return amount;
    }

    public String getBrief() {
        return brief;
    }

    public String getComment() {
        return comment;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getImg() {
        return img;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPay() {
        return pay;
    }

    public String getPay_type() {
        return pay_type;
    }

    public int getPost_id() {
        return post_id;
    }

    public String getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getTrade_no() {
        return trade_no;
    }

    /**
     * Returns false if json is not a JSON object or any of the sixteen keys is missing or has
     * the wrong type. Fields are assigned in order, so on failure the ones read before the bad key
     * keep their new values and the rest keep their old ones.
     */
    public boolean readJson(String json) {
        // Stays true unless the catch runs, because every getter call below throws rather than
        // returning a fallback.
        boolean ok = true;
        try {
            // Parsing happens before any assignment, so invalid JSON text changes no field at all.
            JSONObject object = new JSONObject(json);
            this.mobile = object.getString("mobile");
            this.name = object.getString("name");
            this.trade_no = object.getString("trade_no");
            this.price = object.getString("price");
            this.brief = object.getString("brief");
            this.comment = object.getString("comment");
            this.create_time = object.getString("create_time");
            // First int key. A missing or non-numeric amount stops reading here, leaving pay_type
            // through img at their previous values.
            this.amount = object.getInt("amount");
            this.pay_type = object.getString("pay_type");
            this.status = object.getInt("status");
            this.pay = object.getString("pay");
            this.title = object.getString("title");
            this.content = object.getString("content");
            this.address = object.getString("address");
            this.post_id = object.getInt("post_id");
            this.img = object.getString("img");
        } catch (JSONException e) {
            ok = false;
            // The failure is only logged; callers learn of it solely through the false return.
            e.printStackTrace();
        }
        return ok;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }
}
